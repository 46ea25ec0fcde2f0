/*
 * Service contract over Team rows: CRUD, with paging that returns TeamVO views instead of bare
 * entities.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.Team;
import com.pritefen.vo.TeamVO;

/**
 * Teams of a department and their supervisors.
 */
public interface ITeamService extends IService<Team> {

    /**
     * Filters with a TeamVO and returns TeamVO rows.
     */
    Page<TeamVO> selectPage(Page page, TeamVO teamVO);

    Team detail(Long id);

    Boolean add(Team team);

    Boolean update(Team team);

    Boolean delete(Long id);
}
