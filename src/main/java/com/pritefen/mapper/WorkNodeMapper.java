package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.WorkNode;

/**
 * WorkNode mapper.
 */
public interface WorkNodeMapper extends BaseMapper<WorkNode> {
}
