/*
 * Stores and serves one permission tree per post as a JSON string on a PostPrivilege row, and
 * provides an Excel template, import and export for those rows. update works as an upsert keyed by
 * post id, and the Excel import sends every row through it. postPrivilegeTree reads the post's
 * live row, parses the JSON into PrivilegeTreeBO nodes, flattens them, passes them through the
 * menu service and rebuilds a tree. When there is no row or the tree is blank, it falls back to
 * privilegeInitTree, which builds an all-unchecked tree from the full menu list.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.common.BaseEntity;
import com.pritefen.entity.Menu;
import com.pritefen.entity.PostPrivilege;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.mapper.PostPrivilegeMapper;
import com.pritefen.service.IMenuService;
import com.pritefen.service.IPostPrivilegeService;
import com.pritefen.utils.ConvertUtil;
import com.pritefen.utils.ExcelUtil;
import com.pritefen.utils.TreeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PostPrivilegeServiceImpl extends ServiceImpl<PostPrivilegeMapper, PostPrivilege> implements IPostPrivilegeService {

    /**
     * Column headers for the import template; its single entry means the template has one column,
     * which holds the tree JSON.
     */
    private static final List<String> postPrivilegeExcelTitles = new ArrayList<>();

    static {
        postPrivilegeExcelTitles.add("权限树 json");
    }

    @Autowired
    private PostPrivilegeMapper postPrivilegeMapper;

    @Autowired
    private IMenuService menuService;

    @Override
    public Page<PostPrivilege> selectPage(Page page, PostPrivilege postPrivilege) {
        // MyBatis-Plus turns the non-null fields of the passed entity into equality conditions, so
        // an entity with every field null pages over all rows.
        return page(page, new QueryWrapper<PostPrivilege>(postPrivilege));
    }

    @Override
    public PostPrivilege detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(PostPrivilege postPrivilege) {
        return this.save(postPrivilege);
    }

    @Override
    public Boolean update(PostPrivilege postPrivilege) {
        // Looks up the post's existing, not-deleted row by post id; getOne expects at most one
        // such row.
        LambdaQueryWrapper<PostPrivilege> postPrivilegeQueryWrapper = new LambdaQueryWrapper<>();
        postPrivilegeQueryWrapper.eq(PostPrivilege::getPostId, postPrivilege.getPostId())
                .eq(BaseEntity::getDeleted, false);
        PostPrivilege privilege = this.getOne(postPrivilegeQueryWrapper);
        if(privilege == null) {
            // No live row exists yet, so the whole incoming entity is inserted.
            return this.save(postPrivilege);
        }
        // Otherwise only permissionTree is overwritten, on rows matched by post id alone; every
        // other incoming field is ignored.
        LambdaUpdateWrapper<PostPrivilege> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(PostPrivilege::getPermissionTree, postPrivilege.getPermissionTree())
                .eq(PostPrivilege::getPostId, postPrivilege.getPostId());
        return this.update(updateWrapper);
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
     * Writes the header row (row 0) of a new sheet, one cell per entry in
     * postPrivilegeExcelTitles, with all cells sharing one default cell style.
     */
    private void createExcelTitle(XSSFWorkbook wb) {
        Sheet sheet = wb.createSheet("岗位菜单权限导入模板");
        //设置表头(即Excel标题内容)
        Row row = sheet.createRow(0);
        //获取excel标题样式
        XSSFCellStyle style = wb.createCellStyle();

        //设置标题
        Cell cell = null;
        for (int i = 0; i < postPrivilegeExcelTitles.size(); i++) {
            //创建单元格
            cell = row.createCell(i);
            //加载样式
            cell.setCellStyle(style);
            //添加标题名称
            cell.setCellValue(postPrivilegeExcelTitles.get(i));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importExcel(MultipartFile file) {
        ExcelUtil.importExcel(PostPrivilege.class, new ExcelUtil.ImportListener<PostPrivilege>() {
            /**
             * 依赖 @Transactional(rollbackFor = Exception.class) 保证全部成功或全部失败
             * 每条记录保存一条
             *
             * @param postPrivilege 导入的一条记录
             * @return 是否保存成功
             */
            @Override
            public Boolean handleOneRecord(PostPrivilege postPrivilege) {
                // Each row goes through update, which overwrites the post's live row or inserts one.
                return update(postPrivilege);
            }

            // 导入完成后无需额外处理
            public void afterImport(ExcelUtil.BatchImportResult batchImportResult) {

            }
        }, file, BatchTaskTypeEnum.DEFAULT,  ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    @Override
    public XSSFWorkbook exportExcel(PostPrivilege postPrivilege) {
        // Export pages through selectPage with the given entity as the filter, so the same
        // equality-on-non-null-fields rule decides which rows are exported.
        return ExcelUtil.export(PostPrivilege.class, (page, postPrivilegeReq) -> selectPage(page, postPrivilegeReq), postPrivilege);
    }

    @Override
    public void saveOrUpdateById(PostPrivilege postPrivilege) {
        // Delegates to the mapper's own saveOrUpdateById statement rather than the inherited
        // MyBatis-Plus saveOrUpdate.
        postPrivilegeMapper.saveOrUpdateById(postPrivilege);
    }

    @Override
    public List<PrivilegeTreeBO> postPrivilegeTree(Long postId) {
        // Ends up null only when privilegeInitTree returns null, which happens when there are no
        // menus.
        List<PrivilegeTreeBO> results = null;
        LambdaQueryWrapper<PostPrivilege> postPrivilegeLambdaQueryWrapper = new LambdaQueryWrapper<>();
        postPrivilegeLambdaQueryWrapper.eq(PostPrivilege::getPostId, postId)
                .eq(BaseEntity::getDeleted, false);
        PostPrivilege postPrivilege = this.getOne(postPrivilegeLambdaQueryWrapper);

        // A missing row and a blank JSON string are treated alike: the caller gets the default
        // tree, with every menu unchecked.
        if(postPrivilege == null || StringUtils.isBlank(postPrivilege.getPermissionTree())) {
            results = privilegeInitTree();
        } else {
            String tree = postPrivilege.getPermissionTree();
            Gson gson = new Gson();
            // The stored string must be a JSON array of PrivilegeTreeBO nodes; the TypeToken keeps
            // the generic element type, so Gson builds PrivilegeTreeBO objects rather than maps.
            results = gson.fromJson(tree, new TypeToken<List<PrivilegeTreeBO>>(){}.getType());
            // The tree is flattened before syncMenu and rebuilt afterwards, so syncMenu gets a
            // flat node list and buildTree receives a flat list, just as it does in
            // privilegeInitTree.
            results = TreeUtil.treeTile(results);
            results = new ArrayList<>(menuService.syncMenu(results));
            results = TreeUtil.buildTree(results);
        }

        return results;
    }

    @Override
    public List<PrivilegeTreeBO> privilegeInitTree() {
        // Each menu returned by menuList becomes one node; a null or empty menu list leaves
        // results null rather than an empty list.
        List<Menu> allMenus = menuService.menuList();
        List<PrivilegeTreeBO> results = null;
        if (CollectionUtils.isNotEmpty(allMenus)) {
            results = ConvertUtil.copyList(allMenus, menu -> {
                PrivilegeTreeBO privilegeTreeBO = new PrivilegeTreeBO();
                privilegeTreeBO.setName(menu.getName());
                privilegeTreeBO.setParentId(menu.getParentId());
                privilegeTreeBO.setId(menu.getId());
                privilegeTreeBO.setMenuType(menu.getMenuType());
                // Nodes start unchecked, because this is the tree returned for a post with no
                // saved permissions.
                privilegeTreeBO.setChecked(false);
                privilegeTreeBO.setPcUrl(menu.getPcUrl());
                privilegeTreeBO.setPcIcon(menu.getPcIcon());
                privilegeTreeBO.setMenuNo(menu.getMenuNo());
                privilegeTreeBO.setMenuCode(menu.getMenuCode());
                privilegeTreeBO.setCachedViews(menu.getCachedViews());
                // A null orderNum becomes 0; a non-null value is converted with intValue().
                privilegeTreeBO.setOrderNum(menu.getOrderNum() != null ? menu.getOrderNum().intValue() : 0);
                return privilegeTreeBO;
            });
            // Turns the flat node list built above into a tree.
            results = TreeUtil.buildTree(results);
        }
        return results;
    }
}
