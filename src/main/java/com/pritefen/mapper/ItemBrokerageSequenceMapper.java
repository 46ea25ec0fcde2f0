/*
 * Brokerage sequences: BaseMapper covers CRUD, a paged and an unpaged query return
 * BrokerageSequenceVO, and deduction reports default sequences with amounts already deducted.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemBrokerageSequence;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.BrokerageSequenceVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 提成队列 Mapper
 */
public interface ItemBrokerageSequenceMapper extends BaseMapper<ItemBrokerageSequence> {

    /**
     * getPage and xList share the vo filter and result type, differing only in paging.
     */
    Page<BrokerageSequenceVO> getPage(Page page, @Param("vo") BrokerageSequenceVO vo);

    List<BrokerageSequenceVO> xList(@Param("vo") BrokerageSequenceVO vo);

    /** 默认预提队列及其已抵扣金额. */
    List<BrokerageSequenceVO> deduction(@Param("vo") BrokerageSequenceVO vo);
}
