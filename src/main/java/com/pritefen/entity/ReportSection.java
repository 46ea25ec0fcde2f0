package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A report section: its HTML template (with placeholders such as {{5-4-1}}) and the raw
 * calculation input last stored for it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ReportSection extends BaseEntity {

    private String section;

    private String calculateData;
}
