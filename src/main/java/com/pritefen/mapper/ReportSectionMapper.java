package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ReportSection;

/**
 * Mapper of report_section.
 */
public interface ReportSectionMapper extends BaseMapper<ReportSection> {
}
