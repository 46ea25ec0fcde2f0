/*
 * Declares the department service on MyBatis-Plus IService. Besides paging and CRUD, it offers
 * Excel template generation and import as an Apache POI XSSFWorkbook and a MultipartFile, a second
 * paging method driven by a SimpleDepartmentModel, and an argument-free statistics call.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.SimpleDepartmentModel;
import com.pritefen.entity.Department;
import com.pritefen.vo.DepartmentStatVO;
import com.pritefen.vo.DepartmentVO;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

public interface IDepartmentService extends IService<Department> {

    /**
     * The filter parameter is named departmentVO but is typed as the Department entity, while the
     * rows come back as DepartmentVO.
     */
    Page<DepartmentVO> selectPage(Page page, Department departmentVO);

    Department detail(Long id);

    Boolean add(Department department);

    Boolean update(Department department);

    Boolean delete(Long id);

    XSSFWorkbook generateImportTemplate();

    void importExcel(MultipartFile file);

    /**
     * The arguments run in the opposite order to selectPage (filter first, then Page), and the
     * return type is the IPage interface, not Page.
     */
    IPage<DepartmentVO> xPage(SimpleDepartmentModel simpleDepartmentVO, Page page);

    /**
     * Takes no filter, so its DepartmentStatVO covers no caller-chosen subset.
     */
    DepartmentStatVO stat();
}
