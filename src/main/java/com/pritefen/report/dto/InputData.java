/*
 * Holder built through a builder, grouping a section id, parameters and input tables.
 */
package com.pritefen.report.dto;

import lombok.Builder;
import lombok.Data;

import java.util.List;

@Data
@Builder
public class InputData {

  private List<Params> params;

  private List<InputTableData> inputTableData;

  private Long sectionId;

}
