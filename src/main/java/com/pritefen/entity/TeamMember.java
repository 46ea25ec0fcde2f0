/*
 * Maps one team membership: memberId is the user placed in the team teamId.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Member of a team.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TeamMember extends BaseEntity {

    private Long teamId;

    private Long memberId;
}
