/*
 * Reads spreadsheet rows into beans and writes beans into spreadsheets with Apache POI, matching
 * cells to fields by position. Both import and export index cells by the field list from columns,
 * so a template's column order must follow the bean's field order. Import turns each cell into a
 * value by its cell type, converts it with Hutool to the field type and hands each bean to a
 * listener, optionally aborting on the first failed row. Export fetches records page by page
 * through a caller-given query until no pages remain.
 */
package com.pritefen.utils;

import cn.hutool.core.convert.Convert;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.exception.BusinessException;
import com.pritefen.exception.ErrorCode;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Excel import and export of beans. Column i of a sheet is the i-th field declared by the bean
 * class (fields of its superclasses and non-column fields excluded); row 0 is the header.
 */
public class ExcelUtil {

    /**
     * Records requested per page query during export.
     */
    private static final int EXPORT_PAGE_SIZE = 500;

    /**
     * What to do when a row fails: ROLL_BACK stops the import with an exception, so the caller's
     * transaction undoes the rows already saved.
     */
    public enum BatchImportStrategy {
        ROLL_BACK
    }

    /**
     * Receives the imported rows one by one, then the result.
     */
    public interface ImportListener<T> {

        /**
         * @return whether the row was saved
         */
        Boolean handleOneRecord(T record);

        void afterImport(BatchImportResult batchImportResult);
    }

    /**
     * Outcome of an import.
     */
    public static class BatchImportResult {
    }

