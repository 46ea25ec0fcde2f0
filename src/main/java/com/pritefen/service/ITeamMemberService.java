/*
 * Service contract over TeamMember rows: CRUD in which adding takes a whole TeamVO, plus lookups
 * up and down the team hierarchy of a user.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.entity.TeamMember;
import com.pritefen.vo.TeamVO;

import java.util.Set;

/**
 * Team members, their leaders and juniors.
 */
public interface ITeamMemberService extends IService<TeamMember> {

    Page<TeamMember> selectPage(Page page, TeamMember teamMember);

    TeamMember detail(Long id);

    /**
     * Takes a TeamVO rather than one member, since TeamVO carries member ids.
     */
    Boolean add(TeamVO teamVO);

    Boolean update(TeamMember teamMember);

    Boolean delete(Long id);

    /**
     * Leaders of the user within the named department, each as a LeaderRatioBO; as a Set,
     * duplicates collapse by that class's equality.
     */
    Set<LeaderRatioBO> getLeader(Long userId, String departmentName);

    /**
     * Juniors of the user, as user ids.
     */
    Set<Long> getJuniorUserIds(Long userId);
}
