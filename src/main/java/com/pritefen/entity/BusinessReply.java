package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A reply to a market log or visit; its receiver is told through a business message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BusinessReply extends BaseEntity {

    private Long receiverId;

    private Long replierId;

    /**
     * A BusinessReplyEnum name.
     */
    private String bizType;

    private String content;
}
