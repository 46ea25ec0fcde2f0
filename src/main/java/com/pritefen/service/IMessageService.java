/*
 * Declares message operations: building messages from a reply, user ids or items, listing them and
 * marking them read.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BusinessReply;
import com.pritefen.entity.Message;
import com.pritefen.vo.ItemVO;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * 消息 服务类
 * </p>
 */
public interface IMessageService extends IService<Message> {

    Boolean packagingBusinessMessage(BusinessReply businessReply);

    Boolean packagingSettleMessage(Set<Long> userIds);

    List<Message> messageRedPoint();

    Boolean updateRead(Long id);

    /**
     * Unlike the other builders, which return Boolean, it returns void.
     */
    void packagingEvaluateRemind(List<ItemVO> items);

    Boolean allRead();

}
