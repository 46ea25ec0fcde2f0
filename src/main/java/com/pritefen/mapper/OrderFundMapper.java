package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.OrderFund;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;

/**
 * Mapper of order_fund.
 */
public interface OrderFundMapper extends BaseMapper<OrderFund> {

    /** adds amount to the order fund's real amount (null counts as 0) */
    int updateRealAmount(@Param("orderFundId") Long orderFundId, @Param("amount") BigDecimal amount);
}
