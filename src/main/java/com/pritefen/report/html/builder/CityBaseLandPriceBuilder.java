/*
 * Produces the text of one report section on business centres. The table inputs are keyed by table
 * number, and the calculation process is run as a chain in which each step consumes the previous
 * step's output. Each of the seven resulting lists is rendered to an HTML table. The tables are
 * then substituted into the section template loaded by sectionId.
 */
package com.pritefen.report.html.builder;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.pritefen.entity.ReportSection;
import com.pritefen.exception.ErrorCode;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterBaseBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterCapacityScoreBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterEffectDistanceBo;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterFormatBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterIndexWeightBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterLevelBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterScaleBO;
import com.pritefen.report.calculation.cityPrice.process.CityPriceCalculateProcess;
import com.pritefen.report.dto.InputTableData;
import com.pritefen.report.dto.Params;
import com.pritefen.report.enums.TableNoEnum;
import com.pritefen.report.html.DataToHtmlBO;
import com.pritefen.report.html.DataToHtmlConvertor;
import com.pritefen.service.IReportSectionService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CityBaseLandPriceBuilder {
    @Autowired
    private CityPriceCalculateProcess cityPriceCalculateProcess;

    @Autowired
    private IReportSectionService reportSectionService;

    @Autowired
    private DataToHtmlConvertor dataToHtmlConvertor;

    /**
     * All seven tables are calculated and rendered before the template is fetched, so calculation
     * or rendering failures surface even when the template would later be rejected.
     */
    public String businessCenter54(List<InputTableData> inputTableData, Long sectionId, List<Params> params){
        // Collectors.toMap throws IllegalStateException if two input tables share a tableNo, so
        // each table number may appear only once.
        Map<String, List<? extends DataToHtmlBO>> tableDataByNo = inputTableData.stream().collect(Collectors.toMap(InputTableData::getTableNo, InputTableData::getTableData));
        List<? extends DataToHtmlBO> baseBO = tableDataByNo.get(TableNoEnum.BUSINESS_CENTER_BASE.getTableNo());
        List<? extends DataToHtmlBO> weightBO = tableDataByNo.get(TableNoEnum.BUSINESS_CENTER_INDEX_WEIGHT.getTableNo());
        List<BusinessCenterBaseBO> baseBOS = null;
        List<BusinessCenterIndexWeightBO> weightBOS = null;
        // These casts are unchecked and hold only if the rows were deserialized into these BO
        // classes. An empty or absent table leaves the variable null, and null is what the process
        // then receives.
        if(CollectionUtil.isNotEmpty(baseBO)) baseBOS = (List<BusinessCenterBaseBO>)baseBO;
        if(CollectionUtil.isNotEmpty(weightBO)) weightBOS = (List<BusinessCenterIndexWeightBO>)weightBO;

        List<BusinessCenterIndexWeightBO> businessCenterIndexWeightBOS = cityPriceCalculateProcess.businessCenterIndexWeight(weightBOS);
        // Weights are looked up by indicator name. Duplicate names in the weight result make toMap
        // throw IllegalStateException, and a null weight makes it throw NullPointerException.
        Map<String, BigDecimal> weights = businessCenterIndexWeightBOS.stream().collect(Collectors.toMap(BusinessCenterIndexWeightBO::getName, BusinessCenterIndexWeightBO::getWeight));
        List<BusinessCenterFormatBO> businessCenterFormatBOS = cityPriceCalculateProcess.businessCenterFormat(baseBOS, weights);
        // Each centre's comprehensive score, keyed by name, is the only input to the level step.
        // The scale, capacity score and effect distance steps then each take only the previous
        // step's list.
        Map<String, BigDecimal> comprehensive = businessCenterFormatBOS.stream().collect(Collectors.toMap(BusinessCenterFormatBO::getName, BusinessCenterFormatBO::getComprehensive));
        List<BusinessCenterLevelBO> businessCenterLevelBOS = cityPriceCalculateProcess.businessCenterLevel(comprehensive);
        List<BusinessCenterScaleBO> businessCenterScaleBOS = cityPriceCalculateProcess.businessCenterScale(businessCenterLevelBOS);
        List<BusinessCenterCapacityScoreBO> businessCenterCapacityScoreBOS = cityPriceCalculateProcess.businessCenterCapacityScore(businessCenterScaleBOS);
        List<BusinessCenterEffectDistanceBo> businessCenterEffectDistanceBos = cityPriceCalculateProcess.businessCenterEffectDistance(businessCenterCapacityScoreBOS);

        // The first table shows the input base rows as received, and the second shows the computed
        // weights. The rest show each derived step, each paired with its own table number for the
        // token in the rendered HTML.
        String t541 = dataToHtmlConvertor.toHtml(baseBOS, TableNoEnum.BUSINESS_CENTER_BASE.getTableNo());
        String t542 = dataToHtmlConvertor.toHtml(businessCenterIndexWeightBOS, TableNoEnum.BUSINESS_CENTER_INDEX_WEIGHT.getTableNo());
        String t543 = dataToHtmlConvertor.toHtml(businessCenterFormatBOS, TableNoEnum.BUSINESS_CENTER_FORMAT.getTableNo());
        String t544 = dataToHtmlConvertor.toHtml(businessCenterLevelBOS, TableNoEnum.BUSINESS_CENTER_LEVEL.getTableNo());
        String t545 = dataToHtmlConvertor.toHtml(businessCenterScaleBOS, TableNoEnum.BUSINESS_CENTER_SCALE.getTableNo());
        String t546 = dataToHtmlConvertor.toHtml(businessCenterCapacityScoreBOS, TableNoEnum.BUSINESS_CENTER_CAPACITY_SCORE.getTableNo());
        String t547 = dataToHtmlConvertor.toHtml(businessCenterEffectDistanceBos, TableNoEnum.BUSINESS_CENTER_EFFECT_DISTANCE.getTableNo());

        ReportSection reportSection = reportSectionService.getById(sectionId);
        String section = reportSection.getSection();
        if(StrUtil.isNotBlank(section)){
            // String.replace substitutes every occurrence of each placeholder. A placeholder
            // absent from the template is silently skipped, so a template may contain only some of
            // the tables.
            section = section.replace(TableNoEnum.BUSINESS_CENTER_BASE.getPlaceHolder(), t541)
                    .replace(TableNoEnum.BUSINESS_CENTER_INDEX_WEIGHT.getPlaceHolder(), t542)
                    .replace(TableNoEnum.BUSINESS_CENTER_FORMAT.getPlaceHolder(), t543)
                    .replace(TableNoEnum.BUSINESS_CENTER_LEVEL.getPlaceHolder(), t544)
                    .replace(TableNoEnum.BUSINESS_CENTER_SCALE.getPlaceHolder(), t545)
                    .replace(TableNoEnum.BUSINESS_CENTER_CAPACITY_SCORE.getPlaceHolder(), t546)
                    .replace(TableNoEnum.BUSINESS_CENTER_EFFECT_DISTANCE.getPlaceHolder(), t547);
        }else {
            // A blank template is reported as a business error; the return null is reached only if
            // throwBusinessException returns normally.
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "段落模板中无计算结果占位符，请先检查段落模板再计算。");
            return null;
        }

        return section;
    }

}
