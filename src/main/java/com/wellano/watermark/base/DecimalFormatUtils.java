package com.wellano.watermark.base;

import java.text.DecimalFormat;

/**
 * Number formatting with a DecimalFormat pattern.
 */
public class DecimalFormatUtils {

    /**
     * Formats value with pattern, e.g. "#.##%" and 0.33333 give "33.33%", and 1 gives "100%".
     */
    public static String UseApplyPatternMethodFormat(String pattern, double value) {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern(pattern);
        return format.format(value);
    }
}
