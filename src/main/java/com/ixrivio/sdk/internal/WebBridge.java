package com.ixrivio.sdk.internal;

import android.webkit.JavascriptInterface;

public final class WebBridge {
    public final WebActivity activity;

    public WebBridge(WebActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the screen on a result only when finishOnResult is set.
     */
    @JavascriptInterface
    public void onTxnData(String data) {
        if (activity.finishOnResult) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void onSessionData(String data) {
    }

    @JavascriptInterface
    public void onError(String data, String error) {
        if (activity.finishOnResult) {
            activity.finish();
        }
    }

    /**
     * Always closes, whatever finishOnResult says.
     */
    @JavascriptInterface
    public void onClose() {
        activity.finish();
    }
}
