/*
 * Spring configuration for brokerage: it registers a BrokerageValidator, an advisor that routes
 * matching service calls through the injected BrokerageInterceptor, and two Guava LoadingCaches
 * that read marketer ratios and user base amounts through MyBatis-Plus services. Both caches load
 * lazily on a miss, hold a bounded number of entries and drop each entry one day after it was
 * written, so a changed database row can stay unseen for up to a day.
 */
package com.pritefen.brokerage.config;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.brokerage.interceptor.BrokerageInterceptor;
import com.pritefen.brokerage.validator.BrokerageValidator;
import com.pritefen.entity.BrokerageBaseAmount;
import com.pritefen.entity.BrokerageMarketerRatio;
import com.pritefen.service.IBrokerageBaseAmountService;
import com.pritefen.service.IBrokerageMarketerRatioService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * theme: 这里是员工基本工资，提成比例缓存，提成拦截器.
 *
 */
@Configuration
public class BrokerageConfig {

    /**
     * This matches every method of every class directly in com.pritefen.service.impl, but not its
     * subpackages, so every such call passes through the brokerage interceptor.
     */
    private static final String allServiceImpl = "execution(* com.pritefen.service.impl.*.*(..))";


    @Autowired
    private BrokerageInterceptor brokerageInterceptor;

    /**
     * The cache loaders below call these services only when a key is first requested, by which
     * time injection has finished.
     */
    @Autowired
    private IBrokerageBaseAmountService brokerageBaseAmountService;

    @Autowired
    private IBrokerageMarketerRatioService marketerRatioService;

    @Bean
    public BrokerageValidator brokerageValidator() {
        // Exposed as a bean so it can be autowired, as BrokerageCalculateSupport does.
        return new BrokerageValidator();
    }

    /**
     * 提成拦截器，作用于所有service实现类方法.
     * @return
     */
    @Bean
    public DefaultPointcutAdvisor brokerageAdvisor() {
        //实例化一个advisor
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        //表达式pointcut
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();

        //设置expression表达式
        pointcut.setExpression(allServiceImpl);

        //设置pointcut
        advisor.setPointcut(pointcut);

        //设置advice
        advisor.setAdvice(brokerageInterceptor);

        // Spring applies this advisor to beans whose methods match the pointcut, so the
        // interceptor's advice wraps each matching call.
        return advisor;
    }

    /**
     * 提成分成比例缓存.
     * @return
     */
    @Bean
    @Qualifier("marketerRatioCache")
    public LoadingCache<String,BigDecimal> marketerRatioCache() {
        // Keys are itemCate and itemSource joined by '&', so "3&7" loads the ratio row with
        // category 3 and source 7; at most 50 pairs are held.
        return CacheBuilder.newBuilder().maximumSize(50).expireAfterWrite(1,TimeUnit.DAYS).build(
                new CacheLoader<String, BigDecimal>() {
                    @Override
                    public BigDecimal load(String key) throws Exception {
                        // key格式: itemCate&itemSource
                        String[] ids = key.split("&");
                        // A key without '&' fails at ids[1] and a non-numeric part throws
                        // NumberFormatException; getRatio is also called on whatever getOne
                        // returns, so a pair with no row fails the load too, and each failure
                        // surfaces from the cache lookup.
                        Long itemCate = Long.valueOf(ids[0]);
                        Long itemSource = Long.valueOf(ids[1]);
                        return marketerRatioService.getOne(
                                new LambdaQueryWrapper<BrokerageMarketerRatio>()
                                        .eq(BrokerageMarketerRatio::getItemCate, itemCate)
                                        .eq(BrokerageMarketerRatio::getItemSource, itemSource)).getRatio();
                    }
                }
        );
    }

    /**
     * 员工基本工资缓存.
     * @return
     */
    @Bean
    @Qualifier("baseAmountsCache")
    public LoadingCache<Long,BigDecimal> baseAmountsCache() {
        // Keyed by user id, holding at most 100 users before entries are evicted.
        return CacheBuilder.newBuilder().maximumSize(100).expireAfterWrite(1,TimeUnit.DAYS).build(
                new CacheLoader<Long, BigDecimal>() {
                    @Override
                    public BigDecimal load(Long key) throws Exception {
                        // A user with no base-amount row, or with a null amount, loads null, which
                        // the cache rejects with InvalidCacheLoadException.
                        BrokerageBaseAmount baseAmount = brokerageBaseAmountService.getOne(
                                new LambdaQueryWrapper<BrokerageBaseAmount>().
                                    eq(BrokerageBaseAmount::getUserId, key));
                        return baseAmount == null ? null : baseAmount.getBaseAmount();
                    }
                }
        );
    }

}
