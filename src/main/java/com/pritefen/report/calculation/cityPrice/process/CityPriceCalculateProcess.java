/*
 * Computes a chain of business-center figures for city price levels: indicator weights, weighted
 * comprehensive values, a two-group k-means split into levels, a rounded scale value per level, a
 * capacity score and service radius per level, and that score decayed over eleven distance steps.
 * The methods keep no state of their own and share only the weight-map key constants. Each public
 * method takes the kind of list the one before it returns, so the caller runs them in that order;
 * the level step takes a name-to-value map instead.
 */
package com.pritefen.report.calculation.cityPrice.process;

import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterBaseBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterCapacityScoreBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterEffectDistanceBo;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterFormatBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterIndexWeightBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterLevelBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterScaleBO;
import com.pritefen.report.format.BigDecimalFormatUtil;
import com.pritefen.report.kmeans.Cluster;
import com.pritefen.report.kmeans.KMeansHelper;
import com.pritefen.report.kmeans.Point;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 城市级别价计算过程
 **/
@Component
public class CityPriceCalculateProcess {


    /**
     * The first five keys are looked up in the weights map given to businessCenterFormat; if one
     * is absent, get returns null and multiply throws NullPointerException.
     */
    private static final String ACREAGE = "占地面积V1";
    private static final String SHOPNUM = "店铺数量V2";
    private static final String SHOPPINGNUM = "购物人次V3";
    private static final String TURNOVER = "营业额V4";
    private static final String RENT = "平均租金V5";
    private static final String V6 = "V6";


    /**
     * 计算各指标比重，末尾追加合计行
     *
     * @return 比重指数构建
     */
    public List<BusinessCenterIndexWeightBO> businessCenterIndexWeight(List<BusinessCenterIndexWeightBO> businessCenterIndexWeightBOS) {
        // Running sum of every row's total; it becomes the common denominator for the weights.
        BigDecimal sumTotal = BigDecimal.ZERO;
        for (BusinessCenterIndexWeightBO bo : businessCenterIndexWeightBOS) {
            // A row's total is the plain sum of its six indicators; any null indicator throws
            // NullPointerException.
            BigDecimal total = bo.getAcreage().add(bo.getShopNum()).add(bo.getShoppingNum()).add(bo.getTurnover()).add(bo.getRent()).add(bo.getV6());
            bo.setTotal(total);
            sumTotal = sumTotal.add(total);
        }
        // This needs a second pass because the weights need the finished sum. A zero sum makes
        // divide throw ArithmeticException. Totals 3 and 1 give a sum of 4 and weights 0.75 and
        // 0.25. Three equal totals give 0.33 each, so the rounded weights need not add to exactly
        // 1.
        for (BusinessCenterIndexWeightBO bo : businessCenterIndexWeightBOS) {
            bo.setWeight(bo.getTotal().divide(sumTotal, 2, RoundingMode.HALF_UP));
        }
        // This adds to the caller's own list, so the list must be mutable. The total row's weight
        // is fixed at 1.00 whatever the rounded weights add up to.
        businessCenterIndexWeightBOS.add(BusinessCenterIndexWeightBO.builder()
                .name("合计").total(sumTotal).weight(BigDecimal.ONE.setScale(2)).build());
        return businessCenterIndexWeightBOS;
    }


