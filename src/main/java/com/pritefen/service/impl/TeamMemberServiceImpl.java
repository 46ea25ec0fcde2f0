/*
 * Keeps the membership links between users and teams and answers two hierarchy questions.
 * getLeader finds the seller's team within a named department and returns ratio data for its
 * supervisor and cultivate leader, falling back to the market managers when no team matches.
 * getJuniorUserIds treats the user as a supervisor and returns the member ids of the team they
 * lead, and otherwise delegates to the user service. Team creation in the team service also writes
 * memberships through this service.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.common.BaseEntity;
import com.pritefen.entity.Team;
import com.pritefen.entity.TeamMember;
import com.pritefen.mapper.TeamMemberMapper;
import com.pritefen.service.ITeamMemberService;
import com.pritefen.service.ITeamService;
import com.pritefen.service.IUserService;
import com.pritefen.vo.TeamVO;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
@Slf4j
public class TeamMemberServiceImpl extends ServiceImpl<TeamMemberMapper, TeamMember> implements ITeamMemberService {

    @Autowired
    private TeamMemberMapper teamMemberMapper;
    @Autowired
    private ITeamService teamService;
    @Autowired
    private IUserService userService;

    @Override
    public Page<TeamMember> selectPage(Page page, TeamMember teamMember) {
        return page(page, new QueryWrapper<>(teamMember));
    }

    @Override
    public TeamMember detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(TeamVO teamVO) {
        List<Long> members = teamVO.getMemberIds();
        Long teamId = teamVO.getId();
        if (CollectionUtils.isNotEmpty(members) && teamId != null) {
            Set<TeamMember> teamMembers = members.stream().map(x -> {
                TeamMember teamMember = new TeamMember();
                teamMember.setMemberId(x);
                teamMember.setTeamId(teamId);
                return teamMember;
            }).collect(Collectors.toSet());
            return saveBatch(teamMembers);
        }
        return Boolean.FALSE;
    }

    @Override
    public Boolean update(TeamMember teamMember) {
        return updateById(teamMember);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    /**
     * 获取出售人对应的上级
     *
     * @param userId         出售人
     * @param departmentName 部门名称
     */
    @Override
    public Set<LeaderRatioBO> getLeader(Long userId, String departmentName) {
        // 获取出售人所关联的团队
        Team team = teamMemberMapper.getLeader(userId, departmentName);
        if (team != null) {
            // 主管
            Long supervisorId = team.getSupervisorId();
            // 分管领导
            Long cultivateId = team.getCultivateId();
            // Because this is a set, a supervisor who is also the cultivate leader is looked up
            // only once.
            Set<Long> leaderIds = Sets.newHashSet(supervisorId, cultivateId);
            return userService.getLeaderRatioBO(leaderIds);
        } else {
            // When no team matches, the market managers stand in as leaders. An empty result is
            // only logged, and the set is returned as it is.
            Set<LeaderRatioBO> set = userService.marketManagerRatioBO();
            if (CollectionUtils.isEmpty(set)) {
                log.info("警告！市场部经理人员暂未设置");
            }
            return set;
        }
    }

    /**
     * 获取登录人对应的下级人员
     *
     * @param userId 员工Id
     */
    @Override
    public Set<Long> getJuniorUserIds(Long userId) {
        Set<Long> juniorUserIds = new HashSet<>();
        // getOne from the base service throws when more than one team matches, so a user may
        // supervise at most one non-deleted team.
        Team team = teamService.getOne(new LambdaQueryWrapper<Team>().eq(Team::getSupervisorId, userId).eq(BaseEntity::getDeleted, Boolean.FALSE));
        if (team != null) {
            // 主管
            // 获取下级用户
            juniorUserIds = this.list(
                    new LambdaQueryWrapper<TeamMember>().eq(TeamMember::getTeamId, team.getId()).eq(BaseEntity::getDeleted, Boolean.FALSE))
                    .stream().map(TeamMember::getMemberId).collect(Collectors.toSet());
        } else {
            juniorUserIds = userService.getJuniorUserId(userId);
        }

        return juniorUserIds;
    }


}
