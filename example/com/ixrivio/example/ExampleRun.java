/*
 * Runs the example host end to end under Robolectric against a local StubBillingServer. The order
 * matters: the session is registered and the base address is set before the host activity exists.
 * The host's outcome field is the only signal that the flow has ended, so the test polls it under
 * a time limit.
 */
package com.ixrivio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixrivio.sdk.R;
import com.ixrivio.sdk.internal.NetworkConfig;
import com.ixrivio.sdk.internal.PaymentSheetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import billing.StubBillingServer;

/**
 * Runs the example host under Robolectric against the backend's stand-in: the session is marked
 * paid, a test card is typed and Pay pressed, and the host prints what its listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        try (StubBillingServer backend = new StubBillingServer()) {
            backend.addSession("bs_example", "tok_example", "499.00", "INR", "merchant@okbank", "Example Merchant");
            // Marked paid up front, so the sheet's status check finds a finished payment.
            backend.markPaid("bs_example");
            NetworkConfig.setBaseUrl(backend.baseUrl());

            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            host.pay("bs_example", "tok_example");
            // Runs the pending fragment transaction so that the sheet's view exists before it is
            // looked up by TAG.
            shadowOf(Looper.getMainLooper()).idle();

            View sheet = host.getSupportFragmentManager().findFragmentByTag(PaymentSheetFragment.TAG).requireView();
            ((EditText) sheet.findViewById(R.id.card_number_edit_text)).setText("4111111111111111");
            ((EditText) sheet.findViewById(R.id.expiry_edit_text)).setText("1230");
            ((EditText) sheet.findViewById(R.id.cvc_edit_text)).setText("123");
            sheet.findViewById(R.id.pay_button).performClick();

            // Replies are delivered on the main looper, so the loop idles it and sleeps briefly to
            // give the network threads time to work. Ten seconds of wall-clock time bound the
            // wait.
            long deadline = System.currentTimeMillis() + 10_000;
            while (host.outcome == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (host.outcome == null) throw new AssertionError("no result from the payment sheet");
        }
    }
}
