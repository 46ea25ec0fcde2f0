/*
 * Production queries over MyBatis-Plus CRUD: most take a query object bound as query, page queries
 * add a Page and usually a keyword, and one update marks a batch of ids as archived.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.MajorProduction;
import com.pritefen.vo.MajorOrderVO;
import com.pritefen.vo.MajorProductionSaveDoneVO;
import com.pritefen.vo.MajorProductionVO;
import com.pritefen.vo.TaskTodoVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Mapper of major_production: product lists, warehouse, orders, archive to-do and done pages.
 */
public interface MajorProductionMapper extends BaseMapper<MajorProduction> {

    /**
     * Filter is the entity itself; results are unpaged entity rows.
     */
    List<MajorProduction> getList(@Param("query") MajorProduction query);

    Page<MajorProductionVO> getHouse(Page page, @Param("query") MajorProductionVO query, @Param("keyword") String keyword);

    Page<MajorOrderVO> myOrder(Page page, @Param("query") MajorOrderVO query, @Param("keyword") String keyword);

    /**
     * Unlike myOrder, it takes no keyword, only the query filter.
     */
    Page<MajorOrderVO> waitingClaim(Page page, @Param("query") MajorOrderVO query);

    /** products of a major order with their production fund id and real amount */
    List<MajorProduction> getMajorProductionAboutFundId(@Param("majorId") Long majorId);

    Page<TaskTodoVO> todoSaveFilePage(Page page, @Param("query") TaskTodoVO query, @Param("keyword") String keyword);

    /**
     * Returns the number of rows MyBatis reports as updated for the given ids.
     */
    int updateSaveFileInfo(@Param("ids") List<Long> ids);

    /**
     * Page of archived products, filtered by the query object and a separate keyword.
     */
    Page<MajorProductionSaveDoneVO> saveDonePage(Page page, @Param("query") MajorProductionSaveDoneVO query, @Param("keyword") String keyword);
}
