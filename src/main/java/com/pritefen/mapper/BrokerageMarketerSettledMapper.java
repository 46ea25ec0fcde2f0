package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.BrokerageMarketerSettled;
import com.pritefen.entity.PaymentCollection;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 已结算回款 Mapper
 */
public interface BrokerageMarketerSettledMapper extends BaseMapper<BrokerageMarketerSettled> {

    /** 项目中尚未结算客户经理提成的回款, 先收的在前. */
    List<PaymentCollection> getNotSettledPayment(@Param("itemId") Long itemId);
}
