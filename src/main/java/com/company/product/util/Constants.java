/*
 * Shared constants; the private constructor blocks instantiation.
 */
package com.company.product.util;

public final class Constants {
    /**
     * 30 seconds × 1000 = 30000 ms.
     */
    public static final long MILLIS_IN_HALF_MINUTE = 30_000L;

    private Constants() {
    }
}
