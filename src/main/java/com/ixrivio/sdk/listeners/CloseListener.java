/*
 * Callback with no arguments, invoked when something closes.
 */
package com.ixrivio.sdk.listeners;

public interface CloseListener {
    void onClose();
}
