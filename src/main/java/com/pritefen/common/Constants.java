/*
 * Holds shared BigDecimal constants; HUNDRED is the exact integer 100.
 */
package com.pritefen.common;

import java.math.BigDecimal;

/**
 * Shared constants.
 */
public class Constants {

    public static final BigDecimal HUNDRED = new BigDecimal(100);
}
