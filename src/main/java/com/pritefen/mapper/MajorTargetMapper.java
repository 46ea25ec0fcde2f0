package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.MajorTarget;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * MajorTarget mapper.
 */
public interface MajorTargetMapper extends BaseMapper<MajorTarget> {

    /**
     * Distinct report numbers taken for the order's targets.
     */
    List<String> getSubReportNo(@Param("majorId") Long majorId);

    int cleanSubReportNo(@Param("majorId") Long majorId);
}
