/*
 * Declares the DictType service on MyBatis-Plus IService, with paging, CRUD, and Apache POI
 * workbook template generation, import and filtered export.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.DictType;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

public interface IDictTypeService extends IService<DictType> {

    Page<DictType> selectPage(Page page, DictType query);

    DictType detail(Long id);

    Boolean add(DictType entity);

    Boolean update(DictType entity);

    Boolean delete(Long id);

    XSSFWorkbook generateImportTemplate();

    void importExcel(MultipartFile file);

    /**
     * Unlike generateImportTemplate, it takes a DictType filter, so the workbook depends on the
     * query passed in.
     */
    XSSFWorkbook exportExcel(DictType query);
}
