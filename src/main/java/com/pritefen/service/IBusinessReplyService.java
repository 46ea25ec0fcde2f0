/*
 * Declares the service contract for BusinessReply records on top of MyBatis-Plus IService. Paging
 * returns BusinessReplyVO rows for an entity filter, creation is named reply, and an Integer count
 * is filtered by a reply.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BusinessReply;
import com.pritefen.vo.BusinessReplyVO;

public interface IBusinessReplyService extends IService<BusinessReply> {

    Page<BusinessReplyVO> selectPage(Page page, BusinessReply query);

    BusinessReply detail(Long id);

    /**
     * Takes the place of add; the other BusinessReply services in this set name their creating
     * method add.
     */
    Boolean reply(BusinessReply entity);

    Boolean update(BusinessReply entity);

    Boolean delete(Long id);

    /**
     * The count is filtered by a whole BusinessReply, not by an id.
     */
    Integer getNotReadCount(BusinessReply reply);
}
