/*
 * Sums the payments collected for one user over the current month and year, and for that user's
 * team over the year, and bundles the three into a MarketStatVO. The user comes from the request
 * or, when absent, from the login context. Each total goes through sum, which drops null ids and
 * treats an empty id set or a null database sum as zero.
 */
package com.pritefen.service.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.dto.MarketStatDTO;
import com.pritefen.entity.Team;
import com.pritefen.entity.TeamMember;
import com.pritefen.mapper.PaymentCollectionMapper;
import com.pritefen.service.IMarketStatService;
import com.pritefen.service.ITeamMemberService;
import com.pritefen.service.ITeamService;
import com.pritefen.service.IUserService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.MarketStatVO;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 市场统计: 员工（所负责项目）本月、本年的回款, 及其团队本年的回款.
 * 团队与 UserTargetServiceImpl.getTeamTarget 相同: 所带团队的成员, 不带团队时为下属及本人.
 */
@Service
public class MarketStatServiceImpl implements IMarketStatService {

    @Autowired
    private PaymentCollectionMapper paymentCollectionMapper;

    @Autowired
    private ITeamService teamService;

    @Autowired
    private ITeamMemberService teamMemberService;

    @Autowired
    private IUserService userService;

    @Override
    public MarketStatVO marketStat(MarketStatDTO marketStatDTO) {
        // A null DTO or a null userId falls back to the logged-in user, who is also reported in
        // vo.userId.
        Long userId = marketStatDTO != null && marketStatDTO.getUserId() != null
                ? marketStatDTO.getUserId() : LoginContext.getUserId();
        MarketStatVO vo = new MarketStatVO();
        vo.setUserId(userId);
        vo.setCurrentMonthPayment(currentMonthPayment(userId));
        vo.setCurrentYearPayment(currentYearPayment(userId));
        vo.setCurrentYearTeamPayment(currentYearTeamPayment(userId));
        return vo;
    }

    @Override
    public BigDecimal currentMonthPayment(Long userId) {
        Date now = new Date();
        // The window runs from the start of the current month to the same instant one month later,
        // which is the start of the next month.
        return sum(Collections.singleton(userId), DateUtil.beginOfMonth(now), DateUtil.offsetMonth(DateUtil.beginOfMonth(now), 1));
    }

    @Override
    public BigDecimal currentYearPayment(Long userId) {
        // Twelve months from the start of the current year, which is up to the start of the next
        // one.
        return sum(Collections.singleton(userId), DateUtil.beginOfYear(new Date()), DateUtil.offsetMonth(DateUtil.beginOfYear(new Date()), 12));
    }

    @Override
    public BigDecimal currentYearTeamPayment(Long userId) {
        Set<Long> userIds;
        // Only an undeleted team led by the user counts; getOne with its default flag fails if
        // several such teams exist.
        Team team = teamService.getOne(new LambdaQueryWrapper<Team>().eq(Team::getSupervisorId, userId).eq(Team::getDeleted, Boolean.FALSE));
        if (team != null) {
            // Team case: only the team's undeleted members are summed, and the leader counts only
            // if listed as a member.
            userIds = teamMemberService.list(new LambdaQueryWrapper<TeamMember>().eq(TeamMember::getTeamId, team.getId())
                    .eq(TeamMember::getDeleted, Boolean.FALSE)).stream().map(TeamMember::getMemberId).collect(Collectors.toSet());
        } else {
            // The returned set is modified in place to add the user.
            userIds = userService.getJuniorUserId(userId);
            userIds.add(userId);
        }
        return sum(userIds, DateUtil.beginOfYear(new Date()), DateUtil.offsetMonth(DateUtil.beginOfYear(new Date()), 12));
    }

    private BigDecimal sum(Collection<Long> userIds, Date start, Date end) {
        // Example: ids {5, null, 5} reduce to {5}. An empty set returns zero before the query, so
        // sumPayment never gets an empty list.
        Set<Long> ids = userIds.stream().filter(Objects::nonNull).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal sum = paymentCollectionMapper.sumPayment(ids, start, end);
        // A null sum, as when no payment matches, becomes zero.
        return sum == null ? BigDecimal.ZERO : sum;
    }
}
