package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Department taking part in the round-robin allotment of a business type.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SortedDepartment extends BaseEntity {

    private Long departmentId;

    private String businessType;

    private Integer sortedIndex;
}
