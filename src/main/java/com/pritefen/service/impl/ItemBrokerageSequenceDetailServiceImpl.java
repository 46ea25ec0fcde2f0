/*
 * Serves channel brokerage detail records. Paging and listing use the mapper's xPage and xList
 * queries, which return BrokerageSequenceDetailVO view objects, while fetching, saving, updating
 * and deleting a single entity go through the MyBatis-Plus base service.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.ItemBrokerageSequenceDetail;
import com.pritefen.mapper.ItemBrokerageSequenceDetailMapper;
import com.pritefen.service.IItemBrokerageSequenceDetailService;
import com.pritefen.vo.BrokerageSequenceDetailVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 通道佣金明细表 服务实现类
 * </p>
 *
 */
@Service
public class ItemBrokerageSequenceDetailServiceImpl extends ServiceImpl<ItemBrokerageSequenceDetailMapper, ItemBrokerageSequenceDetail> implements IItemBrokerageSequenceDetailService {
    /**
     * Gives access to the custom VO queries next to the inherited baseMapper.
     */
    @Autowired
    private ItemBrokerageSequenceDetailMapper sequenceDetailMapper;

    @Override
    public Page<BrokerageSequenceDetailVO> selectPage(Page page, BrokerageSequenceDetailVO brokerageSequenceDetailVO) {
        // The VO passed in holds the filter conditions, which the mapper's xPage query applies
        // along with the paging.
        return sequenceDetailMapper.xPage(page, brokerageSequenceDetailVO);
    }

    @Override
    public ItemBrokerageSequenceDetail detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(ItemBrokerageSequenceDetail itemBrokerageSequenceDetail) {
        // Inserts the entity as given; MyBatis-Plus fills the id according to the entity's id
        // settings.
        return save(itemBrokerageSequenceDetail);
    }

    @Override
    public Boolean update(ItemBrokerageSequenceDetail itemBrokerageSequenceDetail) {
        return updateById(itemBrokerageSequenceDetail);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public List<BrokerageSequenceDetailVO> xList(BrokerageSequenceDetailVO brokerageSequenceDetailVO) {
        // Unpaged form of selectPage, returning every row the xList query matches.
        return sequenceDetailMapper.xList(brokerageSequenceDetailVO);
    }
}
