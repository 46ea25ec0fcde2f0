package com.pritefen.vo;

import com.pritefen.entity.ResourceTransfer;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A transfer with the names of the users in it and, in detail, the resource itself.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ResourceTransferVO extends ResourceTransfer {

    private String currentUserName;

    private String originalUserName;

    private String operatorName;

    /** the item, customer or opportunity transferred */
    private Object resource;
}
