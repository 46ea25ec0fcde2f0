/*
 * Carries a calculation request as an action name plus a JSON string; the validation annotations
 * require both fields to be non-empty.
 */
package com.pritefen.report.dto;

import com.github.liangbaika.validate.annations.AbcValidate;
import com.github.liangbaika.validate.enums.Check;
import lombok.Data;

@Data
public class CalculateDataRequestDTO {

  @AbcValidate(required = true, message = "计算类型不能为空", fun = Check.NotEmpty)
  private String action;

  @AbcValidate(required = true, message = "计算数据不能为空", fun = Check.NotEmpty)
  private String jsonString;

}
