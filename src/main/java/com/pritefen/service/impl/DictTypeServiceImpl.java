/*
 * Dictionary-type records are kept here with plain MyBatis-Plus create, read, update and delete
 * calls, plus spreadsheet handling. The import template is a new workbook whose first row holds
 * the header titles. Import gives each parsed row to add inside one transaction. Export pages
 * through selectPage with the same filter object.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.DictType;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.mapper.DictTypeMapper;
import com.pritefen.service.IDictTypeService;
import com.pritefen.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DictTypeServiceImpl extends ServiceImpl<DictTypeMapper, DictType> implements IDictTypeService {

    /**
     * Holds the header titles of the import template. List order is column order, so the title at
     * index i goes into column i of the header row.
     */
    private final static List<String> dictTypeExcelTitles = new ArrayList<>();

    static {
        dictTypeExcelTitles.add("字典类型名称");
        dictTypeExcelTitles.add("字典类型");
        dictTypeExcelTitles.add("字典编号");
        dictTypeExcelTitles.add("字典描述");
    }

    @Override
    public Page<DictType> selectPage(final Page page, final DictType dictType) {
        // A QueryWrapper built from the entity turns its non-null fields into equality conditions,
        // so an empty dictType matches every row.
        return page(page, new QueryWrapper<>(dictType));
    }

    @Override
    public DictType detail(final Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(final DictType dictType) {
        return save(dictType);
    }

    @Override
    public Boolean update(final DictType dictType) {
        return updateById(dictType);
    }

    @Override
    public Boolean delete(final Long id) {
        return removeById(id);
    }

    @Override
    public XSSFWorkbook generateImportTemplate() {
        // The template holds only the header row and no data rows.
        XSSFWorkbook wb = new XSSFWorkbook();
        createExcelTitle(wb);
        return wb;
    }

    /**
     * Creates the template sheet, writes header row 0 and adds one cell per title.
     */
    private void createExcelTitle(XSSFWorkbook wb){
        Sheet sheet = wb.createSheet("字典类型导入模板");
        Row row = sheet.createRow(0);

        // A single default style is created once and shared by every header cell rather than one
        // per cell.
        XSSFCellStyle style = wb.createCellStyle();

        Cell cell = null;
        for(int i=0;i<dictTypeExcelTitles.size();i++) {
            cell = row.createCell(i);
            cell.setCellStyle(style);
            cell.setCellValue(dictTypeExcelTitles.get(i));
        }
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importExcel(final MultipartFile file) {
        // ExcelUtil reads the upload into DictType beans and calls handleOneRecord for each. The
        // result of save is returned as the per-row outcome under the ROLL_BACK strategy.
        ExcelUtil.importExcel(DictType.class, new ExcelUtil.ImportListener<DictType>() {
            @Override
            public Boolean handleOneRecord(DictType bean) {
                return add(bean);
            }
            public void afterImport(ExcelUtil.BatchImportResult result) {
            }
        }, file, BatchTaskTypeEnum.DEFAULT, ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    @Override
    public XSSFWorkbook exportExcel(final DictType dictType) {
        // The lambda lets ExcelUtil fetch the rows page by page through selectPage, filtered by
        // dictType.
        return ExcelUtil.export(DictType.class, (page, req) -> selectPage(page, req), dictType);
    }
}
