/*
 * Manages item evaluation (score) records. Before adding or updating an evaluation, it asks
 * IItemService for the item's state, which is derived from its stage dates. The write is rejected
 * with ITEM_EVALUATE_ERROR unless that state is COMPLETED. Both writes are annotated @DoBrokerage
 * SETTLE under LAND_OTHER_RULE. Reads are by id, by example entity or by item id.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.brokerage.annotation.DoBrokerage;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.entity.ItemEvaluate;
import com.pritefen.enums.ItemStateEnum;
import com.pritefen.enums.OperationTypeEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.ItemEvaluateMapper;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.service.IItemEvaluateService;
import com.pritefen.service.IItemService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目评分表 服务实现类
 */
@Service
public class ItemEvaluateServiceImpl extends ServiceImpl<ItemEvaluateMapper, ItemEvaluate> implements IItemEvaluateService {

    /**
     * Used only to derive the item state that gates add and update.
     */
    @Autowired
    private IItemService iItemService;

    @Autowired
    private IItemBrokerageGeneralService iItemBrokerageGeneralService;

    /**
     * 查询分页数据
     *
     * @param page         分页对象
     * @param itemEvaluate 查询实体
     * @return Page<ItemEvaluate>
     */
    @Override
    public Page<ItemEvaluate> selectPage(Page page, ItemEvaluate itemEvaluate) {
        // A QueryWrapper built from the entity turns its non-null fields into equality conditions,
        // so an entity with every field null pages through all rows.
        return this.page(page, new QueryWrapper<>(itemEvaluate));
    }

    /**
     * 根据ID获取项目评分表详情
     *
     * @param id
     * @return
     */
    @Override
    public ItemEvaluate detail(Long id) {
        return this.getById(id);
    }

    /**
     * 项目评分表新增
     *
     * @param itemEvaluate
     * @return
     */
    @Override
    @Transactional
    @DoBrokerage(operation = OperationTypeEnum.SETTLE, rule = BrokerageRule.LAND_OTHER_RULE)
    public Boolean add(ItemEvaluate itemEvaluate) {
        // The state compares today's date with the item's stage range. An item whose last stage
        // ends today still counts as in progress, so it cannot be evaluated until the next day.
        String itemState = iItemService.getItemState(itemEvaluate.getItemId());
        if (!ItemStateEnum.COMPLETED.getName().equals(itemState)) {
            ErrorCode.throwBusinessException(ErrorCode.ITEM_EVALUATE_ERROR);
        }
        return this.save(itemEvaluate);
    }

    /**
     * 项目评分表更新(结算)
     *
     * @param itemEvaluate
     * @return
     */
    @Override
    @DoBrokerage(operation = OperationTypeEnum.SETTLE, rule = BrokerageRule.LAND_OTHER_RULE)
    public Boolean update(ItemEvaluate itemEvaluate) {
        // Same COMPLETED check as add, run before updateById so that the record of an unfinished
        // item is left unchanged.
        String itemState = iItemService.getItemState(itemEvaluate.getItemId());
        if (!ItemStateEnum.COMPLETED.getName().equals(itemState)) {
            ErrorCode.throwBusinessException(ErrorCode.ITEM_EVALUATE_ERROR);
        }
        return this.updateById(itemEvaluate);
    }

    /**
     * 项目评分表删除
     *
     * @param id
     * @return
     */
    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    /**
     * 根据项目id获取评价详情
     * @param itemId
     * @return
     */
    @Override
    public ItemEvaluate detailByItemId(Long itemId) {
        // Looks up the evaluation whose itemId matches and returns null when the item has none.
        return this.getOne(new LambdaQueryWrapper<ItemEvaluate>().eq(ItemEvaluate::getItemId, itemId));
    }
}
