/*
 * Declares the service contract for BrokerageBaseAmount records on top of MyBatis-Plus IService,
 * which already supplies generic CRUD. selectPage takes a BaseAmountVO as filter and pages
 * BaseAmountVO rows rather than entities.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BrokerageBaseAmount;
import com.pritefen.vo.BaseAmountVO;

public interface IBrokerageBaseAmountService extends IService<BrokerageBaseAmount> {

    Page<BaseAmountVO> selectPage(Page page, BaseAmountVO query);

    BrokerageBaseAmount detail(Long id);

    Boolean add(BrokerageBaseAmount entity);

    Boolean update(BrokerageBaseAmount entity);

    Boolean delete(Long id);

    /**
     * Takes no arguments and returns nothing, so callers get no value back from it.
     */
    void cacheBaseAmount();
}
