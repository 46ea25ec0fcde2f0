package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemStage;
import com.pritefen.vo.ItemStageVO;
import org.apache.ibatis.annotations.Param;

import java.time.LocalDate;
import java.util.List;

/**
 * Item stages.
 */
public interface ItemStageMapper extends BaseMapper<ItemStage> {

    /** number of the item's other stages (id excluded) whose dates overlap the range */
    int checkDate(@Param("id") Long id, @Param("itemId") Long itemId, @Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate);

    List<ItemStageVO> listByItemId(@Param("itemId") Long itemId);
}
