/*
 * Once a day, collects items that are completed but not yet evaluated and asks the message service
 * to send evaluation reminders for them. The work is submitted to AsyncManager with a business
 * lock strategy and its own business key; validBefore reports whether the list has entries, and
 * doCustom sends the reminders.
 */
package com.pritefen.message.schedule;

import com.pritefen.configuration.AsyncManager;
import com.pritefen.service.IItemService;
import com.pritefen.service.IMessageService;
import com.pritefen.vo.ItemVO;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ItemStatusSchedule {
    private static final Logger log = LoggerFactory.getLogger(ItemStatusSchedule.class);

    @Autowired
    private IItemService itemService;
    @Autowired
    private IMessageService messageService;

    /**
     * Spring cron fields start with seconds, so this fires at 01:00:00 daily.
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void sendMessage2Manager() {
        AsyncManager.me().execute(new AsyncManager.BizHandler() {
            // This is a field initializer, so the query runs when the handler object is built,
            // before execute is called.
            List<ItemVO> completedNotEvaluateItem = itemService.getCompletedNotEvaluateItem();

            @Override
            public Boolean validBefore() {
                return CollectionUtils.isNotEmpty(completedNotEvaluateItem);
            }

            @Override
            public Object doCustom() {
                messageService.packagingEvaluateRemind(completedNotEvaluateItem);
                return null;
            }
        }, AsyncManager.AsyncLockStrategy.LOCK_BIZ, AsyncManager.AsyncBiz.PACKAGING_EVALUATE_REMAIN);
    }

}
