/*
 * Service contract over GlobalConfig rows: paged and single-record CRUD, plus lookups of a setting
 * by a key and a field that return text, a number or the whole row.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.GlobalConfig;

import java.math.BigDecimal;

/**
 * Global settings by key and field.
 */
public interface IGlobalConfigService extends IService<GlobalConfig> {

    Page<GlobalConfig> selectPage(Page page, GlobalConfig globalConfig);

    GlobalConfig detail(Long id);

    Boolean add(GlobalConfig globalConfig);

    Boolean update(GlobalConfig globalConfig);

    Boolean delete(Long id);

    /**
     * Setting value as stored text for the key and field pair.
     */
    String getValue(String key, String field);

    /**
     * The same key and field lookup, read as a BigDecimal.
     */
    BigDecimal getMathValue(String key, String field);

    /**
     * Numeric lookup by field alone, with no key.
     */
    BigDecimal getValueByFiled(String field);

    GlobalConfig getGlobalConfig(String key, String field);
}
