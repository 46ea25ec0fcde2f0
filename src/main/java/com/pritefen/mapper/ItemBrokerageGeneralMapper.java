/*
 * Brokerage general rows: BaseMapper covers CRUD, getByItemId finds one row per item, and a paged
 * and an unpaged query return BrokerageGeneralVO.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemBrokerageGeneral;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.BrokerageGeneralVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 项目提成总表 Mapper
 */
public interface ItemBrokerageGeneralMapper extends BaseMapper<ItemBrokerageGeneral> {

    /** 项目的（未删除）提成总表. */
    ItemBrokerageGeneral getByItemId(@Param("itemId") Long itemId);

    /**
     * aheadPage and xList share the vo filter, so they return paged and full results of one query
     * shape.
     */
    Page<BrokerageGeneralVO> aheadPage(Page page, @Param("vo") BrokerageGeneralVO vo);

    List<BrokerageGeneralVO> xList(@Param("vo") BrokerageGeneralVO vo);
}
