/*
 * Service contract over ResourceTransfer rows: CRUD and paging use the entity itself, while detail
 * and transferHistory return the richer ResourceTransferVO.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ResourceTransfer;
import com.pritefen.vo.ResourceTransferVO;

import java.util.List;

/**
 * Transfers of items, customers and opportunities between holders.
 */
public interface IResourceTransferService extends IService<ResourceTransfer> {

    /**
     * The page is raw, and the filter is a plain ResourceTransfer entity.
     */
    Page<ResourceTransfer> selectPage(Page page, ResourceTransfer resourceTransfer);

    ResourceTransferVO detail(Long id);

    Boolean add(ResourceTransfer resourceTransfer);

    Boolean update(ResourceTransfer resourceTransfer);

    Boolean delete(Long id);

    /**
     * History of one resource, named by its type string and id.
     */
    List<ResourceTransferVO> transferHistory(String resourceType, Long resourceId);
}
