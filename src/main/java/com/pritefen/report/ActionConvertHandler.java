/*
 * Turns the JSON calculation input for business-center table 54 into HTML and, when HTML comes
 * back, saves the raw input on its report section. The parsed sectionId is both the builder's
 * argument and the id of the row updated. A failure in parsing, building or saving is reported
 * through one business error.
 */
package com.pritefen.report;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.pritefen.common.BaseEntity;
import com.pritefen.entity.ReportSection;
import com.pritefen.exception.ErrorCode;
import com.pritefen.report.dto.InputData;
import com.pritefen.report.dto.InputTableData;
import com.pritefen.report.dto.Params;
import com.pritefen.report.format.CalculateDataFormatUtil;
import com.pritefen.report.html.builder.CityBaseLandPriceBuilder;
import com.pritefen.service.IReportSectionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActionConvertHandler {
    @Autowired
    private IReportSectionService reportSectionService;

    @Autowired
    private CityBaseLandPriceBuilder cityBaseLandPriceBuilder;

    public String businessCenter54(String data) {
        try {
            InputData inputData = CalculateDataFormatUtil.calculateJsonStringFormat(data);
            List<Params> params = inputData.getParams();
            List<InputTableData> inputTableData = inputData.getInputTableData();
            Long sectionId = inputData.getSectionId();
            String html = cityBaseLandPriceBuilder.businessCenter54(inputTableData, sectionId, params);
            // A blank result skips the update, so the section keeps its previously stored
            // calculation data; for example, an empty string from the builder is returned without
            // being saved.
            if (StrUtil.isNotBlank(html)) {
                reportSectionService.update(new LambdaUpdateWrapper<ReportSection>()
                        .eq(BaseEntity::getId, sectionId)
                        .set(ReportSection::getCalculateData, data));
            }
            return html;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "计算输出存在错误，请检查后再试。");
            return null;
        }
    }

}
