package com.pritefen.vo;

import com.pritefen.entity.Team;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A team with its supervisor's name and its members' ids.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TeamVO extends Team {

    private String supervisorName;

    private List<Long> memberIds;
}
