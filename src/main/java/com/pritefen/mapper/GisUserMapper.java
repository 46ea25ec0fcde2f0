package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.GisUser;

/**
 * GIS accounts.
 */
public interface GisUserMapper extends BaseMapper<GisUser> {
}
