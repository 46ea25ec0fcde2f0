/*
 * MyBatis-Plus mapper for BrokerageMarketerRatio: BaseMapper covers CRUD, and getPage adds a
 * filtered page query.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.BrokerageMarketerRatio;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.MarketerRatioVO;
import org.apache.ibatis.annotations.Param;

/**
 * 客户经理提成系数 Mapper
 */
public interface BrokerageMarketerRatioMapper extends BaseMapper<BrokerageMarketerRatio> {

    /**
     * The filter is the entity itself, bound as vo, while the rows come back as MarketerRatioVO.
     */
    Page<MarketerRatioVO> getPage(Page page, @Param("vo") BrokerageMarketerRatio vo);
}
