/*
 * A per-thread boolean flag that starts as false on every thread.
 */
package com.ixrivio.sdk.internal;

public final class BooleanFlag extends ThreadLocal<Boolean> {
    @Override
    public final Boolean initialValue() {
        return Boolean.FALSE;
    }
}
