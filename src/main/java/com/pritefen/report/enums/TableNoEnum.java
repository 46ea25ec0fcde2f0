/*
 * Maps each report table number to a business-object class name and a placeholder token, and only
 * the first two constants carry a class name. getClassByTableNo scans the constants in declaration
 * order for an exact number match and returns that constant's class name, or null.
 */
package com.pritefen.report.enums;

import cn.hutool.core.util.StrUtil;

import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterBaseBO;
import com.pritefen.report.calculation.cityPrice.bo.BusinessCenterIndexWeightBO;

import java.util.Arrays;

public enum TableNoEnum {
  BUSINESS_CENTER_BASE("5-4-1", BusinessCenterBaseBO.class.getName(), "{{5-4-1}}"),
  BUSINESS_CENTER_INDEX_WEIGHT("5-4-2", BusinessCenterIndexWeightBO.class.getName(), "{{5-4-2}}"),
  BUSINESS_CENTER_FORMAT("5-4-3", null, "{{5-4-3}}"),
  BUSINESS_CENTER_LEVEL("5-4-4", null,"{{5-4-4}}"),
  BUSINESS_CENTER_SCALE("5-4-5",null, "{{5-4-5}}"),
  BUSINESS_CENTER_CAPACITY_SCORE("5-4-6",null,"{{5-4-6}}"),
  BUSINESS_CENTER_EFFECT_DISTANCE("5-4-7",null,"{{5-4-7}}"),
  BUSINESS_CENTER_EFFECT_SCORE("5-4-8",null,"{{5-4-8}}");

  private String tableNo;
  private String boClassName;
  private String placeHolder;

  TableNoEnum(String tableNo, String boClassName, String placeHolder) {
    this.tableNo = tableNo;
    this.boClassName = boClassName;
    this.placeHolder = placeHolder;
  }

  public String getTableNo() {
    return tableNo;
  }

  public String getBoClassName() {
    return boClassName;
  }

  public String getPlaceHolder() {
    return placeHolder;
  }

  public static String getClassByTableNo(String tableNo) {
    try {
      // A null or unknown number matches nothing, so orElse yields null and the
      // NullPointerException it causes is caught below to return null; "5-4-3" matches but returns
      // its null class name directly.
      return Arrays.stream(TableNoEnum.values()).filter(t -> StrUtil.equals(t.getTableNo(), tableNo)).findFirst().orElse(null).getBoClassName();
    } catch (NullPointerException e) {
      return null;
    }
  }
}
