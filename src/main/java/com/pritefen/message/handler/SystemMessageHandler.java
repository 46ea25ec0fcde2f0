/*
 * Stores system messages in bulk: the Set overload turns each SystemMessageBO into a Message via
 * ConvertUtil.copySet and writes them in one insertBatch call.
 */
package com.pritefen.message.handler;

import com.pritefen.entity.Message;
import com.pritefen.mapper.MessageMapper;
import com.pritefen.message.MessageServerCenter;
import com.pritefen.message.bo.SystemMessageBO;
import com.pritefen.utils.ConvertUtil;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 发送系统消息处理
 *
 */
@Service
public class SystemMessageHandler extends MessageServerCenter<SystemMessageBO> {

    @Autowired
    private MessageMapper messageMapper;

    /**
     * Because callers pass a Set, BOs that are equal by equals collapse before conversion. True is
     * returned once insertBatch returns, whatever its count.
     */
    public Boolean sendMessage(Set<SystemMessageBO> systemMessageBos) {
        Set<Message> messages = ConvertUtil.copySet(systemMessageBos, Message.class);
        messageMapper.insertBatch(messages);
        return true;
    }

    @Override
    public Boolean sendMessage(SystemMessageBO messageBO) {
        return null;
    }
}
