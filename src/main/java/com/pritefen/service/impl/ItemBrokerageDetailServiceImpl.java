/*
 * Serves project brokerage detail records. Paging and listing go through custom mapper queries
 * that return BrokerageDetailVO view objects, while fetching, saving, updating and deleting a
 * single entity use the MyBatis-Plus base service. crateBrokerageDetail looks up the calculator
 * registered for LAND_MARKETER_RULE in BrokerageCalculateSupport.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.brokerage.BrokerageCalculateSupport;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.mapper.ItemBrokerageDetailMapper;
import com.pritefen.service.IItemBrokerageDetailService;
import com.pritefen.vo.BrokerageDetailVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 项目佣金明细表 服务实现类
 * </p>
 *
 */
@Service
public class ItemBrokerageDetailServiceImpl extends ServiceImpl<ItemBrokerageDetailMapper, ItemBrokerageDetail> implements IItemBrokerageDetailService {

    /**
     * Supplies the brokerage calculators, looked up by rule.
     */
    @Autowired
    private BrokerageCalculateSupport brokerageCalculateSupport;

    /**
     * Used for the VO queries that the base service does not offer.
     */
    @Autowired
    private ItemBrokerageDetailMapper itemBrokerageDetailMapper;

    @Override
    public Page<BrokerageDetailVO> selectPage(Page page, BrokerageDetailVO brokerageDetailVO) {
        // Filtering and paging rules live in the mapper's getPage query; the VO passed in carries
        // the conditions.
        return itemBrokerageDetailMapper.getPage(page, brokerageDetailVO);
    }

    @Override
    public ItemBrokerageDetail detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(ItemBrokerageDetail itemBrokerageDetail) {
        return save(itemBrokerageDetail);
    }

    @Override
    public Boolean update(ItemBrokerageDetail itemBrokerageDetail) {
        return updateById(itemBrokerageDetail);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public Boolean crateBrokerageDetail(ItemDTO itemDTO) {
        // 获取佣金计算器
        brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_MARKETER_RULE);
        return null;
    }

    @Override
    public List<BrokerageDetailVO> xList(BrokerageDetailVO itemBrokerageDetailVO) {
        // Same conditions as selectPage but with no paging, so all matching rows come back at
        // once.
        return itemBrokerageDetailMapper.xList(itemBrokerageDetailVO);
    }


}
