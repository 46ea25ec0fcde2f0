/*
 * Claims against finance funds: BaseMapper handles CRUD, one query lists the claims under a real
 * fund, and another totals the claims of a production fund.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.FinanceClaim;
import com.pritefen.vo.FinanceClaimVO;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;
import java.util.List;

/**
 * Mapper of finance_claim.
 */
public interface FinanceClaimMapper extends BaseMapper<FinanceClaim> {

    List<FinanceClaimVO> getList(@Param("realFundId") Long realFundId);

    BigDecimal getTotalClaimAmountByProductionFundId(@Param("productionFundId") Long productionFundId);
}
