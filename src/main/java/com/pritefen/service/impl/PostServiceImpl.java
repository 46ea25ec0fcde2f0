/*
 * Provides CRUD, an Excel template, import and export, and lookup queries for posts. Paging and
 * export both go through PostMapper.getPage with a PostVO filter, so export first copies the
 * incoming Post into a PostVO. Import inserts each spreadsheet row as a new post inside one
 * transaction. The remaining methods either delegate to mapper statements or query live,
 * not-deleted posts by department.
 */
package com.pritefen.service.impl;

import cn.hutool.core.bean.BeanUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.bo.SimpleParentModel;
import com.pritefen.common.BaseEntity;
import com.pritefen.common.PullDownModel;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.entity.Post;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.mapper.PostMapper;
import com.pritefen.service.IPostService;
import com.pritefen.utils.ExcelUtil;
import com.pritefen.vo.PostVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 *
 *  服务实现类
 *
 */
@Service
public class PostServiceImpl  extends ServiceImpl<PostMapper, Post> implements IPostService {

    /**
     * Header cells of the import template in column order: name, then post duties.
     */
    private static final List<String> postExcelTitles = new ArrayList<>();

    static {
        postExcelTitles.add("名称");
        postExcelTitles.add("岗位职责");
    }

    @Autowired
    private PostMapper postMapper;

    @Override
    public Page<PostVO> selectPage(Page page, PostVO postVO) {
        return postMapper.getPage(page, postVO);
    }

    @Override
    public Post detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(Post post) {
        return this.save(post);
    }

    @Override
    public Boolean update(Post post) {
        return this.updateById(post);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    @Override
    public XSSFWorkbook generateImportTemplate() {
        //声明一个工作簿
        XSSFWorkbook wb = new XSSFWorkbook();
        //生成Excel标题
        createExcelTitle(wb);
        return wb;
    }

    /**
     * Writes the header row (row 0) of a new sheet, one cell per entry in postExcelTitles, with
     * all cells sharing one default cell style.
     */
    private void createExcelTitle(XSSFWorkbook wb) {
        Sheet sheet = wb.createSheet("岗位导入模板");
        //设置表头(即Excel标题内容)
        Row row = sheet.createRow(0);
        //获取excel标题样式
        XSSFCellStyle style = wb.createCellStyle();

        //设置标题
        Cell cell = null;
        for (int i = 0; i < postExcelTitles.size(); i++) {
            //创建单元格
            cell = row.createCell(i);
            //加载样式
            cell.setCellStyle(style);
            //添加标题名称
            cell.setCellValue(postExcelTitles.get(i));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importExcel(MultipartFile file) {
        ExcelUtil.importExcel(Post.class, new ExcelUtil.ImportListener<Post>() {
            /**
             * 依赖 @Transactional(rollbackFor = Exception.class) 保证全部成功或全部失败
             * 插入一条记录保存一条
             *
             * @param post 导入的一条记录
             * @return 是否保存成功
             */
            @Override
            public Boolean handleOneRecord(Post post) {
                // Each row is inserted with add and nothing is matched against existing posts, so
                // importing the same rows twice creates them twice.
                return add(post);
            }

            // 导入完成后无需额外处理
            public void afterImport(ExcelUtil.BatchImportResult batchImportResult) {

            }
        }, file, BatchTaskTypeEnum.DEFAULT,  ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    @Override
    public XSSFWorkbook exportExcel(Post post) {
        // selectPage takes a PostVO, so the Post filter is copied into one property by property;
        // fields that PostVO lacks are dropped.
        PostVO postVO = BeanUtil.copyProperties(post, PostVO.class);
        return ExcelUtil.export(Post.class, (page, postReq) -> (Page) selectPage(page, postReq), postVO);
    }

    @Override
    public void upsert(Post superAdminPost) {
        // Delegates the insert-or-update to the mapper's own upsert statement.
        postMapper.upsert(superAdminPost);
    }

    @Override
    public List<PullDownModel> xSimpleAll() {
        return postMapper.xSimpleAll();
    }

    @Override
    public List<Post> getPostList(PostVO postVO) {
        // Filters by department only when leaderDepartmentId is set; if it is null, all live posts
        // are returned. postVO itself must not be null.
        return this.list(new LambdaQueryWrapper<Post>()
                .eq(postVO.getLeaderDepartmentId()!=null,Post::getDepartmentId,postVO.getLeaderDepartmentId())
                .eq(BaseEntity::getDeleted,false));
    }

    @Override
    public List<SimpleParentModel> getDepartmentList(Set<Long> postIds) {
        // A null or empty id set returns null without running a query, so callers must handle null
        // rather than an empty list.
        if (CollectionUtils.isNotEmpty(postIds)){
            return postMapper.getDepartmentList(postIds);
        }
        return null;
    }

    @Override
    public Boolean mostHighPost(SimplePostModel post) {
        // Loads the live posts of the given post's department and returns true when the post's
        // parentId matches none of their ids. For example, with department posts 5 and 6, parentId
        // 6 gives false, while parentId 9 or null gives true.
        List<Post> list = this.list(new LambdaQueryWrapper<Post>()
                .eq(Post::getDepartmentId, post.getDepartmentId())
                .eq(BaseEntity::getDeleted, false));
        List<Long> departmentPostIds = list.stream().map(BaseEntity::getId).collect(Collectors.toList());
        return !departmentPostIds.contains(post.getParentId());
    }
}
