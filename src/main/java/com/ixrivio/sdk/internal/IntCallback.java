/*
 * A callback that takes one primitive int value and returns nothing.
 */
package com.ixrivio.sdk.internal;

public interface IntCallback {
    void accept(int value);
}
