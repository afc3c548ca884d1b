/*
 * Small numeric helpers.
 */
package com.ai.aif.csf.common.function;

public class Functions {

    private Functions() {
    }

    /**
     * part占total的百分比；total不大于0时为0。
     */
    public static double percentage(long part, long total) {
        // E.g. percentage(3, 12) is 25.0; multiplying by 100.0 first keeps the division in
        // floating point.
        return total <= 0 ? 0 : part * 100.0 / total;
    }
}
