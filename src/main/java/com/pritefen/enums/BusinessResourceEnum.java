package com.pritefen.enums;

/**
 * Kinds of resource that can be transferred between holders.
 */
public enum BusinessResourceEnum {
    ITEM,
    CUSTOMER,
    BUSINESS_OPPORTUNITY
}
