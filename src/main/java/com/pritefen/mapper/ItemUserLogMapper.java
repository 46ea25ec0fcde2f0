/*
 * Work log queries over MyBatis-Plus CRUD: a page query, a detail lookup, per-user and
 * per-department log lists over a date range, this month's logs and a summary statistic.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.ItemUserLog;
import com.pritefen.vo.ItemUserLogVO;
import com.pritefen.vo.LogStatVO;
import org.apache.ibatis.annotations.Param;

import java.time.LocalDate;
import java.util.List;

/**
 * Work logs.
 */
public interface ItemUserLogMapper extends BaseMapper<ItemUserLog> {

    /**
     * userId is passed apart from the log filter under its own parameter name.
     */
    Page<ItemUserLogVO> page(Page page, @Param("log") ItemUserLogVO log, @Param("userId") Long userId);

    ItemUserLogVO detail(@Param("id") Long id);

    /**
     * Takes the same itemId and date-range parameters as logListByDepartmentId; the two differ
     * only in selecting by user or by department.
     */
    List<ItemUserLogVO> logListByUserId(@Param("userId") Long userId, @Param("itemId") Long itemId,
                                        @Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate);

    /** logs of the users holding a post in the department */
    List<ItemUserLogVO> logListByDepartmentId(@Param("departmentId") Long departmentId, @Param("itemId") Long itemId,
                                              @Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate);

    /** this month's logs, by date */
    List<ItemUserLogVO> getLogs();

    /**
     * Takes no parameters and returns one LogStatVO.
     */
    LogStatVO logStat();
}
