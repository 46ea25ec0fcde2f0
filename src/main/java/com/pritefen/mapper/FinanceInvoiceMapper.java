/*
 * MyBatis-Plus mapper for FinanceInvoice with CRUD from BaseMapper plus one page query.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.FinanceInvoice;
import org.apache.ibatis.annotations.Param;

/**
 * Mapper of finance_invoice.
 */
public interface FinanceInvoiceMapper extends BaseMapper<FinanceInvoice> {

    /**
     * query carries field filters and keyword is a separate search term; rows come back as the
     * entity itself.
     */
    Page<FinanceInvoice> getPage(Page page, @Param("query") FinanceInvoice query, @Param("keyword") String keyword);
}
