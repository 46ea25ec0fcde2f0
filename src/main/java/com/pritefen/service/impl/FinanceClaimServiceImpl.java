package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.FinanceClaim;
import com.pritefen.entity.ProductionFund;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.FinanceClaimMapper;
import com.pritefen.mapper.FinanceRealFundMapper;
import com.pritefen.service.IFinanceClaimService;
import com.pritefen.service.IFinanceRealFundService;
import com.pritefen.service.IProductionFundService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.FinanceClaimVO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceClaimServiceImpl extends ServiceImpl<FinanceClaimMapper, FinanceClaim> implements IFinanceClaimService {

    @Autowired
    private FinanceClaimMapper financeClaimMapper;

    @Autowired
    private FinanceRealFundMapper financeRealFundMapper;

    @Autowired
    private IFinanceRealFundService financeRealFundService;

    @Autowired
    private IProductionFundService productionFundService;

    @Override
    public Page<FinanceClaim> selectPage(final Page page, final FinanceClaim financeClaim) {
        return page(page, new QueryWrapper<>(financeClaim));
    }

    @Override
    public FinanceClaim detail(final Long id) {
        return getById(id);
    }

    @Override
    @Transactional
    synchronized public Boolean add(final FinanceClaim financeClaim) {
        // The fund's row is locked before anything is read and stays locked until the commit, so a
        // concurrent claim on the fund waits and then counts this one.
        financeRealFundMapper.lockById(financeClaim.getRealFundId());
        BigDecimal notClaimAmount = financeRealFundService.getNotClaimAmount(financeClaim.getRealFundId());
        if (financeClaim.getClaimAmount().compareTo(notClaimAmount) <= 0) {
            financeClaim.setClaimId(LoginContext.getCurrentUserId());
            save(financeClaim);
            //更新一下生产的实收款
            updateRealFundForProductions(financeClaim.getOrderFundId());

            return Boolean.TRUE;
        }
        ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "认领金额已超过实收款剩余金额，请检查！");
        return Boolean.FALSE;
    }

    @Override
    @Transactional
    public Boolean update(final FinanceClaim financeClaim) {
        // Locked as in add, before anything is read.
        financeRealFundMapper.lockById(financeClaim.getRealFundId());
        // The stored record is read because its old amount and order fund are needed below.
        FinanceClaim xFinanceClaim = getById(financeClaim.getId());
        BigDecimal claimAmount = xFinanceClaim.getClaimAmount();

        BigDecimal notClaimAmount = financeRealFundService.getNotClaimAmount(financeClaim.getRealFundId());
        // The remaining amount of the claim's own fund still counts its old value, so it is added
        // back. Example: 300 remaining plus an old claim of 200 lets the new amount go up to 500.
        // A claim moved to another fund gets no such credit there.
        notClaimAmount = xFinanceClaim.getRealFundId().equals(financeClaim.getRealFundId()) ? claimAmount.add(notClaimAmount) : notClaimAmount;
        if (financeClaim.getClaimAmount().compareTo(notClaimAmount) <= 0) {
            financeClaim.setClaimId(LoginContext.getCurrentUserId());
            updateById(financeClaim);
            //更新一下生产的实收款
            updateRealFundForProductions(xFinanceClaim.getOrderFundId());
            // and those of the order fund the claim moved to
            if (!Objects.equals(xFinanceClaim.getOrderFundId(), financeClaim.getOrderFundId())) {
                updateRealFundForProductions(financeClaim.getOrderFundId());
            }
            return Boolean.TRUE;
        }
        ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "认领金额已超过实收款剩余金额，请检查！");
        return Boolean.FALSE;
    }

    @Override
    @Transactional
    public Boolean delete(final Long id) {
        // Read before removal so its orderFundId is still available for the recalculation.
        FinanceClaim xFinanceClaim = getById(id);
        removeById(id);
        //更新一下生产的实收款
        updateRealFundForProductions(xFinanceClaim.getOrderFundId());
        return Boolean.TRUE;
    }

    /**
     * Refreshes the real amount of every production fund of the order fund.
     */
    private void updateRealFundForProductions(final Long orderFundId) {
        productionFundService.lambdaQuery().eq(ProductionFund::getOrderFundId, orderFundId).list()
                .forEach(x -> productionFundService.updateRealFundForProduction(x.getId()));
    }

    @Override
    public List<FinanceClaimVO> getList(final Long realFundId) {
        return financeClaimMapper.getList(realFundId);
    }

    @Override
    public BigDecimal getTotalClaimAmountByProductionFundId(final Long id) {
        return financeClaimMapper.getTotalClaimAmountByProductionFundId(id);
    }
}
