/*
 * Copies marketer ratios from the table into the injected marketerRatioCache under a composite
 * string key. The CRUD methods write only the table, so a change reaches the cache only when
 * cacheMarketerRatio runs again.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.BrokerageMarketerRatio;
import com.pritefen.mapper.BrokerageMarketerRatioMapper;
import com.pritefen.service.IBrokerageMarketerRatioService;
import com.pritefen.vo.MarketerRatioVO;
import com.google.common.cache.LoadingCache;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 客户经理提成系数 服务实现类; cacheMarketerRatio 把全部系数放入 marketerRatioCache（键 itemCate&amp;itemSource）.
 */
@Service
public class BrokerageMarketerRatioServiceImpl extends ServiceImpl<BrokerageMarketerRatioMapper, BrokerageMarketerRatio>
        implements IBrokerageMarketerRatioService {

    /**
     * Keyed by item category and item source joined with an ampersand; this class only puts
     * entries and never removes them.
     */
    @Autowired
    private LoadingCache<String, BigDecimal> marketerRatioCache;

    @Override
    public Page<MarketerRatioVO> selectPage(Page page, BrokerageMarketerRatio query) {
        // The paged query returns MarketerRatioVO rows while its filter is the entity.
        return baseMapper.getPage(page, query);
    }

    @Override
    public BrokerageMarketerRatio detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(BrokerageMarketerRatio entity) {
        return save(entity);
    }

    @Override
    public Boolean update(BrokerageMarketerRatio entity) {
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public void cacheMarketerRatio() {
        // Reloads every row; a later row with the same key overwrites an earlier one.
        list().forEach(this::cache);
    }

    private void cache(BrokerageMarketerRatio ratio) {
        // Null ratios are skipped because the Guava cache rejects null values.
        if (ratio != null && ratio.getRatio() != null) {
            marketerRatioCache.put(key(ratio), ratio.getRatio());
        }
    }

    private String key(BrokerageMarketerRatio ratio) {
        // String concatenation turns a null part into the text null, so a row with category A and
        // no source is stored under A&null.
        return ratio.getItemCate() + "&" + ratio.getItemSource();
    }
}