    /**
     * Reads the first sheet of the file into beans of the class and hands each non-blank row to
     * the listener.
     */
    public static <T> void importExcel(Class<T> clazz, ImportListener<T> listener, MultipartFile file,
                                       BatchTaskTypeEnum taskType, BatchImportStrategy strategy) {
        List<Field> fields = columns(clazz);
        // WorkbookFactory detects the file format, so both .xls and .xlsx are read; the try closes
        // the stream and the workbook.
        try (InputStream in = file.getInputStream(); Workbook wb = WorkbookFactory.create(in)) {
            Sheet sheet = wb.getSheetAt(0);
            // Starts one below the first physical row, which is taken as the header; r is 0-based,
            // so messages show r + 1 as the sheet row number.
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                // A missing row, or one whose mapped cells are all empty, yields no bean and is
                // skipped without calling the listener.
                T bean = row == null ? null : readRow(row, clazz, fields);
                if (bean == null) {
                    continue;
                }
                boolean saved;
                String reason = "";
                try {
                    // A null or false answer counts as not saved; a runtime exception also counts
                    // as not saved, and its message becomes the reason.
                    saved = Boolean.TRUE.equals(listener.handleOneRecord(bean));
                } catch (RuntimeException e) {
                    saved = false;
                    reason = e.getMessage() == null ? "" : e.getMessage();
                }
                // With a null strategy, a failed row is passed over and the import continues.
                if (!saved && strategy == BatchImportStrategy.ROLL_BACK) {
                    // A failure at r = 4 is reported as row 5, matching the row number shown in
                    // the spreadsheet.
                    ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, String.format("第%d行导入失败，已全部回滚。%s", r + 1, reason));
                }
            }
        } catch (IOException e) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "无法读取导入文件：" + e.getMessage());
        }
        // The result handed to the listener carries no data of its own.
        listener.afterImport(new BatchImportResult());
    }

    /**
     * An import template: one sheet whose header row holds the titles, one cell each.
     */
    public static XSSFWorkbook importTemplate(String sheetName, List<String> titles) {
        XSSFWorkbook wb = new XSSFWorkbook();
        // The titles go in row 0, the row that importExcel treats as the header and skips.
        Row row = wb.createSheet(sheetName).createRow(0);
        for (int i = 0; i < titles.size(); i++) {
            row.createCell(i).setCellValue(titles.get(i));
        }
        return wb;
    }

    /**
     * Writes every record the page query returns for the query (page by page) into a workbook:
     * a header row of field names, then one row per record.
     */
    public static <T, Q> XSSFWorkbook export(Class<T> clazz, BiFunction<Page<T>, Q, ? extends IPage<T>> pageQuery, Q query) {
        List<Field> fields = columns(clazz);
        XSSFWorkbook wb = new XSSFWorkbook();
        // The sheet is named after the class's simple name, and the header shows raw field names,
        // not display titles.
        Sheet sheet = wb.createSheet(clazz.getSimpleName());
        Row header = sheet.createRow(0);
        for (int i = 0; i < fields.size(); i++) {
            header.createCell(i).setCellValue(fields.get(i).getName());
        }
        int rowNum = 1;
        for (long current = 1; ; current++) {
            // Pages are numbered from 1, and each call asks for EXPORT_PAGE_SIZE records.
            IPage<T> page = pageQuery.apply(new Page<>(current, EXPORT_PAGE_SIZE), query);
            for (T record : page.getRecords()) {
                Row row = sheet.createRow(rowNum++);
                for (int i = 0; i < fields.size(); i++) {
                    writeCell(row.createCell(i), get(fields.get(i), record));
                }
            }
            // Stops on an empty page or at the last page the query reports: 1,200 records give
            // pages of 500, 500 and 200, and the loop ends after current reaches 3.
            if (page.getRecords().isEmpty() || current >= page.getPages()) {
                break;
            }
        }
        return wb;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            TableField tf = f.getAnnotation(TableField.class);
            // Static fields and fields marked TableField with exist false are not columns; every
            // other field, annotated or not, is one.
            if (Modifier.isStatic(f.getModifiers()) || (tf != null && !tf.exist())) {
                continue;
            }
            // Made accessible once here so that later reads and writes work on private fields.
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private static <T> T readRow(Row row, Class<T> clazz, List<Field> fields) {
        T bean = null;
        for (int i = 0; i < fields.size(); i++) {
            // A cell past the row's end is null and leaves the field unset.
            Object value = cellValue(row.getCell(i), fields.get(i).getType());
            // The bean is created only at the first non-empty value, so a row with no values at
            // all returns null.
            if (value == null || "".equals(value)) {
                continue;
            }
            try {
                if (bean == null) {
                    bean = clazz.getDeclaredConstructor().newInstance();
                }
                // Hutool converts the value to the field type, for example BigDecimal 3 to Integer
                // 3; a failed conversion or reflection call becomes a business error naming the
                // 1-based row and column.
                fields.get(i).set(bean, Convert.convert(fields.get(i).getType(), value));
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new BusinessException(ErrorCode.CUSTOM_ERROR.getErrorCode(), String.format(
                        "第%d行第%d列（%s）的值“%s”无法读取", row.getRowNum() + 1, i + 1, fields.get(i).getName(), value));
            }
        }
        return bean;
    }

    private static Object cellValue(Cell cell, Class<?> type) {
        if (cell == null) {
            return null;
        }
        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringCellValue().trim();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                // Whole numbers come back from Excel as doubles such as 1200.0; stripTrailingZeros
                // with toPlainString turns that into "1200" for a String field instead of "1200.0"
                // or "1.2E+3".
                BigDecimal number = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros();
                return type == String.class ? number.toPlainString() : number;
            case FORMULA:
                // Formula cells are evaluated and returned as formatted display text, which
                // Convert then parses when the field is not a String.
                return new DataFormatter().formatCellValue(cell, cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator());
            default:
                // Blank, error and any other cell types read as no value.
                return null;
        }
    }

    private static Object get(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeCell(Cell cell, Object value) {
        // A null field leaves the cell empty.
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            // Every number is written as a double, the numeric type of a POI cell.
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value instanceof Date) {
            // Dates are written as text in Hutool's yyyy-MM-dd HH:mm:ss form, not as Excel date
            // cells.
            cell.setCellValue(cn.hutool.core.date.DateUtil.formatDateTime((Date) value));
        } else {
            cell.setCellValue(value.toString());
        }
    }
}
