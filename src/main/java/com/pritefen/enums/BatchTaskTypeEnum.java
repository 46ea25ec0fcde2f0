package com.pritefen.enums;

/**
 * Kind of a batch (Excel) import.
 */
public enum BatchTaskTypeEnum {
    DEFAULT
}
