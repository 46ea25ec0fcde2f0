package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.DictType;

/**
 * Dictionary types.
 */
public interface DictTypeMapper extends BaseMapper<DictType> {
}
