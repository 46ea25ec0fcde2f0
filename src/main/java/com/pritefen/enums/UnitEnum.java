package com.pritefen.enums;

/**
 * Units an item can belong to; the name is stored in Item.belongTo.
 */
public enum UnitEnum {
    TJC
}
