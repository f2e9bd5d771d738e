/*
 * Shows the activity's progress bar while a page loads and hides it once loading reaches 100
 * percent.
 */
package com.ixrivio.sdk.internal;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebProgressChromeClient extends WebChromeClient {
    public final WebActivity activity;

    public WebProgressChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Only a bar that is GONE is made visible again, so a bar that is INVISIBLE stays as it
        // is.
        if (newProgress < 100 && activity.progressBar.getVisibility() == View.GONE) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
