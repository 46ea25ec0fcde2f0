/*
 * Customer queries on top of MyBatis-Plus CRUD: a paged list and a full list share one filter
 * shape, and detail loads a single customer as a CustomerDTO.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.dto.CustomerDTO;
import com.pritefen.entity.Customer;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Customers.
 */
public interface CustomerMapper extends BaseMapper<Customer> {

    /**
     * getPage and getList take the same dto and manageSearch parameters, so a caller can switch
     * between paged and unpaged results without changing the filter.
     */
    Page<CustomerDTO> getPage(Page page, @Param("dto") CustomerDTO dto, @Param("manageSearch") String manageSearch);

    List<CustomerDTO> getList(@Param("dto") CustomerDTO dto, @Param("manageSearch") String manageSearch);

    CustomerDTO detail(@Param("id") Long id);
}
