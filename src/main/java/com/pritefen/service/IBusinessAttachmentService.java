/*
 * Declares the service contract for BusinessAttachment records on top of MyBatis-Plus IService,
 * adding paging with the entity as filter, lookup by id, and Boolean-returning add, update and
 * delete.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BusinessAttachment;

public interface IBusinessAttachmentService extends IService<BusinessAttachment> {

    Page<BusinessAttachment> selectPage(Page page, BusinessAttachment query);

    BusinessAttachment detail(Long id);

    Boolean add(BusinessAttachment entity);

    Boolean update(BusinessAttachment entity);

    Boolean delete(Long id);
}
