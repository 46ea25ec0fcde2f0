package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A file attached to a business (e.g. a major order) at one of its links (e.g. PRODUCTION).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BusinessAttachment extends BaseEntity {

    /** MainBusinessEnum name */
    private String businessType;

    private Long businessId;

    private String link;

    private String url;
}
