/*
 * Maintains the links between users and posts. Paging and CRUD go through the MyBatis-Plus base
 * service, the Excel template, import and export are built on ExcelUtil, and lookups use custom
 * mapper queries. checkMultiPostInMarketDepartment checks a set of post ids against the
 * market-department rules by reading posts and departments from their services.
 * getUniqueHandlerByPostForWorkNode picks one user for a post to act as the workflow approver.
 */
package com.pritefen.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.BaseEntity;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.entity.Department;
import com.pritefen.entity.Post;
import com.pritefen.entity.UserPost;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.UserPostMapper;
import com.pritefen.service.IDepartmentService;
import com.pritefen.service.IPostService;
import com.pritefen.service.IUserPostService;
import com.pritefen.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 用户-岗位关系表 服务实现类
 * </p>
 */
@Service
public class UserPostServiceImpl extends ServiceImpl<UserPostMapper, UserPost> implements IUserPostService {

    /**
     * Header captions in column order. The template writes them left to right into the first row,
     * so column 0 holds the user id and column 1 the post id.
     */
    private static final List<String> userPostExcelTitles = new ArrayList<>();

    static {
        userPostExcelTitles.add("用户id");
        userPostExcelTitles.add("岗位id");
    }

    @Autowired
    private UserPostMapper userPostMapper;
    @Autowired
    private IPostService postService;
    @Autowired
    private IDepartmentService departmentService;

    @Override
    public Page<UserPost> selectPage(Page page, UserPost userPost) {
        return page(page, new QueryWrapper<>(userPost));
    }

    @Override
    public UserPost detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(UserPost userPost) {
        return save(userPost);
    }

    @Override
    public Boolean update(UserPost userPost) {
        return updateById(userPost);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public XSSFWorkbook generateImportTemplate() {
        XSSFWorkbook wb = new XSSFWorkbook();
        createExcelTitle(wb);
        return wb;
    }

    /**
     * Creates a single sheet and writes the captions into row 0. Every cell shares one default
     * style object, created once rather than per cell.
     */
    private void createExcelTitle(XSSFWorkbook wb) {
        Sheet sheet = wb.createSheet("用户岗位导入模板");

        Row row = sheet.createRow(0);
        XSSFCellStyle style = wb.createCellStyle();
        Cell cell = null;
        for (int i = 0; i < userPostExcelTitles.size(); i++) {
            cell = row.createCell(i);
            cell.setCellStyle(style);
            cell.setCellValue(userPostExcelTitles.get(i));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importExcel(MultipartFile file) {
        // Each parsed row is saved through add. The method's transaction rolls back on any
        // exception, so an exception that escapes ExcelUtil undoes the rows already saved from the
        // file.
        ExcelUtil.importExcel(UserPost.class, new ExcelUtil.ImportListener<UserPost>() {
            @Override
            public Boolean handleOneRecord(UserPost userPost) {
                return UserPostServiceImpl.this.add(userPost);
            }

            // Nothing runs after the import finishes; the batch result is ignored.
            public void afterImport(ExcelUtil.BatchImportResult batchImportResult) {

            }
        }, file, BatchTaskTypeEnum.DEFAULT, ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    @Override
    public XSSFWorkbook exportExcel(UserPost userPost) {
        // Export pages through selectPage with the same probe, so it applies the same filters as
        // paging.
        return ExcelUtil.export(UserPost.class, (page, userPostReq) ->
                selectPage(page, userPostReq), userPost);
    }

    /**
     * 根据userId查找到用户拥有的岗位
     */
    @Override
    public List<SimplePostModel> getPostList(Long userId) {
        return userPostMapper.getPostList(userId);
    }

    /**
     * 保存修改
     */
    @Override
    public void saveOrUpdateById(UserPost userPost) {
        // Delegates to a custom mapper statement rather than the base service's saveOrUpdate, so
        // that statement decides whether a row is inserted or updated.
        userPostMapper.saveOrUpdateById(userPost);
    }

    @Override
    public Set<Long> getPostUserId(Set<Long> juniorPost) {
        return userPostMapper.getPostUserId(juniorPost);
    }

    /**
     * 根据用户id获取到统计在市场部岗位信息
     */
    @Override
    public SimplePostModel getMarketPostList(Long userId) {
        return userPostMapper.getMarketPostList(userId);
    }

    /**
     * 查询用户关联的岗位，如果存在在市场部任职情况，则只能担任一个市场部岗位
     */
    @Override
    public void checkMultiPostInMarketDepartment(Set<Long> postIds) {
        // Only non-deleted posts among the requested ids are checked. The market department and
        // its manager post are found by name.
        List<Post> list = postService.list(new LambdaQueryWrapper<Post>().in(BaseEntity::getId, postIds)
                .eq(BaseEntity::getDeleted, Boolean.FALSE));
        Long marketDepId = departmentService.getOne(new LambdaQueryWrapper<Department>().eq(Department::getName, "市场部")
                .eq(BaseEntity::getDeleted, Boolean.FALSE)).getId();
        // 市场部经理岗位
        Post manager = postService.getOne(new LambdaQueryWrapper<Post>().eq(Post::getName, "市场部经理").eq(BaseEntity::getDeleted, Boolean.FALSE));
        if (manager == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "警告! 系统还未设置市场部经理岗位");
        }
        List<UserPost> managers = this.list(new LambdaQueryWrapper<UserPost>().eq(UserPost::getPostId, manager.getId())
                .eq(BaseEntity::getDeleted, Boolean.FALSE));
        // 判断修改的岗位是否在市场部经理岗位，如果在并有其他的人员拥有该职位的信息，则不允许设置
        if (!CollectionUtils.isEmpty(managers)) {
            if (list.stream().map(BaseEntity::getId).filter(x -> x.equals(manager.getId())).collect(Collectors.toSet()).size() != 0) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "抱歉！市场部经理已存在任职人员，暂不支持设置多个市场部经理人员。");
            }
        }
        // Counts the requested posts whose department is the market department. Two such posts,
        // such as 5 and 6, fail; one or none pass.
        List<Post> marketPosts = list.stream().filter(x -> x.getDepartmentId().equals(marketDepId)).collect(Collectors.toList());
        if (marketPosts.size() > 1) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "抱歉！员工在市场部只能担任一个岗位。");
        }
    }

    /**
     * 根据岗位获取工作流唯一审批人
     */
    @Override
    public Long getUniqueHandlerByPostForWorkNode(Long postId) {
        // Only user ids are selected, newest link first by creation time, so the most recently
        // assigned user wins. A post with no links returns null.
        List<UserPost> list = this.list(new LambdaQueryWrapper<UserPost>()
                .select(UserPost::getUserId)
                .eq(UserPost::getPostId, postId)
                .orderByDesc(BaseEntity::getCreated));
        if (CollectionUtil.isNotEmpty(list)) {
            return list.get(0).getUserId();
        } else {
            return null;
        }
    }
}
