/*
 * MyBatis-Plus mapper for BrokerageBaseAmount: BaseMapper supplies the standard CRUD, and getPage
 * adds one filtered page query returning BaseAmountVO rows.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.BrokerageBaseAmount;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.BaseAmountVO;
import org.apache.ibatis.annotations.Param;

/**
 * 提成基数 Mapper
 */
public interface BrokerageBaseAmountMapper extends BaseMapper<BrokerageBaseAmount> {

    Page<BaseAmountVO> getPage(Page page, @Param("vo") BaseAmountVO vo);
}
