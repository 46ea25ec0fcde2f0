/*
 * Builds notification messages for business replies, monthly settlement and evaluation reminders,
 * and manages their read state for the logged-in user. The packaging methods fill message objects
 * with a title, text, receiver, type and sometimes JSON params, then hand them to the business or
 * system message handler, which does the sending. The read-state methods query and update Message
 * rows directly through the inherited MyBatis-Plus service methods, using the user id from
 * LoginContext.
 */
package com.pritefen.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.BaseEntity;
import com.pritefen.entity.BusinessReply;
import com.pritefen.entity.Message;
import com.pritefen.enums.BusinessReplyEnum;
import com.pritefen.mapper.MessageMapper;
import com.pritefen.message.MessageTypeEnum;
import com.pritefen.message.bo.BusinessMessageBO;
import com.pritefen.message.bo.SystemMessageBO;
import com.pritefen.message.handler.BusinessMessageHandler;
import com.pritefen.message.handler.SystemMessageHandler;
import com.pritefen.service.IMessageService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.ItemVO;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageServiceImpl extends ServiceImpl<MessageMapper, Message> implements IMessageService {


    @Autowired
    private BusinessMessageHandler businessMessageHandler;

    @Autowired
    private SystemMessageHandler systemMessageHandler;

    @Override
    public Boolean packagingBusinessMessage(BusinessReply originalBO) {
        BusinessMessageBO messageBO = new BusinessMessageBO();
        messageBO.setReceiver(originalBO.getReceiverId());
        // Only MARKET_VISIT_REPLY is matched; every other bizType value falls through to the
        // MARKET_LOG_REPLY display name. bizType must be non-null, because equals is called on it.
        String businessName = originalBO.getBizType().equals(BusinessReplyEnum.MARKET_VISIT_REPLY.name()) ? BusinessReplyEnum.MARKET_VISIT_REPLY.getName() : BusinessReplyEnum.MARKET_LOG_REPLY.getName();
        // replace swaps every letter x in the template for the display name, so the template must
        // hold no other x.
        messageBO.setTitle("\u4e1a\u52a1\u56de\u590d[x]".replace("x", businessName));
        messageBO.setMessage(originalBO.getContent());
        // The whole reply is serialized as params so the receiver's message carries the source
        // record.
        messageBO.setParams(JSON.toJSONString(originalBO));
        messageBO.setSender(originalBO.getReplierId());
        messageBO.setType(MessageTypeEnum.BUSINESS.name());
        return businessMessageHandler.sendMessage(messageBO);
    }

    @Override
    public Boolean packagingSettleMessage(Set<Long> userIds) {
        // Each user id becomes one settlement message with the same fixed text, addressed to that
        // id; userIds must be non-null.
        Set<SystemMessageBO> settleMessages = userIds.stream().map(x -> {
            SystemMessageBO systemMessageBO = new SystemMessageBO();
            systemMessageBO.setTitle("\u7cfb\u7edf\u6d88\u606f[x]".replace("x", MessageTypeEnum.SETTLE.getName()));
            systemMessageBO.setMessage("\u60a8\u597d\u3002\u60a8\u7684\u4e0a\u6708\u9879\u76ee\u63d0\u6210\u5df2\u7ed3\u7b97\uff0c\u8bf7\u5728[\u9879\u76ee\u63d0\u6210]\u83dc\u5355\u4e0b\u67e5\u770b\u660e\u7ec6\uff0c\u82e5\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u76f8\u5173\u9886\u5bfc\u3002");
            systemMessageBO.setReceiver(x);
            systemMessageBO.setType(MessageTypeEnum.SETTLE.name());
            return systemMessageBO;
        }).collect(Collectors.toSet());

        // An empty id set yields an empty message set, so the handler is skipped and the result is
        // false.
        if (CollectionUtils.isNotEmpty(settleMessages)){
            return systemMessageHandler.sendMessage(settleMessages);
        }

        // 不存在，不发送
        return Boolean.FALSE;
    }

    @Override
    public List<Message> messageRedPoint() {
        Long currentUserId = LoginContext.getCurrentUserId();
        // Unread messages for the current user only, newest first by created time.
        return list(new LambdaQueryWrapper<Message>().eq(Message::getReceiver, currentUserId).eq(Message::getIsRead, false).orderByDesc(BaseEntity::getCreated));
    }

    @Override
    public Boolean updateRead(Long id) {
        // Marks one message read by id alone, without checking that it belongs to the current
        // user.
        return update(new LambdaUpdateWrapper<Message>().eq(BaseEntity::getId, id).set(Message::getIsRead, true));
    }

    @Override
    public void packagingEvaluateRemind(List<ItemVO> completedNotEvaluateItem) {
        // One reminder per item, sent to the item's user, with the item's name in the text and the
        // item as JSON params.
        Set<SystemMessageBO> remindMessages = completedNotEvaluateItem.stream().map(x -> {
            SystemMessageBO systemMessageBO = new SystemMessageBO();
            systemMessageBO.setType(MessageTypeEnum.EVALUATE_REMIND.name());
            systemMessageBO.setTitle("\u7cfb\u7edf\u6d88\u606f[x]".replace("x", MessageTypeEnum.EVALUATE_REMIND.getName()));
            systemMessageBO.setMessage("\u60a8\u597d\u3002[x]\u9879\u76ee\u5df2\u5b8c\u6210\uff0c\u8bf7\u53ca\u65f6\u8bc4\u4ef7\u3002".replace("x", x.getName()));
            systemMessageBO.setParams(JSON.toJSONString(x));
            systemMessageBO.setReceiver(x.getUserId());
            return systemMessageBO;
        }).collect(Collectors.toSet());

        // Unlike the settlement path, an empty set is still passed on and the handler's result is
        // dropped.
        systemMessageHandler.sendMessage(remindMessages);
    }

    @Override
    public Boolean allRead() {
        Long currentUserId = LoginContext.getCurrentUserId();
        // Sets every message of the current user to read, including ones already read; returns the
        // update's boolean result.
        return update(new LambdaUpdateWrapper<Message>().eq(Message::getReceiver,currentUserId).set(Message::getIsRead,true));
    }
}
