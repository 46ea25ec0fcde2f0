/*
 * Manages production fund records, each tied to a business by type, id and sub id. add computes
 * standardAmount from evaluateAmount before saving. updateRealFundForProduction sets realAmount to
 * the total claimed amount reported by the finance claim service. checkFund reports the paid
 * amount for a business: it takes the fund record's realAmount first and falls back to the order
 * fund record when that value is missing or zero.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.BaseEntity;
import com.pritefen.entity.OrderFund;
import com.pritefen.entity.ProductionFund;
import com.pritefen.mapper.ProductionFundMapper;
import com.pritefen.service.IFinanceClaimService;
import com.pritefen.service.IOrderFundService;
import com.pritefen.service.IProductionFundService;
import com.pritefen.vo.ProductionFundVO;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 生产专项基金 服务实现类
 * </p>
 */
@Service
public class ProductionFundServiceImpl extends ServiceImpl<ProductionFundMapper, ProductionFund> implements IProductionFundService {

    /**
     * Upper bounds of the evaluation brackets, from 1,000,000 up to 1,000,000,000; each bound is
     * inclusive for its own bracket.
     */
    private static final BigDecimal E100 = new BigDecimal("1000000");
    private static final BigDecimal E1000 = new BigDecimal("10000000");
    private static final BigDecimal E5000 = new BigDecimal("50000000");
    private static final BigDecimal E10000 = new BigDecimal("100000000");
    private static final BigDecimal E100000 = new BigDecimal("1000000000");
    /**
     * Rates applied to the whole amount in the matching bracket, from 0.011 for the lowest bracket
     * down to 0.0001 above the highest bound.
     */
    private static final BigDecimal R11 = new BigDecimal("0.011");
    private static final BigDecimal R4P5 = new BigDecimal("0.0045");
    private static final BigDecimal R1P2 = new BigDecimal("0.0012");
    private static final BigDecimal R0P75 = new BigDecimal("0.00075");
    private static final BigDecimal R0P15 = new BigDecimal("0.00015");
    private static final BigDecimal R0P1 = new BigDecimal("0.0001");

    @Autowired
    private IFinanceClaimService financeClaimService;

    @Autowired
    private IOrderFundService orderFundService;

    @Override
    public Page<ProductionFund> selectPage(Page page, ProductionFund productionFund) {
        return page(page, new QueryWrapper<ProductionFund>(productionFund));
    }

    @Override
    public ProductionFund detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(ProductionFund productionFund) {
        // Only add computes standardAmount; update saves whatever standardAmount the caller sends.
        BigDecimal evaluateAmount = productionFund.getEvaluateAmount();
        BigDecimal standardAmount = calculateStandardAmount(evaluateAmount);
        productionFund.setStandardAmount(standardAmount);
        return this.save(productionFund);
    }

    @Override
    public Boolean update(ProductionFund productionFund) {
        return this.updateById(productionFund);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    @Override
    public Boolean updateRealFundForProduction(Long id) {
        // The claim total replaces realAmount rather than being added to it; a null total is
        // written as null.
        BigDecimal totalClaimAmount = financeClaimService.getTotalClaimAmountByProductionFundId(id);
        LambdaUpdateWrapper<ProductionFund> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(ProductionFund::getRealAmount, totalClaimAmount)
                .eq(BaseEntity::getId, id);
        // Returns false when no row has this id.
        return this.update(updateWrapper);
    }

    @Override
    public ProductionFundVO checkFund(ProductionFundVO productionFundVO) {
        LambdaQueryWrapper<ProductionFund> productionFundLambdaQueryWrapper = new LambdaQueryWrapper<>();
        // businessType and productionType must be non-null because their name() is used, and the
        // VO's reportNo is matched against businessSubId. getOne expects at most one live match.
        productionFundLambdaQueryWrapper.eq(ProductionFund::getBusinessType, productionFundVO.getBusinessType().name())
                .eq(ProductionFund::getBusinessId, productionFundVO.getBusinessId())
                .eq(ProductionFund::getBusinessSubId, productionFundVO.getReportNo())
                .eq(ProductionFund::getProductionType, productionFundVO.getProductionType().name())
                .eq(BaseEntity::getDeleted, false);
        ProductionFund productionFund = this.getOne(productionFundLambdaQueryWrapper);
        // A zero realAmount counts as missing, so a fund record holding 0 still falls back to the
        // order fund record.
        if (productionFund == null || productionFund.getRealAmount() == null || productionFund.getRealAmount().compareTo(BigDecimal.ZERO) == 0) {
            // 如果专项基金为空，查询分账记录
            LambdaQueryWrapper<OrderFund> orderFundLambdaQueryWrapper = new LambdaQueryWrapper<>();
            // The order fund lookup uses only business type and id; report number and production
            // type are not part of it.
            orderFundLambdaQueryWrapper.eq(OrderFund::getBusinessType, productionFundVO.getBusinessType().name())
                    .eq(OrderFund::getBusinessId, productionFundVO.getBusinessId())
                    .eq(BaseEntity::getDeleted, false);
            OrderFund orderFund = orderFundService.getOne(orderFundLambdaQueryWrapper);
            // The same rule applies here: a null or zero value gives BigDecimal.ZERO.
            if (orderFund == null || orderFund.getRealAmount() == null || orderFund.getRealAmount().compareTo(BigDecimal.ZERO) == 0) {
                // 如果分账记录为空 返回0
                productionFundVO.setRealAmount(BigDecimal.ZERO);
            } else {
                // 如果分账记录不为空 返回分账记录的实际缴纳金额
                productionFundVO.setRealAmount(orderFund.getRealAmount());
            }
        } else {
            // 如果专项基金不为空 返回专项基金的实际缴纳金额
            productionFundVO.setRealAmount(productionFund.getRealAmount());
        }
        // The passed VO is modified in place and returned.
        return productionFundVO;
    }

    /**
     * 根据评估金额分段计算标准专项基金
     */
    private BigDecimal calculateStandardAmount(BigDecimal evaluateAmount) {
        // Stays zero for null, zero or negative amounts, since no branch matches them.
        BigDecimal standardAmount = BigDecimal.ZERO;
        if (evaluateAmount != null) {
            // The whole amount is multiplied by one bracket rate, not split across brackets. For
            // example, 800,000 gives 8,800 and 2,000,000 gives 9,000, while exactly 1,000,000
            // stays in the first bracket and gives 11,000.
            if (evaluateAmount.compareTo(E100) <= 0 && evaluateAmount.compareTo(BigDecimal.ZERO) > 0) {
                standardAmount = evaluateAmount.multiply(R11);
            } else if (evaluateAmount.compareTo(E1000) <= 0 && evaluateAmount.compareTo(E100) > 0) {
                standardAmount = evaluateAmount.multiply(R4P5);
            } else if (evaluateAmount.compareTo(E5000) <= 0 && evaluateAmount.compareTo(E1000) > 0) {
                standardAmount = evaluateAmount.multiply(R1P2);
            } else if (evaluateAmount.compareTo(E10000) <= 0 && evaluateAmount.compareTo(E5000) > 0) {
                standardAmount = evaluateAmount.multiply(R0P75);
            } else if (evaluateAmount.compareTo(E100000) <= 0 && evaluateAmount.compareTo(E10000) > 0) {
                standardAmount = evaluateAmount.multiply(R0P15);
            } else if (evaluateAmount.compareTo(E100000) > 0) {
                // Applies to amounts above 1,000,000,000; for example, 2,000,000,000 gives
                // 200,000.
                standardAmount = evaluateAmount.multiply(R0P1);
            }
        }
        return standardAmount;
    }
}
