/*
 * Declares the ItemBrokerageGeneral service on MyBatis-Plus IService. Besides paging and CRUD, it
 * groups void marketer operations keyed by item id, ItemDTO or PaymentCollection, and participator
 * operations keyed by ItemStageVO or ids. Most of these have a before-prefixed counterpart with
 * matching argument types.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.ItemBrokerageGeneral;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.vo.BrokerageGeneralVO;
import com.pritefen.vo.ItemStageVO;

import java.util.List;

public interface IItemBrokerageGeneralService extends IService<ItemBrokerageGeneral> {

    Page<BrokerageGeneralVO> selectPage(Page page, BrokerageGeneralVO query);

    ItemBrokerageGeneral detail(Long id);

    Boolean add(ItemBrokerageGeneral entity);

    Boolean update(ItemBrokerageGeneral entity);

    Boolean delete(Long id);

    /**
     * Takes a BrokerageDetailBO and returns void.
     */
    void doCreateBrokerageGeneralAndDetail(BrokerageDetailBO bo);

    void addMarketerBrokerage(Long itemId);

    void editMarketerBrokerage(ItemDTO dto);

    void changeManagerBrokerage(ItemDTO dto);
    /**
     * Keyed by item id alone, like addMarketerBrokerage.
     */
    void removeMarketerBrokerage(Long itemId);
    /**
     * brokerageStageId is the id of the item stage the participators belong to.
     */
    void addParticipatorBrokerage(ItemStageVO vo, Long brokerageStageId);
    /**
     * Takes only the ItemStageVO, without the brokerageStageId that the add variant needs.
     */
    void editParticipatorBrokerage(ItemStageVO vo);
    void removeParticipatorBrokerage(Long itemStageId);
    void toSettleParticipatorBrokerage(Long itemId);
    /**
     * Overloaded with the Long paymentId variant, so a null argument must be cast here too.
     */
    void toSettleMarketerBrokerage(PaymentCollection collection);

    /**
     * Takes no arguments and returns entities, not VOs.
     */
    List<ItemBrokerageGeneral> computedAbleList();

    Boolean updateMarketerStatus(Long id, Boolean isSettle);
    void beforeToSettleParticipatorBrokerage(Long itemId);
    /**
     * Overloaded with the Long paymentId variant below, so a null argument must be cast to pick one.
     */
    void beforeToSettleMarketerBrokerage(PaymentCollection collection);
    /**
     * Named oldDto, while editMarketerBrokerage names the same ItemDTO type dto.
     */
    void beforeEditMarketerBrokerage(ItemDTO oldDto);
    /**
     * Takes only the ItemStageVO, not the brokerageStageId that addParticipatorBrokerage also
     * requires.
     */
    void beforeAddParticipatorBrokerage(ItemStageVO vo);
    void beforeRemoveParticipatorBrokerage(Long id);
    void beforeToSettleMarketerBrokerage(Long paymentId);
    void toSettleMarketerBrokerage(Long paymentId);

    void updateAheadStatus(Long userId);

    /**
     * Maps a brokerage general id to an ItemDTO.
     */
    ItemDTO getItemByBrokerageGeneralId(Long id);

    /**
     * Unpaged counterpart of selectPage with the same VO filter and row type.
     */
    List<BrokerageGeneralVO> xList(BrokerageGeneralVO query);
}
