/*
 * Base for the session screens. onCreate reads sessionId, url and autoClose from the launching
 * intent and fetches that session's listeners from SessionRegistry, finishing when none are
 * registered. setContentView always adds system-bar padding. onDestroy drops the registry entry,
 * so a session's listeners live as long as its activity.
 */
package com.ixrivio.sdk.internal;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixrivio.sdk.R;

public abstract class BaseSessionActivity extends AppCompatActivity {

    public String sessionId;
    public String url;
    public boolean autoClose;
    public SessionRegistry.Listeners listeners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is drawn behind the status and navigation bars, which is why applyWindowInsets
        // pads the root view.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        sessionId = getIntent().getStringExtra("sessionId");
        url = getIntent().getStringExtra("url");
        // A missing extra counts as true, so the screen closes after a result unless the launcher
        // opts out.
        autoClose = getIntent().getBooleanExtra("autoClose", true);

        // Without a registered entry for this session there is no one to report to
        listeners = sessionId != null ? SessionRegistry.getInstance().listeners.get(sessionId) : null;
        if (listeners == null) {
            // finish() only schedules the close; a subclass's onCreate still runs after super
            // returns, with listeners null.
            finish();
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyWindowInsets();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (sessionId != null)
            SessionRegistry.getInstance().listeners.remove(sessionId);
    }

    public final void applyWindowInsets() {
        View rootView = findViewById(R.id.main);
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The padding on each side equals the bar size there, and the insets are returned
                // unconsumed so child views still receive them.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }
    }
}