    /**
     * 数据格式化，并按权重计算综合值
     */
    public List<BusinessCenterFormatBO> businessCenterFormat(List<BusinessCenterBaseBO> businessCenterBaseBOS, Map<String, BigDecimal> weights) {
        // Each column maximum is seeded with the first element, so an empty input list throws
        // IndexOutOfBoundsException here.
        List<BigDecimal> acreageList = businessCenterBaseBOS.stream().map(BusinessCenterBaseBO::getAcreage).collect(Collectors.toList());
        BigDecimal acreageMax = acreageList.stream().reduce(acreageList.get(0), BigDecimal::max);

        List<BigDecimal> shopNumList = businessCenterBaseBOS.stream().map(BusinessCenterBaseBO::getShopNum).collect(Collectors.toList());
        BigDecimal shopNumMax = shopNumList.stream().reduce(shopNumList.get(0), BigDecimal::max);

        List<BigDecimal> shoppingNumList = businessCenterBaseBOS.stream().map(BusinessCenterBaseBO::getShoppingNum).collect(Collectors.toList());
        BigDecimal shoppingNumMax = shoppingNumList.stream().reduce(shoppingNumList.get(0), BigDecimal::max);

        List<BigDecimal> turnoverList = businessCenterBaseBOS.stream().map(BusinessCenterBaseBO::getTurnover).collect(Collectors.toList());
        BigDecimal turnoverMax = turnoverList.stream().reduce(turnoverList.get(0), BigDecimal::max);

        List<BigDecimal> rentList = businessCenterBaseBOS.stream().map(BusinessCenterBaseBO::getRent).collect(Collectors.toList());
        BigDecimal rentMax = rentList.stream().reduce(rentList.get(0), BigDecimal::max);

        // Each indicator goes to the BigDecimalFormatUtil helper together with its column maximum,
        // so the largest value in each column is the common reference for that column.
        List<BusinessCenterFormatBO> formatList = Lists.newArrayList();
        businessCenterBaseBOS.stream().forEach(bo -> {
            BusinessCenterFormatBO formatBO = BusinessCenterFormatBO.builder()
                    .no(bo.getNo())
                    .name(bo.getName())
                    .acreage(BigDecimalFormatUtil.divideResult_Multiply100Scale2HalfUp(bo.getAcreage(), acreageMax))
                    .shopNum(BigDecimalFormatUtil.divideResult_Multiply100Scale2HalfUp(bo.getShopNum(), shopNumMax))
                    .shoppingNum(BigDecimalFormatUtil.divideResult_Multiply100Scale2HalfUp(bo.getShoppingNum(), shoppingNumMax))
                    .turnover(BigDecimalFormatUtil.divideResult_Multiply100Scale2HalfUp(bo.getTurnover(), turnoverMax))
                    .rent(BigDecimalFormatUtil.divideResult_Multiply100Scale2HalfUp(bo.getRent(), rentMax))
                    .build();
            formatList.add(formatBO);
        });

        // The comprehensive value is the sum of the five formatted indicators times their weights,
        // rounded HALF_UP to 2 places. For example, formatted 100 and 50 with weights 0.3 and 0.2,
        // the rest zero, give 30 + 10 = 40.00.
        formatList.stream().forEach(bo -> {
            BigDecimal comprehensive = bo.getAcreage()
                    .multiply(weights.get(ACREAGE))
                    .add(bo.getShopNum().multiply(weights.get(SHOPNUM)))
                    .add(bo.getShoppingNum().multiply(weights.get(SHOPPINGNUM)))
                    .add(bo.getTurnover().multiply(weights.get(TURNOVER)))
                    .add(bo.getRent().multiply(weights.get(RENT)))
                    .setScale(2, RoundingMode.HALF_UP);
            bo.setComprehensive(comprehensive);
        });
        return formatList;
    }


    /**
     * K-means 聚类划分商服中心等级
     * 默认分2级
     */
    public List<BusinessCenterLevelBO> businessCenterLevel(Map<String, BigDecimal> comprehensive) {
        // The cluster count is fixed at 2. Each cluster's core point supplies the level label (its
        // name) and the level average (its x).
        List<Cluster> clusters = KMeansHelper.kMeansClustering(comprehensive, 2);
        List<BusinessCenterLevelBO> bos = Lists.newArrayList();
        clusters.stream().forEach(x -> {
            List<Point> sameList = x.getSameList();
            // Each member point becomes one row, carrying its own x as its comprehensive value and
            // its cluster's center as the average.
            List<BusinessCenterLevelBO> memberLevels = sameList.stream().map(y -> {
                return BusinessCenterLevelBO.builder()
                        .level(x.getCorePoint().getName())
                        .name(y.getName())
                        .comprehensive(BigDecimal.valueOf(y.getX()))
                        .avgComprehensive(BigDecimal.valueOf(x.getCorePoint().getX()))
                        .avgComprehensiveFormat(BigDecimal.valueOf(x.getCorePoint().getX()))
                        .build();
            }).collect(Collectors.toList());
            bos.addAll(memberLevels);
        });
        // This sorts by cluster center, descending, so the rows of the higher-centered cluster
        // come first. The sort is stable, so rows inside a cluster keep the order the cluster
        // listed them.
        return bos.stream()
                .sorted((b1, b2) -> b2.getAvgComprehensiveFormat().compareTo(b1.getAvgComprehensiveFormat()))
                .collect(Collectors.toList());
    }


