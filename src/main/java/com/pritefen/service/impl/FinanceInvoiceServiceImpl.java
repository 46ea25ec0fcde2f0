/*
 * Handles invoice applications tied to an order fund. add records the current user as applicant.
 * update records the current user as checker and maker and marks the record 已开票. cancellation
 * refuses records already in that state and otherwise sets the state to 作废. getList returns an
 * order fund's invoices newest first.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.BaseEntity;
import com.pritefen.entity.FinanceInvoice;
import com.pritefen.enums.FinanceInvoiceState;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.FinanceInvoiceMapper;
import com.pritefen.service.IFinanceInvoiceService;
import com.pritefen.utils.LoginContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceInvoiceServiceImpl extends ServiceImpl<FinanceInvoiceMapper, FinanceInvoice> implements IFinanceInvoiceService {

    @Autowired
    private FinanceInvoiceMapper financeInvoiceMapper;

    @Override
    public Page<FinanceInvoice> selectPage(final Page page, final FinanceInvoice financeInvoice, final String keyword) {
        // Paging and the keyword search are handled by the mapper's own query, not by an entity
        // wrapper.
        return financeInvoiceMapper.getPage(page, financeInvoice, keyword);
    }

    @Override
    public FinanceInvoice detail(final Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(final FinanceInvoice financeInvoice) {
        financeInvoice.setApplyId(LoginContext.getCurrentUserId());
        return save(financeInvoice);
    }

    @Override
    public Boolean update(final FinanceInvoice financeInvoice) {
        // Whatever state the caller sends, every update stamps the current user in both roles and
        // forces the 已开票 state.
        financeInvoice.setCheckerId(LoginContext.getCurrentUserId());
        financeInvoice.setMakerId(LoginContext.getCurrentUserId());
        financeInvoice.setState(FinanceInvoiceState.已开票.name());
        return updateById(financeInvoice);
    }

    @Override
    public Boolean delete(final Long id) {
        return removeById(id);
    }

    @Override
    public List<FinanceInvoice> getList(final Long id) {
        // Filters on orderFundId and sorts by the created column, newest first.
        return list(new LambdaQueryWrapper<FinanceInvoice>().eq(FinanceInvoice::getOrderFundId, id).orderByDesc(BaseEntity::getCreated));
    }

    @Override
    public Boolean cancellation(final Long id) {
        FinanceInvoice invoice = getById(id);
        // The stored state is compared with the enum's name, which is how update writes it. An
        // invoiced record is sent to ErrorCode.throwBusinessException instead of being cancelled.
        if (invoice.getState().equals(FinanceInvoiceState.已开票.name())) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "此开票申请已开票，无法作废。请联系财务同事确认。");
        }
        // The update wrapper changes only the state column of the row with this id and leaves
        // every other field as stored.
        return update(new LambdaUpdateWrapper<FinanceInvoice>().set(FinanceInvoice::getState, FinanceInvoiceState.作废).eq(FinanceInvoice::getId, id));
    }
}
