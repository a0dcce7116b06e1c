/*
 * Joins a prefix and a value by string concatenation; a null value appends "null".
 */
package com.seldenix.ssp.ad.stat;

public class ValueFormatter {
    public static String join(String prefix, Object value) {
        return prefix + value;
    }
}
