/*
 * Service contract over UserTarget rows: single-record reads and writes, a filtered list, and
 * yearly targets for one user or a team.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.UserTarget;
import com.pritefen.vo.UserTargetVO;

import java.util.List;

/**
 * <p>
 * 员工业绩目标 服务类
 * </p>
 */
public interface IUserTargetService extends IService<UserTarget> {

    UserTarget detail(Long id);

    /**
     * 设置当前登录人的业绩目标.
     */
    Boolean add(UserTarget userTarget);

    Boolean update(UserTarget userTarget);

    /**
     * Filters with a UserTargetVO and returns UserTargetVO rows, with no paging.
     */
    List<UserTargetVO> getList(UserTargetVO userTargetVO);

    /**
     * 员工的年度目标; 未设置回款目标时为0.
     */
    UserTarget getUserTarget(Long userId);

    /**
     * 团队（所带团队成员或下属及本人）的年度目标合计.
     */
    UserTarget getTeamTarget(Long userId);
}
