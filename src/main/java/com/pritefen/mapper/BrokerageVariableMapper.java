package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.BrokerageVariable;
import com.pritefen.dto.PaymentDetailDTO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 领导回款提成变量 Mapper
 */
public interface BrokerageVariableMapper extends BaseMapper<BrokerageVariable> {

    /** 项目中尚未为该领导计算团队提成的回款. */
    List<PaymentDetailDTO> getPaymentDetailListByItemId(@Param("itemId") Long itemId, @Param("userId") Long userId);

    /** 该领导在该总表项目上仍有待补偿金额的提成变量. */
    List<BrokerageVariable> getCompensationBrokerage(@Param("userId") Long userId, @Param("generalId") Long generalId);
}
