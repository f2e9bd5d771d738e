package com.ixrivio.sdk.internal;

/**
 * Every thread starts with Boolean.FALSE until it sets its own value.
 */
public final class BooleanFlag extends ThreadLocal<Object> {
    @Override
    public final Object initialValue() {
        return Boolean.FALSE;
    }
}
