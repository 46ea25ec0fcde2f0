/*
 * Item member rows with CRUD from BaseMapper plus one list query.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemUser;
import com.pritefen.vo.ItemStageUserVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Item members.
 */
public interface ItemUserMapper extends BaseMapper<ItemUser> {

    /**
     * Rows come back as ItemStageUserVO, the same type the stage participant mapper returns.
     */
    List<ItemStageUserVO> userList(@Param("vo") ItemStageUserVO vo);
}
