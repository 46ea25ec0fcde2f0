package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.GisVisited;

/**
 * GIS visit records.
 */
public interface GisVisitedMapper extends BaseMapper<GisVisited> {
}
