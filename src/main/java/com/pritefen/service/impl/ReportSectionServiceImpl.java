/*
 * Backs report sections with MyBatis-Plus CRUD, saves a section's template text, dispatches a
 * calculation by name to the action handler, and builds the input form a section needs.
 * inputDataStructure reads the section's template and its stored calculateData JSON. It keeps each
 * TableNoEnum table that names a BO class and whose placeholder occurs in the template, and it
 * derives that table's column heads from the BO's annotated fields by reflection. Stored rows are
 * matched to tables by table number, and stored params are carried over, so earlier input comes
 * back with the structure.
 */
package com.pritefen.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.ReportSection;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.ReportSectionMapper;
import com.pritefen.report.ActionConvertHandler;
import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.dto.CalculateDataRequestDTO;
import com.pritefen.report.dto.InputData;
import com.pritefen.report.dto.InputTableData;
import com.pritefen.report.enums.TableNoEnum;
import com.pritefen.report.format.CalculateDataFormatUtil;
import com.pritefen.service.IReportSectionService;
import com.pritefen.vo.ReportSectionTreeVO;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Report sections: CRUD, the section template, its input structure and its calculation. The
 * handler is injected lazily because it depends on this service in turn.
 */
@Service
public class ReportSectionServiceImpl extends ServiceImpl<ReportSectionMapper, ReportSection> implements IReportSectionService {

    /**
     * Target object of the reflective calls in calculate; only its public methods taking a single
     * String can be reached that way.
     */
    @Lazy
    @Autowired
    private ActionConvertHandler actionConvertHandler;

    @Override
    public Page<ReportSection> selectPage(final Page page, final ReportSection reportSection) {
        // Non-null fields of the given section become equality conditions, so a section with no
        // fields set pages over all rows.
        return page(page, new QueryWrapper<>(reportSection));
    }

    @Override
    public ReportSection detail(final Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(final ReportSection reportSection) {
        return save(reportSection);
    }

    @Override
    public Boolean update(final ReportSection reportSection) {
        return updateById(reportSection);
    }

    @Override
    public Boolean delete(final Long id) {
        return removeById(id);
    }

    /**
     * Stores the template text of the section and returns it.
     */
    @Override
    public String updateSection(final ReportSectionTreeVO section) {
        // A fresh entity carrying only the id and the template text, so updateById writes just
        // that column under MyBatis-Plus's default not-null update strategy and leaves the others
        // as they are.
        ReportSection reportSection = new ReportSection();
        reportSection.setId(section.getId());
        reportSection.setSection(section.getSection());
        // updateById reports false when no row has the id, and that case becomes a business error
        // instead of returning the text.
        if (!updateById(reportSection)) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "段落不存在。");
        }
        return section.getSection();
    }

    /**
     * Calls the public ActionConvertHandler method named by the action with the JSON and returns
     * its result (the filled section HTML).
     */
    @Override
    public String calculate(final CalculateDataRequestDTO calculateDataRequestDTO) {
        Method method = null;
        try {
            // Finds a public handler method whose name equals the action and whose one parameter
            // is a String; a name that matches no such method, or a null action, for which
            // getMethod throws NullPointerException, becomes the unsupported-type error.
            method = ActionConvertHandler.class.getMethod(calculateDataRequestDTO.getAction(), String.class);
        } catch (NoSuchMethodException | NullPointerException e) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "不支持的计算类型：" + calculateDataRequestDTO.getAction());
        }
        try {
            // The JSON string is passed unchanged as the only argument; the cast holds only when
            // the chosen method returns a String.
            return (String) method.invoke(actionConvertHandler, calculateDataRequestDTO.getJsonString());
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so business and other runtime exceptions from the
            // handler reach the caller as thrown; checked causes are wrapped in
            // IllegalStateException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One input table per placeholder of the template whose table takes input, with the
     * isRequest columns of its BO as heads; rows and params come from the stored input, if any.
     */
    @Override
    public InputData inputDataStructure(final Long reportSectionId) {
        ReportSection section = getById(reportSectionId);
        if (section == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "段落不存在。");
        }
        // A null or blank calculateData means there is no stored input: no table rows are filled
        // and params start as an empty list.
        InputData stored = StrUtil.isBlank(section.getCalculateData()) ? null
                : CalculateDataFormatUtil.calculateJsonStringFormat(section.getCalculateData());
        List<InputTableData> tables = new ArrayList<>();
        for (TableNoEnum tableNo : TableNoEnum.values()) {
            // A table with no BO class takes no input and is skipped; with a null template
            // StrUtil.contains is false, so no table is kept.
            if (tableNo.getBoClassName() == null || !StrUtil.contains(section.getSection(), tableNo.getPlaceHolder())) {
                continue;
            }
            InputTableData table = new InputTableData();
            table.setTableNo(tableNo.getTableNo());
            List<com.pritefen.report.dto.TableHead> heads = new ArrayList<>();
            try {
                // Only fields declared on the BO class itself are scanned, not inherited ones, and
                // the heads follow the order getDeclaredFields returns.
                for (Field field : Class.forName(tableNo.getBoClassName()).getDeclaredFields()) {
                    TableHead head = field.getAnnotation(TableHead.class);
                    // Fields without TableHead, or with isRequest false, get no input column; each
                    // kept head pairs the field name with the annotation's display name.
                    if (head != null && head.isRequest()) {
                        heads.add(new com.pritefen.report.dto.TableHead(field.getName(), head.name()));
                    }
                }
            } catch (ClassNotFoundException e) {
                // A BO class name that cannot be loaded fails the whole request rather than
                // dropping only that table.
                throw new IllegalStateException(e);
            }
            table.setTableHead(heads);
            if (stored != null) {
                // Takes the first stored table with the same table number; when none matches, the
                // table has heads but its data stays unset.
                stored.getInputTableData().stream().filter(t -> tableNo.getTableNo().equals(t.getTableNo()))
                        .findFirst().ifPresent(t -> table.setTableData(t.getTableData()));
            }
            tables.add(table);
        }
        return InputData.builder().sectionId(reportSectionId)
                .params(stored == null ? new ArrayList<>() : stored.getParams())
                .inputTableData(tables).build();
    }
}
