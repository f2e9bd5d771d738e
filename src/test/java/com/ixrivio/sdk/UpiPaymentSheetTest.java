package com.ixrivio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrivio.sdk.internal.LinkClickSpan;
import com.ixrivio.sdk.model.PaymentErrorCode;
import com.ixrivio.sdk.model.UpiApp;
import com.ixrivio.sdk.model.UpiPaymentRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import billing.StubBillingServer;

@RunWith(RobolectricTestRunner.class)
public class UpiPaymentSheetTest extends HostTestSupport {
    /**
     * Its package matches the app installed before each test.
     */
    private static final UpiApp PHONEPE = new UpiApp("PhonePe", "com.phonepe.app", null);

    @Before
    public void installUpiApp() {
        installUpiApp("com.phonepe.app", "PhonePe");
    }

    /** Presents the UPI sheet for the app and returns the intent that launched it. */
    private Intent presentAndLaunch(UpiApp app, Results results) {
        IxriVioSDK.presentUpiPayment(host, new UpiPaymentRequest("bs_1", "tok_1", "", 0, app, 2000L), results);
        // Waits either for a recorded app launch or for an early result when the request is
        // rejected before any launch.
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null || results.any());
        // Peeks, so the launch stays recorded, and returns null when a result has already arrived.
        return results.any() ? null : shadowOf(host).peekNextStartedActivityForResult().intent;
    }

    private void pollUntil(Results results) {
        idleUntil(() -> {
            // Each check advances simulated time by 500 ms so that delayed work, such as the next
            // status poll, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return results.any();
        });
    }

    @Test
    public void paidUpiPaymentLaunchesTheChosenAppAndPollsToSuccess() {
        Results results = new Results();
        Intent launched = presentAndLaunch(PHONEPE, results);
        JsonObject sent = backend.received(StubBillingServer.CREATE_PATH).get(0).body;
        // The create request names the method "UPI" and names the app "PHONEPE" for the app called
        // "PhonePe".
        assertEquals("UPI", sent.get("payMethod").getAsString());
        assertEquals("PHONEPE", sent.get("upiAppName").getAsString());

        // The launch targets the chosen package and carries the server's link as it is. Its values
        // come from the bs_1 session, and TXN1 is the first transaction id the server numbers.
        assertEquals("com.phonepe.app", launched.getPackage());
        Uri link = launched.getData();
        assertEquals("upi", link.getScheme());
        assertEquals("merchant@okbank", link.getQueryParameter("pa"));
        assertEquals("Test Merchant", link.getQueryParameter("pn"));
        assertEquals("499.00", link.getQueryParameter("am"));
        assertEquals("INR", link.getQueryParameter("cu"));
        assertEquals("Payment TXN1", link.getQueryParameter("tn"));
        assertEquals("TXN1", link.getQueryParameter("tr"));
        // While the app is open the sheet shows processing and hides the card fields.
        assertTrue(shown(R.id.processing_container));
        assertFalse(shown(R.id.card_number_layout));

        // Until this call the server answers PENDING, so success can only come from a later poll.
        backend.markPaid("bs_1");
        pollUntil(results);
        assertEquals("TXN1", results.successes.get(0).getTransactionId());
        assertTrue(shown(R.id.success_container));
    }

    @Test
    public void rotatingWhilePollingKeepsTheOnePaymentAndFinishesIt() {
        presentAndLaunch(PHONEPE, new Results());
        // Recreating the activity mid-poll replaces host, so the test waits on the new host's
        // success view.
        host = hostController.recreate().get();
        backend.markPaid("bs_1");
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shown(R.id.success_container);
        });
        // A single create request shows that the recreated sheet kept the same transaction rather
        // than starting another.
        assertEquals(1, backend.received(StubBillingServer.CREATE_PATH).size());
        assertEquals("TXN1", text(R.id.success_txn_value));
    }

    @Test
    public void failedUpiPaymentEndsInOnFailureAndItsLinkOpensTheInstructions() {
        Results results = new Results();
        Intent launched = presentAndLaunch(PHONEPE, results);
        // The session is declined before the app reports, so the next poll reads FAILED with this
        // message.
        backend.markDeclined("bs_1", "Declined by the bank, view instructions for help");
        // The app's own report leads back to polling: the backend's status decides.
        shadowOf(host).receiveResult(launched, Activity.RESULT_OK, new Intent().setData(Uri.parse("Status=FAILURE")));
        pollUntil(results);
        // onFailure gets the server's message after a "Payment failed: " prefix.
        assertEquals("Payment failed: Declined by the bank, view instructions for help",
                results.failures.get(0).getError().getMessage());
        assertTrue(shown(R.id.processing_error_actions));

        TextView message = view(R.id.processing_error_message);
        LinkClickSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), LinkClickSpan.class);
        // The first LinkClickSpan in the error message opens the instructions dialog.
        links[0].onClick(message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingOrUninstalledAppEndsInInvalidRequest() {
        Results none = new Results();
        // A null app is rejected before any launch, so presentAndLaunch returns null.
        presentAndLaunch(null, none);
        assertEquals(PaymentErrorCode.INVALID_REQUEST, none.failures.get(0).getError().getCode());
        assertEquals("Selected UPI app is required.", none.failures.get(0).getError().getMessage());

        Results uninstalled = new Results();
        // A package that isn't installed is rejected the same way, with its own message.
        presentAndLaunch(new UpiApp("Other", "com.example.notinstalled", null), uninstalled);
        assertEquals(PaymentErrorCode.INVALID_REQUEST, uninstalled.failures.get(0).getError().getCode());
        assertEquals("Selected UPI app is not available.", uninstalled.failures.get(0).getError().getMessage());
    }

    @Test
    public void instructionsShowTheUpiIdAndAmountAndCloseOnGotIt() {
        presentAndLaunch(PHONEPE, new Results());
        view(R.id.view_instruction_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String body = ((TextView) dialog.findViewById(R.id.instruction_body)).getText().toString();
        // Both values come from the bs_1 session, and the amount gets a rupee sign.
        assertTrue(body, body.contains("UPI ID: merchant@okbank"));
        assertTrue(body, body.contains("Amount: ₹499.00"));
        dialog.findViewById(R.id.instruction_got_it).performClick();
        assertFalse(dialog.isShowing());

        // Reopened to check that the close button also dismisses it.
        view(R.id.view_instruction_button).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.instruction_close).performClick();
        assertFalse(again.isShowing());
    }
}
