package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.OperationLog;

/**
 * Operation logs.
 */
public interface OperationLogMapper extends BaseMapper<OperationLog> {
}
