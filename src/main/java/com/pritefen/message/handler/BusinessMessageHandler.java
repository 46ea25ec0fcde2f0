/*
 * Stores a business reply message by copying a BusinessMessageBO into a Message entity and
 * inserting it through MessageMapper.
 */
package com.pritefen.message.handler;

import cn.hutool.core.bean.BeanUtil;

import com.pritefen.entity.Message;
import com.pritefen.mapper.MessageMapper;
import com.pritefen.message.MessageServerCenter;
import com.pritefen.message.bo.BusinessMessageBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 发送业务消息处理
 *
 */
@Service
public class BusinessMessageHandler extends MessageServerCenter<BusinessMessageBO> {

    @Autowired
    private MessageMapper messageMapper;

    @Override
    public Boolean sendMessage(BusinessMessageBO messageBO) {
        // Only properties whose names match in Message are copied. True is returned once insert
        // returns, without checking its row count.
        Message message = BeanUtil.copyProperties(messageBO, Message.class);
        messageMapper.insert(message);
        return true;
    }
}
