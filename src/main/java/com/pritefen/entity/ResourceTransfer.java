package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import com.pritefen.enums.BusinessResourceEnum;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A transfer of a resource (item, customer, opportunity) from one holder to another.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ResourceTransfer extends BaseEntity {

    /** stored as the enum name */
    private BusinessResourceEnum resourceType;

    private Long resourceId;

    /** the new holder */
    private Long currentUserId;

    private Long originalUserId;

    private Long operatorId;
}
