package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.TeamMember;
import com.pritefen.entity.Team;
import org.apache.ibatis.annotations.Param;

/**
 * Team members; custom queries in mapper/TeamMemberMapper.xml.
 */
public interface TeamMemberMapper extends BaseMapper<TeamMember> {

    /** the team of the department of that name the user belongs to */
    Team getLeader(@Param("userId") Long userId, @Param("departmentName") String departmentName);
}
