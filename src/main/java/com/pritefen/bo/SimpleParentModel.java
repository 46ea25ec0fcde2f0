package com.pritefen.bo;

import lombok.Data;

/**
 * Id and name of a node together with its parent's id (used for departments).
 */
@Data
public class SimpleParentModel {

    private Long id;

    private String name;

    private Long parentId;
}
