package com.pritefen.vo;

import com.pritefen.entity.UserTarget;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业绩目标查询条件与结果.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserTargetVO extends UserTarget {
}
