/*
 * Declares the ItemBrokerageTechnicistDeduction service on MyBatis-Plus IService, with paging over
 * TechDeductionVO, entity CRUD, and an argument-free statistics call returning
 * DeductionTechStatVO.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemBrokerageTechnicistDeduction;
import com.pritefen.vo.DeductionTechStatVO;
import com.pritefen.vo.TechDeductionVO;

public interface IItemBrokerageTechnicistDeductionService extends IService<ItemBrokerageTechnicistDeduction> {

    /**
     * Uses TechDeductionVO for both the filter and the rows.
     */
    Page<TechDeductionVO> selectPage(Page page, TechDeductionVO query);

    ItemBrokerageTechnicistDeduction detail(Long id);

    Boolean add(ItemBrokerageTechnicistDeduction entity);

    Boolean update(ItemBrokerageTechnicistDeduction entity);

    Boolean delete(Long id);

    /**
     * Takes no filter, so its DeductionTechStatVO covers no caller-chosen subset.
     */
    DeductionTechStatVO stat();
}
