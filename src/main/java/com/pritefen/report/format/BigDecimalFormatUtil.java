package com.pritefen.report.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding helpers of the report calculation.
 */
public class BigDecimalFormatUtil {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * value / divisor × 100, rounded half up to 2 places; a zero divisor throws ArithmeticException.
     */
    public static BigDecimal divideResult_Multiply100Scale2HalfUp(BigDecimal value, BigDecimal divisor) {
        return value.multiply(HUNDRED).divide(divisor, 2, RoundingMode.HALF_UP);
    }

    /**
     * Rounds half up to a multiple of 10: 93.25 gives 90, 95 gives 100.
     */
    public static BigDecimal format_Divide10Scale0HalfUpMultiply10(BigDecimal value) {
        return value.divide(BigDecimal.TEN, 0, RoundingMode.HALF_UP).multiply(BigDecimal.TEN);
    }
}
