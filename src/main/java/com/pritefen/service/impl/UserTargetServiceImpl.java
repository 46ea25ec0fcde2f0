/*
 * Keeps a sales and payment target per user and sums them for a team. add checks the amounts,
 * inserts or updates the logged-in user's row, then has the brokerage service recompute that
 * user's ahead status. getUserTarget and getTeamTarget never return null and fall back to zero
 * targets when nothing is found.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.Team;
import com.pritefen.entity.TeamMember;
import com.pritefen.entity.UserTarget;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.UserTargetMapper;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.service.ITeamMemberService;
import com.pritefen.service.ITeamService;
import com.pritefen.service.IUserService;
import com.pritefen.service.IUserTargetService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.UserTargetVO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 *
 * 服务实现类
 *
 */
@Service
public class UserTargetServiceImpl extends ServiceImpl<UserTargetMapper, UserTarget> implements IUserTargetService {

    private static final Logger log = LoggerFactory.getLogger(UserTargetServiceImpl.class);
    @Autowired
    private UserTargetMapper userTargetMapper;

    @Autowired
    private IItemBrokerageGeneralService iItemBrokerageGeneralService;

    @Autowired
    private ITeamMemberService teamMemberService;

    @Autowired
    private ITeamService teamService;

    @Autowired
    private IUserService userService;
    @Override
    public UserTarget detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(UserTarget userTarget) {
        // A null target passes; only a non-null value of zero or below, such as 0 or -5, goes to
        // the business-exception helper. Both checks run before any lookup.
        if (userTarget.getPaymentTarget()!=null&&userTarget.getPaymentTarget()<=0){
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "目标金额不能小于或等于0");
        }
        if (userTarget.getSaleTarget()!=null&&userTarget.getSaleTarget()<=0){
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "目标金额不能小于或等于0");
        }
        // 当前用户无业绩目标时插入，否则更新
        Long userId = LoginContext.getUserId();
        // The row is found by the login user's id, not by any user id in the argument, and getOne
        // expects at most one row per user.
        UserTarget ut = getOne(new LambdaQueryWrapper<UserTarget>().eq(UserTarget::getUserId, userId));
        if(ut==null){
            userTarget.setUserId(userId);
            save(userTarget);
        } else {
            // Only the two target amounts are copied onto the stored row; any id or other field in
            // the argument is ignored on this path.
            ut.setSaleTarget(userTarget.getSaleTarget());
            ut.setPaymentTarget(userTarget.getPaymentTarget());
            updateById(ut);
        }
        // The ahead status is recalculated whenever the target is set, on the first insert too.
        iItemBrokerageGeneralService.updateAheadStatus(userId);
        return Boolean.TRUE;
    }

    @Override
    public Boolean update(UserTarget userTarget) {
        return this.updateById(userTarget);
    }

    @Override
    public List<UserTargetVO> getList(UserTargetVO userTargetVO) {
        return userTargetMapper.getList(userTargetVO);
    }

    @Override
    public UserTarget getUserTarget(Long userId) {
        UserTarget userTarget = getOne(new LambdaQueryWrapper<UserTarget>().eq(UserTarget::getUserId, userId));
        // A row without a payment target is treated as missing: a new object with both targets 0.0
        // and no user id is returned instead, so callers always get a value.
        if(userTarget==null ||userTarget.getPaymentTarget()==null){
            userTarget = new UserTarget();
            userTarget.setSaleTarget(0D);
            userTarget.setPaymentTarget(0D);
            log.info("客户经理id[{}]未设置年回款目标。",userId);
        }
        return userTarget;
    }

    @Override
    public UserTarget getTeamTarget(Long userId) {
        Set<Long> juniorUserId = new HashSet<>();
        Team team = teamService.getOne(new LambdaQueryWrapper<Team>().eq(Team::getSupervisorId, userId).eq(Team::getDeleted, Boolean.FALSE));
        // A supervisor of a non-deleted team gets the sum over that team's non-deleted members,
        // which includes the supervisor only if listed as a member. Otherwise the juniors reported
        // by the user service plus the user are summed.
        if(team!=null){
            juniorUserId = teamMemberService.list(new LambdaQueryWrapper<TeamMember>().eq(TeamMember::getTeamId, team.getId()).eq(TeamMember::getDeleted, Boolean.FALSE)).stream().map(TeamMember::getMemberId).collect(Collectors.toSet());
        } else {
            juniorUserId = userService.getJuniorUserId(userId);
            juniorUserId.add(userId);
        }
        UserTarget userTarget = new UserTarget();
        userTarget.setUserId(userId);
        // The set is empty only when the supervised team has no member rows, since the junior
        // branch always adds the user; then both totals are 0.
        if(!CollectionUtils.isEmpty(juniorUserId)){
            List<UserTarget> list = this.list(new LambdaQueryWrapper<UserTarget>().in(UserTarget::getUserId, juniorUserId));
            // Null amounts are skipped, so members with payment targets 100, null and 50 give 150;
            // users without any target row add nothing.
            double paymentSum = list.stream().filter(x -> x.getPaymentTarget()!=null).collect(Collectors.summarizingDouble(UserTarget::getPaymentTarget)).getSum();
            double saleSum = list.stream().filter(x -> x.getSaleTarget()!=null).collect(Collectors.summarizingDouble(UserTarget::getSaleTarget)).getSum();
            userTarget.setPaymentTarget(paymentSum);
            userTarget.setSaleTarget(saleSum);
            return userTarget;
        } else {
            log.info("员工id[{}]非部门领导。",userId);
            userTarget.setPaymentTarget(0D);
            userTarget.setSaleTarget(0D);
            return userTarget;
        }
    }
}
