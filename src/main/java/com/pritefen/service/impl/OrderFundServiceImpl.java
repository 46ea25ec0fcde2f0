/*
 * Order-fund service that passes paging, lookup, insert, update and delete straight to the
 * inherited MyBatis-Plus methods, keyed by id.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.OrderFund;
import com.pritefen.mapper.OrderFundMapper;
import com.pritefen.service.IOrderFundService;

import org.springframework.stereotype.Service;

@Service
public class OrderFundServiceImpl extends ServiceImpl<OrderFundMapper, OrderFund> implements IOrderFundService {

    @Override
    public Page<OrderFund> selectPage(Page page, OrderFund orderFund) {
        // Non-null fields of orderFund become equality conditions, so only exact matches are
        // paged.
        return page(page, new QueryWrapper<>(orderFund));
    }

    @Override
    public OrderFund detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(OrderFund orderFund) {
        return save(orderFund);
    }

    @Override
    public Boolean update(OrderFund orderFund) {
        return updateById(orderFund);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }
}
