package com.pritefen.enums;

/**
 * State of an item worked out from its stage dates.
 */
public enum ItemStateEnum {

    PENDING("进行中"),

    COMPLETED("已完成"),

    UNPLAYED("未开始");

    private final String name;

    ItemStateEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
