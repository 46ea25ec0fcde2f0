/*
 * Holds a section id with its table data and parameter lists.
 */
package com.pritefen.report.dto;

import lombok.Data;

import java.util.List;

@Data
public class CalculateDataDTO {

    private Long sectionId;

    private List<TableData> tableData;

    private List<Params> params;
}
