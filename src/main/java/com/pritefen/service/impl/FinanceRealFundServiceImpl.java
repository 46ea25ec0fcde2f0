/*
 * Received-fund records are managed here: pages through a mapper keyword query, creation stamped
 * with the current user, and deletion guarded by existing claims. getNotClaimAmount supplies the
 * remaining unclaimed amount from a mapper query. The claim service compares that amount with new
 * or changed claims after locking the fund row.
 */
package com.pritefen.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.FinanceClaim;
import com.pritefen.entity.FinanceRealFund;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.FinanceRealFundMapper;
import com.pritefen.service.IFinanceClaimService;
import com.pritefen.service.IFinanceRealFundService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.FinanceRealFundVO;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceRealFundServiceImpl extends ServiceImpl<FinanceRealFundMapper, FinanceRealFund> implements IFinanceRealFundService {

    @Autowired
    private FinanceRealFundMapper financeRealFundMapper;

    /**
     * Used here only by delete, to find claims that still point at a fund.
     */
    @Autowired
    private IFinanceClaimService financeClaimService;

    @Override
    public Page<FinanceRealFundVO> selectPage(final Page page, final FinanceRealFund financeRealFund, final String keyword) {
        return financeRealFundMapper.getPage(page, financeRealFund, keyword);
    }

    @Override
    public FinanceRealFund detail(final Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(final FinanceRealFund financeRealFund) {
        // The creator is always the logged-in user, overriding any value sent in.
        financeRealFund.setCreatorId(LoginContext.getCurrentUserId());
        return save(financeRealFund);
    }

    @Override
    public Boolean update(final FinanceRealFund financeRealFund) {
        return updateById(financeRealFund);
    }

    @Override
    public Boolean delete(final Long id) {
        // Only claims whose deleted flag is false count, so a fund whose claims were all deleted
        // can itself be removed.
        List<FinanceClaim> list = financeClaimService.list(new LambdaQueryWrapper<FinanceClaim>().eq(FinanceClaim::getRealFundId, id).eq(FinanceClaim::getDeleted, Boolean.FALSE));
        if (CollectionUtil.isNotEmpty(list)) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "此笔实收款，已有订单认领金额，无法删除。");
            return Boolean.FALSE;
        }
        return removeById(id);
    }

    @Override
    public BigDecimal getNotClaimAmount(Long realFundId) {
        // The mapper computes the amount, so this method adds no locking; callers that need a
        // stable value lock the fund row first.
        return financeRealFundMapper.getNotClaimAmount(realFundId);
    }
}
