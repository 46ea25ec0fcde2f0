/*
 * Declares the ItemBrokerageTechnicist service on MyBatis-Plus IService, with two paging methods
 * over DeductionTechItemVO plus entity-based detail, add, update and delete.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemBrokerageTechnicist;
import com.pritefen.vo.DeductionTechItemVO;

public interface IItemBrokerageTechnicistService extends IService<ItemBrokerageTechnicist> {

    Page<DeductionTechItemVO> selectPage(Page page, DeductionTechItemVO query);

    ItemBrokerageTechnicist detail(Long id);

    Boolean add(ItemBrokerageTechnicist entity);

    Boolean update(ItemBrokerageTechnicist entity);

    Boolean delete(Long id);

    /**
     * Same parameter and return types as selectPage, so the two differ only in the implementation
     * behind each name.
     */
    Page<DeductionTechItemVO> oncePage(Page page, DeductionTechItemVO query);
}
