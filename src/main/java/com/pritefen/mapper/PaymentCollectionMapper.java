package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.PaymentCollection;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * 项目回款 Mapper
 */
public interface PaymentCollectionMapper extends BaseMapper<PaymentCollection> {

    /** 按id取回款, 不论是否已删除. */
    PaymentCollection getDeleted(@Param("id") Long id);

    /** 负责人在这些员工中的项目自 start（含）至 end（不含）的回款合计. */
    BigDecimal sumPayment(@Param("userIds") Collection<Long> userIds, @Param("start") Date start, @Param("end") Date end);
}
