/*
 * MyBatis-Plus mapper of Visit rows; page and getList take the same filter object and keyword, one
 * paged and one not.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.Visit;
import com.pritefen.vo.VisitVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Customer visits.
 */
public interface VisitMapper extends BaseMapper<Visit> {

    /**
     * MyBatis-Plus paginates this query through the Page argument and returns the page filled with
     * VisitVO rows.
     */
    Page<VisitVO> page(Page page, @Param("visit") VisitVO visit, @Param("keyword") String keyword);

    /**
     * One visit by id as a VisitVO.
     */
    VisitVO detail(@Param("id") Long id);

    /**
     * Uses the same parameter names as page but returns every match unpaged.
     */
    List<VisitVO> getList(@Param("visit") VisitVO visit, @Param("keyword") String keyword);
}
