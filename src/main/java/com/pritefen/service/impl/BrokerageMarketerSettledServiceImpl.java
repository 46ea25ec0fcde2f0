/*
 * Plain CRUD over settled marketer-commission payment records, each method handing straight to the
 * MyBatis-Plus ServiceImpl base on the entity's mapper; the class keeps no state of its own.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.BrokerageMarketerSettled;
import com.pritefen.mapper.BrokerageMarketerSettledMapper;
import com.pritefen.service.IBrokerageMarketerSettledService;

import org.springframework.stereotype.Service;

/**
 * 已结算客户经理提成的回款 服务实现类.
 */
@Service
public class BrokerageMarketerSettledServiceImpl extends ServiceImpl<BrokerageMarketerSettledMapper, BrokerageMarketerSettled>
        implements IBrokerageMarketerSettledService {

    @Override
    public Page<BrokerageMarketerSettled> selectPage(Page page, BrokerageMarketerSettled query) {
        // The query entity becomes the WHERE clause: each of its non-null fields is matched by
        // equality under the default field strategy, and a null query adds no condition.
        return page(page, new QueryWrapper<>(query));
    }

    @Override
    public BrokerageMarketerSettled detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(BrokerageMarketerSettled entity) {
        return save(entity);
    }

    @Override
    public Boolean update(BrokerageMarketerSettled entity) {
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }
}
