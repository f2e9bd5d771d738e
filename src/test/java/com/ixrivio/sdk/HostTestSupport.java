/*
 * Base class of the SDK's Robolectric tests. Before each test it starts a new StubBillingServer,
 * points NetworkConfig at it, registers session bs_1 with token tok_1 and amount 499.00, and sets
 * up a ThemedHost. After each test it closes the server. The view, text and shown helpers reach
 * into the sheet found under PaymentSheetFragment.TAG, so they work only while a sheet is showing.
 */
package com.ixrivio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrivio.sdk.internal.NetworkConfig;
import com.ixrivio.sdk.internal.PaymentSheetFragment;
import com.ixrivio.sdk.model.PaymentResult;
import com.ixrivio.sdk.model.PaymentResultListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.StubBillingServer;

/** A host activity with the SDK theme, and the backend's stand-in that the SDK is pointed at. */
public abstract class HostTestSupport {
    protected StubBillingServer backend;
    protected AppCompatActivity host;
    /**
     * Kept next to host so a test can drive the activity's lifecycle.
     */
    protected ActivityController<ThemedHost> hostController;

    /** A host app's screen in the SDK theme, also when it is recreated. */
    public static class ThemedHost extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_IxriVioSDK);
            super.onCreate(savedInstanceState);
        }
    }

    /** What a host's listener receives. */
    protected static final class Results implements PaymentResultListener {
        public final List<PaymentResult> successes = new ArrayList<>();
        public final List<PaymentResult> failures = new ArrayList<>();
        /**
         * A count rather than a list, so a test can check that onCancel came exactly once.
         */
        public int cancels;

        @Override public void onSuccess(PaymentResult result) { successes.add(result); }
        @Override public void onFailure(PaymentResult result) { failures.add(result); }
        @Override public void onCancel() { cancels++; }

        /**
         * True after any callback, which makes it the usual idleUntil condition.
         */
        public boolean any() { return !successes.isEmpty() || !failures.isEmpty() || cancels > 0; }
    }

    @Before
    public void startHost() throws IOException {
        backend = new StubBillingServer();
        // Set before the host or any sheet exists, so every request of the test goes to this
        // test's server.
        NetworkConfig.setBaseUrl(backend.baseUrl());
        backend.addSession("bs_1", "tok_1", "499.00", "INR", "merchant@okbank", "Test Merchant");
        hostController = Robolectric.buildActivity(ThemedHost.class);
        host = hostController.setup().get();
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    /** Runs the main looper until the condition holds; Volley delivers its replies there. */
    protected static void idleUntil(BooleanSupplier condition) {
        // A wall-clock limit of ten seconds. The assertion fails the test with "timed out waiting"
        // if the condition never holds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to produce the reply that the next
                // idle delivers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected PaymentSheetFragment sheet() {
        // Null when no sheet is showing, for example after the sheet has dismissed itself.
        return (PaymentSheetFragment) host.getSupportFragmentManager().findFragmentByTag(PaymentSheetFragment.TAG);
    }

    /** Installs an app whose activity handles upi://pay links. */
    protected void installUpiApp(String packageName, String label) {
        // The activity name is built from the package; only the filter below matters for matching.
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        ActivityInfo info = shadowOf(host.getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked cast, so the caller's type must match the view. It throws if there is no sheet
        // or the sheet has no view.
        return (T) sheet().requireView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean shown(int id) {
        // Checks only the view's own visibility, not its parents'.
        return view(id).getVisibility() == View.VISIBLE;
    }
}
