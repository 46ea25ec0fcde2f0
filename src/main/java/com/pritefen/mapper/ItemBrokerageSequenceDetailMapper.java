/*
 * MyBatis-Plus mapper for brokerage sequence detail rows: BaseMapper covers CRUD, and paged and
 * unpaged queries return BrokerageSequenceDetailVO.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemBrokerageSequenceDetail;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.BrokerageSequenceDetailVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 提成队列明细 Mapper
 */
public interface ItemBrokerageSequenceDetailMapper extends BaseMapper<ItemBrokerageSequenceDetail> {

    /**
     * xPage and xList take the same vo filter, one paged and one returning every match.
     */
    Page<BrokerageSequenceDetailVO> xPage(Page page, @Param("vo") BrokerageSequenceDetailVO vo);

    List<BrokerageSequenceDetailVO> xList(@Param("vo") BrokerageSequenceDetailVO vo);
}
