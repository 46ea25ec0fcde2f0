/*
 * Declares the FinanceClaim service on MyBatis-Plus IService. Besides paging and CRUD, it lists
 * claim VOs for a real fund id and totals a claim amount as BigDecimal for a production fund id.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.FinanceClaim;
import com.pritefen.vo.FinanceClaimVO;

import java.math.BigDecimal;
import java.util.List;

public interface IFinanceClaimService extends IService<FinanceClaim> {

    Page<FinanceClaim> selectPage(Page page, FinanceClaim query);

    FinanceClaim detail(Long id);

    Boolean add(FinanceClaim entity);

    Boolean update(FinanceClaim entity);

    Boolean delete(Long id);

    /**
     * Keyed by realFundId and returns FinanceClaimVO rows, unlike selectPage, which returns
     * entities.
     */
    List<FinanceClaimVO> getList(Long realFundId);

    /**
     * Keyed by a different id, productionFundId, and returns a BigDecimal total instead of rows.
     */
    BigDecimal getTotalClaimAmountByProductionFundId(Long productionFundId);
}
