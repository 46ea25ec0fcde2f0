package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemEvaluate;

/**
 * 项目评价 Mapper
 */
public interface ItemEvaluateMapper extends BaseMapper<ItemEvaluate> {
}
