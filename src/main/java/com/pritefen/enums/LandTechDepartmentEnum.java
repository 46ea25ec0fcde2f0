/*
 * Lists land-tech departments; getName returns the Chinese label, while name() returns the
 * constant.
 */
package com.pritefen.enums;

/**
 * 土地技术类部门: 其人员的参与提成转入个人提成奖金池.
 */
public enum LandTechDepartmentEnum {
    LAND_PLANNING("土规部");

    private final String name;

    LandTechDepartmentEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
