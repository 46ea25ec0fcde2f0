package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A valuation target of a major order; reportNo is the report number taken for it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MajorTarget extends BaseEntity {

    private Long majorId;

    private String type;

    private String name;

    private String reportNo;
}
