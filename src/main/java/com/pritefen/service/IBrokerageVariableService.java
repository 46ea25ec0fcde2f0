package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.PaymentDetailDTO;
import com.pritefen.entity.BrokerageVariable;

import java.util.List;

/**
 * Service for BrokerageVariable rows on top of MyBatis-Plus IService.
 */
public interface IBrokerageVariableService extends IService<BrokerageVariable> {

    Page<BrokerageVariable> selectPage(Page page, BrokerageVariable query);

    BrokerageVariable detail(Long id);

    Boolean add(BrokerageVariable entity);

    Boolean update(BrokerageVariable entity);

    Boolean delete(Long id);

    /**
     * Needs both the item id and the user id.
     */
    List<PaymentDetailDTO> getPaymentDetailListByItemId(Long itemId, Long userId);

    /**
     * Takes a user id and a brokerage general id and returns a list of entities, not a page.
     */
    List<BrokerageVariable> getCompensationBrokerage(Long userId, Long generalId);
}
