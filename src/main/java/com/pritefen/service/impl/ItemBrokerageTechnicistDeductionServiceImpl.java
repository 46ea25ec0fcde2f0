/*
 * Bonus-pool deductions of technicians: a mapper page over view objects, single-row CRUD through
 * the MyBatis-Plus base service, and a per-user summary that is always taken for the logged-in
 * user.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.ItemBrokerageTechnicistDeduction;
import com.pritefen.mapper.ItemBrokerageTechnicistDeductionMapper;
import com.pritefen.service.IItemBrokerageTechnicistDeductionService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.DeductionTechStatVO;
import com.pritefen.vo.TechDeductionVO;

import org.springframework.stereotype.Service;

/**
 * 奖金池抵扣 服务实现类.
 */
@Service
public class ItemBrokerageTechnicistDeductionServiceImpl
        extends ServiceImpl<ItemBrokerageTechnicistDeductionMapper, ItemBrokerageTechnicistDeduction>
        implements IItemBrokerageTechnicistDeductionService {

    @Override
    public Page<TechDeductionVO> selectPage(Page page, TechDeductionVO query) {
        // Both the page and its filter object go to a custom mapper query that returns
        // TechDeductionVO rows.
        return baseMapper.getPage(page, query);
    }

    @Override
    public ItemBrokerageTechnicistDeduction detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(ItemBrokerageTechnicistDeduction entity) {
        return save(entity);
    }

    @Override
    public Boolean update(ItemBrokerageTechnicistDeduction entity) {
        // updateById writes only non-null fields under the default update strategy.
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    /**
     * 当前登录人奖金池的转入、剩余与已抵扣合计.
     */
    @Override
    public DeductionTechStatVO stat() {
        // No user id is accepted from the caller; LoginContext decides whose pool is summed.
        return baseMapper.stat(LoginContext.getUserId());
    }
}
