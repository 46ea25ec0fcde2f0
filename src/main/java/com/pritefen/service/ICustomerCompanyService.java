/*
 * Declares the service contract for CustomerCompany records on top of MyBatis-Plus IService.
 * Alongside paging and CRUD, it declares an unpaged list filtered by an entity.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.CustomerCompany;

import java.util.List;

public interface ICustomerCompanyService extends IService<CustomerCompany> {

    Page<CustomerCompany> selectPage(Page page, CustomerCompany query);

    CustomerCompany detail(Long id);

    Boolean add(CustomerCompany entity);

    Boolean update(CustomerCompany entity);

    Boolean delete(Long id);

    /**
     * Returns a plain List, not a Page, so no page size caps the result at this contract level.
     */
    List<CustomerCompany> simpleAll(CustomerCompany entity);
}
