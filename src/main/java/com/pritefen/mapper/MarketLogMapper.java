package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.MarketLog;
import com.pritefen.vo.ItemUserLogVO;
import com.pritefen.vo.MarketLogVO;
import org.apache.ibatis.annotations.Param;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

/**
 * Market logs.
 */
public interface MarketLogMapper extends BaseMapper<MarketLog> {

    Page<MarketLogVO> getPage(Page page, @Param("log") MarketLog log);

    /** market logs in the date range of the users, whose content holds the keyword */
    List<ItemUserLogVO> getList(@Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate,
                                @Param("userIds") Set<Long> userIds, @Param("keyword") String keyword);
}
