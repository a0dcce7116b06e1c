/*
 * Appends the throwable's string form to the caller's builder, which keeps the change, and returns
 * the full text.
 */
package com.seldenix.ssp.ad.text;

public class ExceptionFormatter {
    /** The builder's text followed by the exception. */
    public static String format(Throwable e, StringBuilder builder) {
        return builder.append(e).toString();
    }
}
