package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.Message;
import org.apache.ibatis.annotations.Param;

import java.util.Collection;

/**
 * Messages.
 */
public interface MessageMapper extends BaseMapper<Message> {

    /** inserts all in one statement, unread */
    int insertBatch(@Param("messages") Collection<Message> messages);
}
