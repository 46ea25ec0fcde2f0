package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.Team;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.TeamVO;
import org.apache.ibatis.annotations.Param;

/**
 * Teams; custom queries in mapper/TeamMapper.xml.
 */
public interface TeamMapper extends BaseMapper<Team> {

    /** teams with supervisor name and member ids, filtered by name (partial), department and supervisor */
    Page<TeamVO> getPage(Page<TeamVO> page, @Param("q") TeamVO q);
}
