/*
 * Fills the injected baseAmountsCache from the stored base amounts, once after startup through
 * ApplicationRunner and again on a monthly schedule. The CRUD methods write only the table, so a
 * base amount that is added or changed reaches the cache only at the next cacheBaseAmount run.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.BrokerageBaseAmount;
import com.pritefen.mapper.BrokerageBaseAmountMapper;
import com.pritefen.service.IBrokerageBaseAmountService;
import com.pritefen.vo.BaseAmountVO;
import com.google.common.cache.LoadingCache;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 技术人员提成基数 服务实现类. 启动时及每月结算前把基数放入 baseAmountsCache,
 * 每月技术人员默认预提只处理缓存中的人员.
 */
@Service
public class BrokerageBaseAmountServiceImpl extends ServiceImpl<BrokerageBaseAmountMapper, BrokerageBaseAmount>
        implements IBrokerageBaseAmountService, ApplicationRunner {

    /**
     * Keyed by user id, with the base amount as value; this class only puts entries and never
     * removes them, so a deleted row's entry stays until the cache drops it itself.
     */
    @Autowired
    private LoadingCache<Long, BigDecimal> baseAmountsCache;

    @Override
    public void run(ApplicationArguments args) {
        // Runs once after the Spring context starts, which fills the cache before any scheduled
        // settlement.
        cacheBaseAmount();
    }

    @Override
    public Page<BaseAmountVO> selectPage(Page page, BaseAmountVO query) {
        // Delegates to the mapper's custom paged query, which returns BaseAmountVO rows rather
        // than entities.
        return baseMapper.getPage(page, query);
    }

    @Override
    public BrokerageBaseAmount detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(BrokerageBaseAmount entity) {
        return save(entity);
    }

    @Override
    public Boolean update(BrokerageBaseAmount entity) {
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    /**
     * 缓存项写入一天后过期, 故每月结算（23日23:59:59）前再载入一次.
     */
    @Override
    @Scheduled(cron = "0 50 23 23 * ?")
    public void cacheBaseAmount() {
        // Cron fields are second 0, minute 50, hour 23 and day 23 of every month. Every row is
        // loaded and put again, overwriting existing keys; if two rows share a user id, the one
        // listed last wins.
        list().forEach(this::cache);
    }

    private void cache(BrokerageBaseAmount baseAmount) {
        // Rows without a user id or an amount are skipped, because a Guava cache rejects null keys
        // and values with a NullPointerException.
        if (baseAmount != null && baseAmount.getUserId() != null && baseAmount.getBaseAmount() != null) {
            baseAmountsCache.put(baseAmount.getUserId(), baseAmount.getBaseAmount());
        }
    }
}
