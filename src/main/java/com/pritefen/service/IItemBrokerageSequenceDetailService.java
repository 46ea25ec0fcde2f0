/*
 * Declares the ItemBrokerageSequenceDetail service on MyBatis-Plus IService. Paging and xList
 * share the BrokerageSequenceDetailVO type for filter and rows, while detail, add, update and
 * delete work on the entity.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemBrokerageSequenceDetail;
import com.pritefen.vo.BrokerageSequenceDetailVO;

import java.util.List;

public interface IItemBrokerageSequenceDetailService extends IService<ItemBrokerageSequenceDetail> {

    Page<BrokerageSequenceDetailVO> selectPage(Page page, BrokerageSequenceDetailVO query);

    ItemBrokerageSequenceDetail detail(Long id);

    Boolean add(ItemBrokerageSequenceDetail entity);

    Boolean update(ItemBrokerageSequenceDetail entity);

    Boolean delete(Long id);

    /**
     * Same filter and row type as selectPage, but without a Page argument, so the result is
     * unpaged.
     */
    List<BrokerageSequenceDetailVO> xList(BrokerageSequenceDetailVO query);
}
