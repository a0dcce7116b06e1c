/*
 * Starts a mutable message from text; a null text throws NullPointerException.
 */
package com.seldenix.ssp.ad.text;

public class MessageBuilder {
    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
