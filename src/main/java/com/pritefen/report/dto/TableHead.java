package com.pritefen.report.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A column of an input table: the BO field it binds to and its display name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TableHead {

    private String field;

    private String name;

}
