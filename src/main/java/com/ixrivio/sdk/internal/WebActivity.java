/*
 * Shows the session url in a WebView with JavaScript enabled and exposes a WebBridge to the page's
 * scripts under the name Android. The progress bar stays visible until PageLoadClient hides it
 * when the page finishes.
 */
package com.ixrivio.sdk.internal;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.RestrictTo;

import com.ixrivio.sdk.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class WebActivity extends BaseSessionActivity {

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  // enable JS
        webView.addJavascriptInterface(new WebBridge(this), "Android");
        // The clients are set before loadUrl so that the first load already reports to them.
        webView.setWebViewClient(new PageLoadClient(this));
        webView.setWebChromeClient(new WebProgressChromeClient(this));

        webView.loadUrl(this.url);

    }
}