    /**
     * 按10取整得到各级别规模值
     */
    public List<BusinessCenterScaleBO> businessCenterScale(List<BusinessCenterLevelBO> businessCenterLevelBOS) {
        // Every member row yields a scale entry built only from level fields. For rows of the same
        // level to merge into one entry in this Set, BusinessCenterScaleBO equality must compare
        // these field values.
        Set<BusinessCenterScaleBO> bos = businessCenterLevelBOS.stream().map(x -> {
            return BusinessCenterScaleBO.builder()
                    .level(x.getLevel())
                    .avgComprehensive(x.getAvgComprehensiveFormat())
                    .scaleOrigin(x.getAvgComprehensiveFormat())
                    .scaleValue(BigDecimalFormatUtil.format_Divide10Scale0HalfUpMultiply10(x.getAvgComprehensiveFormat()))
                    .build();
        }).collect(Collectors.toSet());

        // A Set has no set iteration order, so this descending sort by rounded scale value is what
        // gives businessCenterCapacityScore its highest-first order.
        return bos.stream()
                .sorted((b1, b2) -> b2.getScaleValue().compareTo(b1.getScaleValue()))
                .collect(Collectors.toList());
    }


    /**
     * 计算各级别作用分与服务半径
     */
    public List<BusinessCenterCapacityScoreBO> businessCenterCapacityScore(List<BusinessCenterScaleBO> scales) {
        List<BusinessCenterCapacityScoreBO> bos = Lists.newArrayList();
        // Each level except the last scores the gap between its scale value and the next lower
        // one. The last level keeps its own value. For example, scale values 60 and 40 give scores
        // 20 and 40. Radius is 2200 for the non-last levels and 11000 for the last. An empty list
        // returns an empty list.
        for (int i = 0; i < scales.size(); i++) {
            // 最后一项
            if (scales.size() - 1 == i) {
                BusinessCenterCapacityScoreBO bo = BusinessCenterCapacityScoreBO.builder()
                        .level(scales.get(i).getLevel())
                        .score(scales.get(i).getScaleValue())
                        .serviceRadius(new BigDecimal("11000"))
                        .build();
                bos.add(bo);
            } else {
                BusinessCenterCapacityScoreBO bo = BusinessCenterCapacityScoreBO.builder()
                        .level(scales.get(i).getLevel())
                        .score(scales.get(i).getScaleValue().subtract(scales.get(i + 1).getScaleValue()))
                        .serviceRadius(new BigDecimal("2200"))
                        .build();
                bos.add(bo);
            }
        }
        return bos;
    }


    /**
     * 商服中心作用分衰减计算结果
     *
     * @param scoreBOS 各级别作用分
     */
    public List<BusinessCenterEffectDistanceBo> businessCenterEffectDistance(final List<BusinessCenterCapacityScoreBO> scoreBOS) {
        // Produces one output row per capacity score, in the same order.
        return scoreBOS.stream().map(x -> {
            BusinessCenterEffectDistanceBo effectDistance = new BusinessCenterEffectDistanceBo();

            // Joins the label with its radius: level L with radius 2200 reads "LD=2200m".
            effectDistance.setEffectDistance(x.getLevel() + "D=" + x.getServiceRadius() + "m");
            effectDistance.setRelativelyDistance("作用分(e)" + x.getScore());
            // DistanceN raises the score to the power 1 - N/10 (1.0, 0.9…0.1), rounded to 2 places;
            // score 40 gives 40.00, 27.66 … 1.45. A negative score makes pow return NaN, and
            // BigDecimal.valueOf then throws NumberFormatException.
            effectDistance.setDistance0(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 1.0)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance1(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.9)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance2(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.8)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance3(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.7)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance4(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.6)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance5(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.5)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance6(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.4)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance7(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.3)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance8(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.2)).setScale(2, RoundingMode.HALF_UP));
            effectDistance.setDistance9(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.1)).setScale(2, RoundingMode.HALF_UP));
            // An exponent of zero yields 1.00 for any finite score, including zero.
            effectDistance.setDistance10(BigDecimal.valueOf(Math.pow(x.getScore().doubleValue(), 0.0)).setScale(2, RoundingMode.HALF_UP));

            return effectDistance;
        }).collect(Collectors.toList());
    }


}
