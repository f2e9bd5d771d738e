/*
 * Exposes callbacks to JavaScript running in the WebActivity's page. Each call is forwarded to the
 * matching listener when one is set, and the activity is closed where the call requires it.
 */
package com.ixrivio.sdk.internal;

import android.webkit.JavascriptInterface;

public final class WebBridge {
    public final WebActivity activity;

    public WebBridge(WebActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the screen on a result only when autoClose is set.
     */
    @JavascriptInterface
    public void onTxnData(String data) {
        // Each listener is optional. A null listener is skipped, and the call still goes on to the
        // close check.
        if (activity.listeners.transactionListener != null) {
            activity.listeners.transactionListener.onTxnData(data);
        }
        if (activity.autoClose) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void onSessionData(String data) {
        // Session data is only forwarded. Unlike results and errors, it never closes the activity.
        if (activity.listeners.sessionListener != null) {
            activity.listeners.sessionListener.onSessionData(data);
        }
    }

    @JavascriptInterface
    public void onError(String data, String error) {
        if (activity.listeners.errorListener != null) {
            activity.listeners.errorListener.onError(data, error);
        }
        // Errors follow the same autoClose rule as transaction results.
        if (activity.autoClose) {
            activity.finish();
        }
    }

    /**
     * Always closes, whatever autoClose says.
     */
    @JavascriptInterface
    public void onClose() {
        if (activity.listeners.closeListener != null) {
            activity.listeners.closeListener.onClose();
        }
        activity.finish();
    }
}
