/*
 * Brokerage detail rows: BaseMapper covers CRUD, one query fetches marketer details for a batch of
 * general ids, and a paged and an unpaged query return BrokerageDetailVO.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemBrokerageDetail;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.BrokerageDetailVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 项目提成明细 Mapper
 */
public interface ItemBrokerageDetailMapper extends BaseMapper<ItemBrokerageDetail> {

    /** 这些总表的客户经理个人提成明细. */
    List<ItemBrokerageDetail> getDetailForMarketer(@Param("generalIds") List<Long> generalIds);

    /**
     * getPage and xList take the same vo filter, giving paged and full results of one query shape.
     */
    Page<BrokerageDetailVO> getPage(Page page, @Param("vo") BrokerageDetailVO vo);

    List<BrokerageDetailVO> xList(@Param("vo") BrokerageDetailVO vo);
}
