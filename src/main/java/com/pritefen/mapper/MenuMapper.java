package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.Menu;

/**
 * Menus.
 */
public interface MenuMapper extends BaseMapper<Menu> {
}
