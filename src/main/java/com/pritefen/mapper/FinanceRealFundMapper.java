package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.FinanceRealFund;
import com.pritefen.vo.FinanceRealFundVO;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;

/**
 * Mapper of finance_real_fund.
 */
public interface FinanceRealFundMapper extends BaseMapper<FinanceRealFund> {

    Page<FinanceRealFundVO> getPage(Page page, @Param("query") FinanceRealFund query, @Param("keyword") String keyword);

    /** amount minus its non-deleted claims; null when the fund does not exist */
    BigDecimal getNotClaimAmount(@Param("realFundId") Long realFundId);

    /** locks the fund's row until the transaction ends; claims on it are checked one after another */
    Long lockById(@Param("id") Long id);
}
