/*
 * Declares the FinanceInvoice service on MyBatis-Plus IService, with paging filtered by an entity
 * plus a handler name, CRUD, a list keyed by order fund id, and a cancellation by id.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.FinanceInvoice;

import java.util.List;

public interface IFinanceInvoiceService extends IService<FinanceInvoice> {

    /**
     * handleName is a String filter passed alongside the entity query.
     */
    Page<FinanceInvoice> selectPage(Page page, FinanceInvoice query, String handleName);

    FinanceInvoice detail(Long id);

    Boolean add(FinanceInvoice entity);

    Boolean update(FinanceInvoice entity);

    Boolean delete(Long id);

    List<FinanceInvoice> getList(Long orderFundId);

    /**
     * A separate Boolean operation from delete, although both take only the id.
     */
    Boolean cancellation(Long id);
}
