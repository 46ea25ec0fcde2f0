/*
 * Leader commission variables: CRUD through the MyBatis-Plus base service, plus two read queries
 * on the mapper, one for payments of a project and one for variables still owed to a leader.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.PaymentDetailDTO;
import com.pritefen.entity.BrokerageVariable;
import com.pritefen.mapper.BrokerageVariableMapper;
import com.pritefen.service.IBrokerageVariableService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 领导回款提成变量 服务实现类.
 */
@Service
public class BrokerageVariableServiceImpl extends ServiceImpl<BrokerageVariableMapper, BrokerageVariable>
        implements IBrokerageVariableService {

    @Override
    public Page<BrokerageVariable> selectPage(Page page, BrokerageVariable query) {
        // Each non-null field of query becomes an equality condition; a null query pages all rows.
        return page(page, new QueryWrapper<>(query));
    }

    @Override
    public BrokerageVariable detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(BrokerageVariable entity) {
        return save(entity);
    }

    @Override
    public Boolean update(BrokerageVariable entity) {
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    /**
     * 项目中尚未为该领导计算过团队提成的回款.
     */
    @Override
    public List<PaymentDetailDTO> getPaymentDetailListByItemId(Long itemId, Long userId) {
        // Both ids go unchanged to the mapper query, which decides what counts as already
        // computed.
        return baseMapper.getPaymentDetailListByItemId(itemId, userId);
    }

    /**
     * 该领导在此提成总表的项目上仍有未发放金额的提成变量.
     */
    @Override
    public List<BrokerageVariable> getCompensationBrokerage(Long userId, Long generalId) {
        // generalId limits the search to one commission summary; the mapper query applies the
        // filter.
        return baseMapper.getCompensationBrokerage(userId, generalId);
    }
}
