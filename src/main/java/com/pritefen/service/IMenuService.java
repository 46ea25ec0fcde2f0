package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.MenuTreeBO;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.entity.Menu;

import java.util.Collection;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 菜单 服务类
 * </p>
 *
 */
public interface IMenuService extends IService<Menu> {

    /**
     * 分页
     *
     * @param page Menu
     * @param menu Menu
     * @return page
     */
    Page<Menu> selectPage(Page page, Menu menu);

    /**
     * 详情
     *
     * @param id id
     * @return Menu
     */
    Menu detail(Long id);

    /**
     * 添加
     *
     * @param menu Menu
     * @return boolean
     */
    Boolean add(Menu menu);

    /**
     * 更新
     *
     * @param menu Menu
     * @return boolean
     */
    Boolean update(Menu menu);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * Returns an in-memory POI XSSFWorkbook (.xlsx) to be used as the import template; the caller
     * writes it out.
     */
    XSSFWorkbook generateImportTemplate();

    /**
     * 导入
     *
     * @param file 文件
     */
    void importExcel(MultipartFile file);


    /**
     * Exports the menus matching the given Menu filter into an .xlsx workbook. Writing the bytes
     * is left to the caller.
     */
    XSSFWorkbook exportExcel(Menu menu);

    /**
     * 同步系统权限
     *
     * @param collection
     * @return {@link Collection }<{@link PrivilegeTreeBO }>
     */
    Collection<PrivilegeTreeBO> syncMenu(Collection<PrivilegeTreeBO> collection);

    /**
     * 存在层级父关系的所有菜单
     *
     * @return {@link List }<{@link MenuTreeBO }>
     */
    List<MenuTreeBO> menuTree();

    /**
     * @return 所有菜单
     */
    List<Menu> menuList();
}
