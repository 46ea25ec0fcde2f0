/*
 * Menus are kept through the MyBatis-Plus base service, imported from and exported to Excel, and
 * turned into two tree forms. menuList is the single ordered read, by order number then id, that
 * both syncMenu and menuTree start from. syncMenu rebuilds a caller's privilege tree against the
 * current menus and keeps only which ids were checked. menuTree converts every menu to a node and
 * hands the list to TreeUtil.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.bo.MenuTreeBO;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.entity.Menu;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.mapper.MenuMapper;
import com.pritefen.service.IMenuService;
import com.pritefen.utils.ConvertUtil;
import com.pritefen.utils.ExcelUtil;
import com.pritefen.utils.TreeUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Menus, the source of every privilege tree.
 */
@Service
public class MenuServiceImpl extends ServiceImpl<MenuMapper, Menu> implements IMenuService {

    /**
     * Import template columns, in the order of Menu's fields.
     */
    private static final List<String> menuExcelTitles = Arrays.asList(
            "名称", "上级菜单id", "菜单类型", "路由地址", "图标", "菜单编号", "权限编码", "是否缓存", "排序");

    @Override
    public Page<Menu> selectPage(Page page, Menu menu) {
        // Non-null fields of menu become equality conditions; exportExcel also pages through this
        // method.
        return page(page, new QueryWrapper<>(menu));
    }

    @Override
    public Menu detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(Menu menu) {
        return save(menu);
    }

    @Override
    public Boolean update(Menu menu) {
        return updateById(menu);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public XSSFWorkbook generateImportTemplate() {
        return ExcelUtil.importTemplate("菜单导入模板", menuExcelTitles);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importExcel(MultipartFile file) {
        ExcelUtil.importExcel(Menu.class, new ExcelUtil.ImportListener<Menu>() {
            @Override
            public Boolean handleOneRecord(Menu menu) {
                // Rows go through add, one save each; afterImport does nothing.
                return add(menu);
            }

            @Override
            public void afterImport(ExcelUtil.BatchImportResult batchImportResult) {
            }
        }, file, BatchTaskTypeEnum.DEFAULT, ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    @Override
    public XSSFWorkbook exportExcel(Menu menu) {
        // ExcelUtil receives selectPage as its page source and menu as the filter, so the export
        // matches what selectPage returns for that filter.
        return ExcelUtil.export(Menu.class, (page, query) -> selectPage(page, query), menu);
    }

    /**
     * One node per current menu, with the menu's current fields: checked as in the collection,
     * false for menus the collection lacks; nodes of deleted menus are dropped.
     */
    @Override
    public Collection<PrivilegeTreeBO> syncMenu(Collection<PrivilegeTreeBO> collection) {
        // Only ids whose checked is TRUE are kept; null or false count as unchecked, and every
        // other incoming field is ignored.
        Set<Long> checked = new HashSet<>();
        for (PrivilegeTreeBO bo : collection) {
            if (Boolean.TRUE.equals(bo.getChecked())) {
                checked.add(bo.getId());
            }
        }
        // Example: incoming 1 checked, 2 unchecked, 9 checked, and menus 1, 2, 3 exist. The result
        // is 1 true, 2 false, 3 false, and 9 is gone because no menu has that id.
        return ConvertUtil.copyList(menuList(), menu -> {
            PrivilegeTreeBO bo = new PrivilegeTreeBO();
            BeanUtils.copyProperties(menu, bo);
            // A null order number becomes 0, so each node carries a number.
            bo.setOrderNum(menu.getOrderNum() != null ? menu.getOrderNum() : 0);
            bo.setChecked(checked.contains(menu.getId()));
            return bo;
        });
    }

    @Override
    public List<MenuTreeBO> menuTree() {
        // Each menu's same-named properties are copied to a MenuTreeBO before TreeUtil builds the
        // tree from the flat list.
        List<MenuTreeBO> nodes = ConvertUtil.copyList(menuList(), menu -> {
            MenuTreeBO bo = new MenuTreeBO();
            BeanUtils.copyProperties(menu, bo);
            return bo;
        });
        return TreeUtil.buildTree(nodes);
    }

    @Override
    public List<Menu> menuList() {
        // Menus with an equal order number fall back to id order, which gives a stable sequence.
        return list(new LambdaQueryWrapper<Menu>().orderByAsc(Menu::getOrderNum, Menu::getId));
    }
}
