/*
 * Service contract over ItemBrokerageSequence rows: paged listing and CRUD, plus the monthly
 * settlement steps, which return the ids of the users they touched.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.DeductionDTO;
import com.pritefen.entity.ItemBrokerageSequence;
import com.pritefen.entity.ItemBrokerageTechnicist;
import com.pritefen.vo.BrokerageSequenceVO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 项目提成队列 服务类: 查询与每月提成结算
 * </p>
 */
public interface IItemBrokerageSequenceService extends IService<ItemBrokerageSequence> {

    Page<BrokerageSequenceVO> selectPage(Page page, BrokerageSequenceVO itemBrokerageSequence);

    ItemBrokerageSequence detail(Long id);

    Boolean add(ItemBrokerageSequence itemBrokerageSequence);

    Boolean update(ItemBrokerageSequence itemBrokerageSequence);

    Boolean delete(Long id);

    /**
     * 技术人员默认预提、一次性结算与奖金池抵扣; 返回涉及的用户id.
     */
    Set<Long> doNonMarketerAheadSettle();

    /**
     * Takes a default amount, a default sequence and the technician brokerages open to deduction;
     * it is void, so its result lies in changes to those objects or to stored rows.
     */
    void extracted(BigDecimal defaultAmount, ItemBrokerageSequence defaultSequence, List<ItemBrokerageTechnicist> deductionAble);

    /**
     * 结算可结算的项目提成; 返回得到结算的用户id.
     */
    Set<Long> doAbleItemBrokerageSettle();

    /**
     * Applies the deductions described by the DTO list to the given technician brokerages; it is
     * one of two overloads of deduction.
     */
    void deduction(List<ItemBrokerageTechnicist> itemBrokerages, List<DeductionDTO> deductionDTOS);

    /**
     * The other deduction overload, which takes a filter object and returns BrokerageSequenceVO
     * rows.
     */
    List<BrokerageSequenceVO> deduction(BrokerageSequenceVO brokerageSequenceVO);

    /**
     * Unpaged list counterpart of selectPage; both are keyed on BrokerageSequenceVO.
     */
    List<BrokerageSequenceVO> xList(BrokerageSequenceVO brokerageSequenceVO);
}
