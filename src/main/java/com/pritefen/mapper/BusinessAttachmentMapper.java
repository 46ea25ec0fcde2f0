package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.BusinessAttachment;

/**
 * Mapper of business_attachment.
 */
public interface BusinessAttachmentMapper extends BaseMapper<BusinessAttachment> {
}
