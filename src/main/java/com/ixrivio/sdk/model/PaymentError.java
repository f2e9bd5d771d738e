/*
 * Immutable error value pairing a PaymentErrorCode category with a readable message and,
 * optionally, the raw code string it came from.
 */
package com.ixrivio.sdk.model;

import androidx.annotation.Nullable;

public class PaymentError {

    private final PaymentErrorCode code;
    private final String message;
    /**
     * Null when the error was built with the two-argument constructor, as the cancelled and
     * timeout factories in PaymentResponse do.
     */
    @Nullable
    private final String rawCode;

    /**
     * Leaves rawCode null.
     */
    public PaymentError(PaymentErrorCode code, String message) {
        this(code, message, null);
    }

    public PaymentError(PaymentErrorCode code, String message, @Nullable String rawCode) {
        this.code = code;
        this.message = message;
        this.rawCode = rawCode;
    }

    public PaymentErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public String getRawCode() {
        return rawCode;
    }
}
