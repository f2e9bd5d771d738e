/*
 * Hides the WebActivity's progress bar each time the WebView reports that a page has finished
 * loading; nothing here shows the bar again.
 */
package com.ixrivio.sdk.internal;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageLoadClient extends WebViewClient {
    public final WebActivity activity;

    public PageLoadClient(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }
}
