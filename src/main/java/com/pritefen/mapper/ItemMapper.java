package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.dto.ItemBrokerageGeneralDTO;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.Item;
import com.pritefen.entity.ItemBrokerageGeneral;
import com.pritefen.vo.ItemStageVO;
import com.pritefen.vo.ItemStatVO;
import com.pritefen.vo.ItemVO;
import org.apache.ibatis.annotations.Param;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Items. An item's state comes from its stage dates, by the rule of ItemServiceImpl.getItemState.
 */
public interface ItemMapper extends BaseMapper<Item> {

    Page<ItemVO> getPage(Page page, @Param("item") ItemDTO item);

    Page<ItemVO> getXPage(Page page, @Param("item") ItemDTO item);

    List<ItemVO> xList(@Param("item") ItemDTO item);

    /** items the user manages or is a member of */
    List<ItemVO> xMineList(@Param("item") ItemDTO item);

    ItemVO xDetail(@Param("id") Long id);

    ItemStatVO stat();

    /** completed items without an evaluation */
    List<ItemVO> getCompletedNotEvaluateItem();

    /** items by name and state, for the stage list */
    List<ItemVO> xSelectList(@Param("stage") ItemStageVO stage);

    /** brokerage rows of the user's items created after the cut-off, in the given marketer status */
    List<ItemBrokerageGeneral> getLastMonthItems(@Param("date") Date date, @Param("userId") Long userId, @Param("status") String status);

    /** brokerage rows of the user's items created after the cut-off, in NOT_PAYMENT or TO_PREDICTING */
    List<ItemBrokerageGeneral> getLastMonthItemsInStatus(@Param("date") Date date, @Param("userId") Long userId);

    /** brokerage rows, with item amount and manager, of the users' items created after the cut-off */
    Set<ItemBrokerageGeneralDTO> getLastMonthTeamItems(@Param("date") Date date, @Param("userIds") Set<Long> userIds);

    /** the item of a brokerage row, with the row's rate as ratio */
    ItemDTO getItemByBrokerageGeneralId(@Param("generalId") Long generalId);
}
