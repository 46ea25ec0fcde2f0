/*
 * Declares the ItemBrokerageDetail service on MyBatis-Plus IService. Paging and xList both take a
 * BrokerageDetailVO filter and return BrokerageDetailVO rows, paged and unpaged respectively,
 * while CRUD uses the entity and detail creation is driven by an ItemDTO.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.vo.BrokerageDetailVO;

import java.util.List;

public interface IItemBrokerageDetailService extends IService<ItemBrokerageDetail> {

    Page<BrokerageDetailVO> selectPage(Page page, BrokerageDetailVO query);

    ItemBrokerageDetail detail(Long id);

    Boolean add(ItemBrokerageDetail entity);

    Boolean update(ItemBrokerageDetail entity);

    Boolean delete(Long id);

    /**
     * Input is an ItemDTO, not an ItemBrokerageDetail, and the outcome is a Boolean.
     */
    Boolean crateBrokerageDetail(ItemDTO dto);

    /**
     * Same VO type as selectPage for both filter and rows, but with no Page argument the result is
     * unpaged.
     */
    List<BrokerageDetailVO> xList(BrokerageDetailVO brokerageDetail);
}
