/*
 * Holds a compiled pattern that accepts a run of 13 to 19 digits as a card number.
 */
package com.ixrivio.sdk.internal;

import java.util.regex.Pattern;

public abstract class CardPatterns {
    public static final Pattern cardNumberPattern = Pattern.compile("\\d{13,19}");
}
