/*
 * Declares the service contract for CustomerLinkman records, extending MyBatis-Plus IService with
 * paging by entity filter, lookup by id, and Boolean-returning add, update and delete.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.CustomerLinkman;

public interface ICustomerLinkmanService extends IService<CustomerLinkman> {

    Page<CustomerLinkman> selectPage(Page page, CustomerLinkman query);

    CustomerLinkman detail(Long id);

    Boolean add(CustomerLinkman entity);

    Boolean update(CustomerLinkman entity);

    Boolean delete(Long id);
}
