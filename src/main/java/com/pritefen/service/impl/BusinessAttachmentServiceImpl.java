/*
 * Attachments of business records are stored and fetched one row at a time or by page, all by
 * direct calls into the MyBatis-Plus base service.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.BusinessAttachment;
import com.pritefen.mapper.BusinessAttachmentMapper;
import com.pritefen.service.IBusinessAttachmentService;
import org.springframework.stereotype.Service;

/**
 * CRUD over business attachments.
 */
@Service
public class BusinessAttachmentServiceImpl extends ServiceImpl<BusinessAttachmentMapper, BusinessAttachment> implements IBusinessAttachmentService {

    @Override
    public Page<BusinessAttachment> selectPage(Page page, BusinessAttachment query) {
        // Fields set on query become equality conditions; with a null query the page is
        // unfiltered.
        return page(page, new QueryWrapper<>(query));
    }

    @Override
    public BusinessAttachment detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(BusinessAttachment entity) {
        return save(entity);
    }

    @Override
    public Boolean update(BusinessAttachment entity) {
        // updateById writes only the entity's non-null fields under the default update strategy,
        // so null fields leave their columns unchanged.
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }
}
