package com.ixrivio.sdk.listeners;

/**
 * Receives session data updates from the SDK.
 */
public interface SessionListener {
    /**
     * Status arrives as a plain string; this interface defines no fixed values.
     */
    void onSessionData(String status);
}
