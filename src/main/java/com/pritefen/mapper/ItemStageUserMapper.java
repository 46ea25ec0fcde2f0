/*
 * Stage participant rows with CRUD from BaseMapper and a lookup by stage id.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemStageUser;
import com.pritefen.vo.ItemStageUserVO;
import org.apache.ibatis.annotations.Param;

import java.util.Set;

/**
 * Stage participants.
 */
public interface ItemStageUserMapper extends BaseMapper<ItemStageUser> {

    /**
     * Returned as a Set, so rows equal under ItemStageUserVO.equals appear only once.
     */
    Set<ItemStageUserVO> getList(@Param("stageId") Long stageId);
}
