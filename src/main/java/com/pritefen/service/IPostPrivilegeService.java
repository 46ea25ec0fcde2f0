package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.entity.PostPrivilege;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 岗位权限菜单授权 服务类
 * </p>
 *
 */
public interface IPostPrivilegeService extends IService<PostPrivilege> {

    /**
     * 分页
     *
     * @param page          PostPrivilege
     * @param postPrivilege PostPrivilege
     * @return page
     */
    Page<PostPrivilege> selectPage(Page page, PostPrivilege postPrivilege);

    /**
     * 详情
     *
     * @param id id
     * @return PostPrivilege
     */
    PostPrivilege detail(Long id);

    /**
     * 添加
     *
     * @param postPrivilege PostPrivilege
     * @return boolean
     */
    Boolean add(PostPrivilege postPrivilege);

    /**
     * 更新
     *
     * @param postPrivilege PostPrivilege
     * @return boolean
     */
    Boolean update(PostPrivilege postPrivilege);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * Returns an in-memory .xlsx workbook to be used as the import template. The caller is
     * responsible for writing it out.
     */
    XSSFWorkbook generateImportTemplate();

    /**
     * 导入
     *
     * @param file 文件
     */
    void importExcel(MultipartFile file);

    /**
     * Exports the privileges matching the PostPrivilege filter into an .xlsx workbook.
     */
    XSSFWorkbook exportExcel(PostPrivilege postPrivilege);

    /**
     * Returns void, unlike add and update, which return a Boolean, so callers cannot tell whether
     * a row was inserted or updated.
     */
    void saveOrUpdateById(PostPrivilege postPrivilege);


    /**
     * 初始权限分配树
     *
     * @return {@link List }<{@link PrivilegeTreeBO }>
     */
    List<PrivilegeTreeBO> privilegeInitTree();


    /**
     * 岗位权限树
     *
     * @param id 岗位id
     * @return {@link List }<{@link PrivilegeTreeBO }>
     */
    List<PrivilegeTreeBO> postPrivilegeTree(Long id);
}
