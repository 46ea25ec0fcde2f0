/*
 * MyBatis-Plus mapper of UserTarget rows with one custom list query beside the inherited CRUD.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.UserTarget;
import com.pritefen.vo.UserTargetVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 员工业绩目标 Mapper
 */
public interface UserTargetMapper extends BaseMapper<UserTarget> {

    /**
     * The query sees the filter object under the name vo.
     */
    List<UserTargetVO> getList(@Param("vo") UserTargetVO vo);
}
