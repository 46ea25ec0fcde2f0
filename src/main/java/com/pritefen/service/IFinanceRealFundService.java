/*
 * Declares the FinanceRealFund service on MyBatis-Plus IService. Paging takes an entity filter
 * plus a handler name and returns FinanceRealFundVO rows, and the usual id-based detail, add,
 * update and delete sit beside a BigDecimal amount lookup.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.FinanceRealFund;
import com.pritefen.vo.FinanceRealFundVO;

import java.math.BigDecimal;

public interface IFinanceRealFundService extends IService<FinanceRealFund> {

    /**
     * The filter is the entity, but the rows come back as FinanceRealFundVO; handleName is an
     * extra String filter.
     */
    Page<FinanceRealFundVO> selectPage(Page page, FinanceRealFund query, String handleName);

    FinanceRealFund detail(Long id);

    Boolean add(FinanceRealFund entity);

    Boolean update(FinanceRealFund entity);

    Boolean delete(Long id);

    /**
     * Keyed by a real fund id, and returns a BigDecimal.
     */
    BigDecimal getNotClaimAmount(Long realFundId);
}
