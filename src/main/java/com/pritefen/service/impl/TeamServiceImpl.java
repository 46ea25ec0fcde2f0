/*
 * Manages teams and keeps each team's supervisor in its member list. add, in one transaction,
 * checks that the supervisor belongs to exactly one department and to no other team. It then
 * stamps the team with that department, saves the team and saves the supervisor as a member.
 * delete removes the members before the team, also in one transaction, and paging uses a custom
 * mapper query that returns team views.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.BaseEntity;
import com.pritefen.entity.Team;
import com.pritefen.entity.TeamMember;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.TeamMapper;
import com.pritefen.service.ITeamMemberService;
import com.pritefen.service.ITeamService;
import com.pritefen.service.IUserService;
import com.pritefen.vo.TeamVO;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 团队 服务实现类
 * </p>
 */
@Service
public class TeamServiceImpl extends ServiceImpl<TeamMapper, Team> implements ITeamService {

    @Autowired
    private TeamMapper teamMapper;
    @Autowired
    private IUserService userService;
    @Autowired
    private ITeamMemberService teamMemberService;

    @Override
    public Page<TeamVO> selectPage(Page page, TeamVO teamVO) {
        return teamMapper.getPage(page, teamVO);
    }

    @Override
    public Team detail(Long id) {
        return getById(id);
    }

    @Override
    @Transactional
    public Boolean add(Team team) {
        Long supervisorId = team.getSupervisorId();
        // 根据人员查看所属的部门
        Set<Long> departmentIdByUserId = userService.getDepartmentIdByUserId(supervisorId);
        // Fails both when no department is found and when the user's posts span several
        // departments; for example, departments {3, 7} give size 2 and the call is rejected.
        if (CollectionUtils.isEmpty(departmentIdByUserId) || departmentIdByUserId.size() != 1) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "该员工存在多个岗位分属不同部门，暂不支持创建团队");
        }

        List<TeamMember> list = teamMemberService.list(new LambdaQueryWrapper<TeamMember>()
                .eq(TeamMember::getMemberId, supervisorId).eq(BaseEntity::getDeleted, Boolean.FALSE));
        if (CollectionUtils.isNotEmpty(list)) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "该员工目前存在于其他团队中，若将其设置为主管请先从其他团队中移除。");
        }
        // Once the checks pass, the set holds exactly one id, which becomes the team's department.
        team.setDepartmentId(departmentIdByUserId.stream().findFirst().get());
        save(team);
        // 主管默认属于团队人员
        TeamMember tm = new TeamMember();
        // save has to run first because it fills in the generated team id that the membership row
        // needs.
        tm.setTeamId(team.getId());
        tm.setMemberId(supervisorId);
        return teamMemberService.save(tm);
    }

    @Override
    public Boolean update(Team team) {
        return updateById(team);
    }

    @Override
    @Transactional
    public Boolean delete(Long id) {
        // 先移除对应人员
        teamMemberService.remove(new LambdaQueryWrapper<TeamMember>().eq(TeamMember::getTeamId, id));
        // 再移除团队
        return removeById(id);
    }
}
