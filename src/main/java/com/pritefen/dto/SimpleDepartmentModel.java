package com.pritefen.dto;

import lombok.Data;

/**
 * Department filter: id, name (partial match) and superior department.
 */
@Data
public class SimpleDepartmentModel {

    private Long id;

    private String name;

    private Long parentId;
}
