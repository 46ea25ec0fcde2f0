/*
 * Runs monthly brokerage settlement on a cron of 23:59:59 on the 23rd, submitting the work to
 * AsyncManager under the LOCK_BIZ strategy and the BROKERAGE_SETTLE business. validBefore reports
 * FALSE when a non-deleted ItemBrokerageSequence already carries this month's salary label.
 * doCustom settles marketers, then runs the non-marketer advance settlement, and messages every
 * user either step returned.
 */
package com.pritefen.brokerage.config;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.common.BaseEntity;
import com.pritefen.configuration.AsyncManager;
import com.pritefen.entity.ItemBrokerageSequence;
import com.pritefen.service.IItemBrokerageSequenceService;
import com.pritefen.service.IMessageService;
import com.pritefen.utils.DateUtils;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class BrokerageSettleSchedule {


    private static final Logger log = LoggerFactory.getLogger(BrokerageSettleSchedule.class);

    
    @Autowired
    private IItemBrokerageSequenceService itemBrokerageSequenceService;

    @Autowired
    private IMessageService messageService;

    /** 每月23日23:59:59 执行一次.*/
    @Scheduled(cron = "59 59 23 23 * ?")
    public void doBrokerageSettle() {
        AsyncManager.me().execute(new AsyncManager.BizHandler() {
            @Override
            public Boolean validBefore() {
                Date now = new Date();
                int year = DateUtils.getYear(now);
                int month = DateUtils.getMonth(now);
                // The label joins the year and month numbers without padding, so a month value of
                // 3 gives a label ending in "-3]薪资".
                String embody = "[year-month]薪资".replace("year-month", year+"-"+month);
                int count = itemBrokerageSequenceService.count(new LambdaQueryWrapper<ItemBrokerageSequence>()
                        .eq(ItemBrokerageSequence::getEmbody, embody)
                        .eq(BaseEntity::getDeleted,Boolean.FALSE)
                );
                // Any matching row, however many, marks the month as already settled.
                if(count != 0){
                    log.info(embody + "提成已被结算,无需重复结算.");
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            @Override
            public Object doCustom() {
                log.info("市场人员结算程序开始执行...");
                Set<Long> marketers = itemBrokerageSequenceService.doAbleItemBrokerageSettle();
                log.info("市场人员结算程序执行完成");
                log.info("技术人员默认预提结算程序开始执行...");
                Set<Long> techs = itemBrokerageSequenceService.doNonMarketerAheadSettle();
                log.info("技术人员默认预提结算程序开始执行完成");
                // A set merges the two results, so a user returned by both steps gets one entry in
                // the messaging call.
                Set<Long> userIds = Sets.newHashSet();
                userIds.addAll(marketers);
                userIds.addAll(techs);
                messageService.packagingSettleMessage(userIds);
                // Nothing is returned to AsyncManager.
                return null;
            }
        }, AsyncManager.AsyncLockStrategy.LOCK_BIZ, AsyncManager.AsyncBiz.BROKERAGE_SETTLE);
    }
}
