/*
 * Robolectric tests of the card payment sheet against the StubBillingServer and session bs_1 set
 * up by HostTestSupport. Each test presents the sheet, idles the main looper so the fragment is
 * shown, types card details and presses Pay. It then idles until the listener or the server has
 * seen what the test expects, and checks panel visibility, field texts and the JSON bodies the
 * server received. Time-based behaviour, such as closing after a success and the ten-minute
 * timeout, is driven by advancing the looper's clock with idleFor rather than by real waiting.
 */
package com.ixrivio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.ixrivio.sdk.internal.JsonUtils;
import com.ixrivio.sdk.internal.NetworkConfig;
import com.ixrivio.sdk.internal.TransactionData;
import com.ixrivio.sdk.model.PaymentConfig;
import com.ixrivio.sdk.model.PaymentErrorCode;
import com.ixrivio.sdk.model.PaymentResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import billing.StubBillingServer;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentSheetTest extends HostTestSupport {

    /**
     * Only the session id and token vary between tests; the other constructor values stay the same
     * everywhere.
     */
    private static PaymentConfig config(String sessionId, String token) {
        return new PaymentConfig("", 0, sessionId, token, "pk_test");
    }

    private void typeCard(String number, String expiry, String cvc) {
        ((EditText) view(R.id.card_number_edit_text)).setText(number);
        ((EditText) view(R.id.expiry_edit_text)).setText(expiry);
        ((EditText) view(R.id.cvc_edit_text)).setText(cvc);
    }

    /** Presents the card sheet, types a valid card and presses Pay. */
    private Results pay(PaymentConfig config) {
        Results results = new Results();
        IxriVioSDK.presentPaymentSheet(host, config, results);
        shadowOf(Looper.getMainLooper()).idle();
        typeCard("4111111111111111", "1230", "123");
        // Returns right after the click without waiting, so each caller decides what to idle for.
        view(R.id.pay_button).performClick();
        return results;
    }

    @Test
    public void paidSessionShowsSuccessCallsOnSuccessAndCloses() {
        // Marked paid before Pay, so the first status check finds the payment finished.
        backend.markPaid("bs_1");
        Results results = new Results();
        IxriVioSDK.presentPaymentSheet(host, config("bs_1", "tok_1"), results);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.ready_container));
        assertTrue(shown(R.id.card_number_layout));

        typeCard("4111111111111111", "1230", "123");
        view(R.id.pay_button).performClick();
        assertTrue(shown(R.id.processing_container));
        // The processing timer starts at the full ten minutes that the timeout test later runs
        // out.
        assertEquals("10:00", text(R.id.processing_time_text));

        idleUntil(results::any);
        assertEquals("TXN1", results.successes.get(0).getTransactionId());
        assertEquals("PAID", results.successes.get(0).getRawStatus());
        assertTrue(shown(R.id.success_container));
        assertEquals("TXN1", text(R.id.success_txn_value));
        assertTrue(text(R.id.success_amount_value).contains("499.00"));
        // The create request's body shows the typed expiry 1230 split into month "12" and year
        // "30". The card number is sent without the spaces the field displays.
        JsonObject sent = backend.received(StubBillingServer.CREATE_PATH).get(0).body;
        assertEquals("CARD", sent.get("payMethod").getAsString());
        assertEquals("4111111111111111", sent.get("cardNumber").getAsString());
        assertEquals("12", sent.get("cardExpireMonth").getAsString());
        assertEquals("30", sent.get("cardExpireYear").getAsString());
        assertEquals("123", sent.get("cardCVV").getAsString());

        // Four seconds of looper time are enough for the sheet to dismiss itself after a success,
        // leaving no fragment under the tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(sheet());
    }

    @Test
    public void declinedPaymentShowsTheErrorPanelAndRetrySendsAgain() {
        backend.markDeclined("bs_1", "Card declined by the issuer");
        // A one-element array so the anonymous callback can write the message that the test then
        // reads.
        String[] failure = new String[1];
        IxriVioSDK.presentPaymentSheet(host, config("bs_1", "tok_1"), new PaymentResultCallback() {
            @Override public void onSuccess(String transactionId) { }
            @Override public void onFailure(String errorMessage) { failure[0] = errorMessage; }
            @Override public void onCancel() { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        typeCard("4111111111111111", "1230", "123");
        view(R.id.pay_button).performClick();

        idleUntil(() -> failure[0] != null);
        // A callback receives only the message: the server's reason prefixed with "Payment failed:
        // ". The same text appears in the error panel.
        assertEquals("Payment failed: Card declined by the issuer", failure[0]);
        assertTrue(shown(R.id.processing_error_actions));
        assertEquals(failure[0], text(R.id.processing_error_message));

        view(R.id.retry_payment_button).performClick();
        // Retry sends a second create request to the server.
        idleUntil(() -> backend.received(StubBillingServer.CREATE_PATH).size() == 2);
    }

    @Test
    public void unpaidPaymentKeepsAskingAndTimesOutAfterTenMinutes() {
        Results results = pay(config("bs_1", "tok_1"));
        // Never marked paid, so the sheet keeps asking. Waiting for two status requests shows that
        // it repeats.
        idleUntil(() -> backend.received(StubBillingServer.STATUS_PATH).size() >= 2);
        JsonObject status = backend.received(StubBillingServer.STATUS_PATH).get(0).body;
        // The status request carries the transaction id from the create reply together with the
        // billing session id.
        assertEquals("TXN1", status.get("txnId").getAsString());
        assertEquals("bs_1", status.get("billingSessionId").getAsString());
        assertFalse(results.any());
        // Every request goes through one queue, so its dispatcher threads don't pile up.
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= 4);

        // Moves the main looper's clock forward ten minutes so the timeout fires without real
        // waiting. The following idleUntil lets its result be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        idleUntil(results::any);
        assertEquals(PaymentErrorCode.TIMEOUT, results.failures.get(0).getError().getCode());
        assertTrue(shown(R.id.processing_error_actions));
        // Exactly one failure: the polling still in progress at the timeout must not report a
        // second one.
        assertEquals(1, results.failures.size());
    }

    /**
     * Writes a TransactionData and then one more string. Reading the object back must consume
     * exactly its own fields, or the following readString would return something else.
     */
    @Test
    public void transactionDataReadsBackOnlyWhatItWrote() {
        Parcel parcel = Parcel.obtain();
        JsonUtils.gson.fromJson("{\"orderId\":\"success\",\"upiId\":\"Paid\"}", TransactionData.class)
                .writeToParcel(parcel, 0);
        parcel.writeString("next value");
        parcel.setDataPosition(0);
        assertEquals("Paid", TransactionData.CREATOR.createFromParcel(parcel).upiId);
        assertEquals("next value", parcel.readString());
        parcel.recycle();
    }

    @Test
    public void cardRulesShowTheFieldErrorAndSendNothing() {
        IxriVioSDK.presentPaymentSheet(host, config("bs_1", "tok_1"), new Results());
        shadowOf(Looper.getMainLooper()).idle();
        // A CVC containing a letter is refused whole, so that field stays empty. The number is
        // grouped in fours and the expiry gets a slash as they are typed.
        typeCard("4111111111111111", "1230", "12a3");
        assertEquals("4111 1111 1111 1111", text(R.id.card_number_edit_text));
        assertEquals("12/30", text(R.id.expiry_edit_text));
        assertEquals("", text(R.id.cvc_edit_text));

        // Each row gives the number, expiry and CVC, the layout that must show the error, and the
        // error text. The rows cover too few digits, a changed last digit, three expiry digits,
        // month 13, an expiry the sheet treats as expired, and a two-digit CVC.
        String[][] cases = {
                {"411111111111", "1230", "123", "card", "Enter a valid card number"},
                {"4111111111111112", "1230", "123", "card", "Enter a valid card number"},
                {"4111111111111111", "123", "123", "expiry", "Enter a valid expiry date (MM/YY)"},
                {"4111111111111111", "1330", "123", "expiry", "Invalid month"},
                {"4111111111111111", "0120", "123", "expiry", "Card has expired"},
                {"4111111111111111", "1230", "12", "cvc", "Enter a valid CVC"},
        };
        for (String[] c : cases) {
            typeCard(c[0], c[1], c[2]);
            view(R.id.pay_button).performClick();
            int layout = c[3].equals("card") ? R.id.card_number_layout
                    : c[3].equals("expiry") ? R.id.expiry_layout : R.id.cvc_layout;
            assertEquals(c[4], String.valueOf(((TextInputLayout) view(layout)).getError()));
            // A failed check keeps the form on screen.
            assertTrue(shown(R.id.ready_container));
        }
        // Idled first so that any request would already have been sent. The empty list then shows
        // that no failed check reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.received.isEmpty());
    }

    @Test
    public void cancelAndDismissEachReportOnCancelOnce() {
        Results cancelled = pay(config("bs_1", "tok_1"));
        // The sheet is already processing at this point, so cancelling from the processing panel
        // also ends in a single onCancel.
        view(R.id.cancel_payment_button).performClick();
        idleUntil(() -> sheet() == null);
        assertEquals(1, cancelled.cancels);

        Results dismissed = new Results();
        IxriVioSDK.presentPaymentSheet(host, config("bs_1", "tok_1"), dismissed);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog itself, as a back press or an outside tap does, must also report
        // onCancel once and no failure.
        sheet().getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed.cancels);
        assertTrue(dismissed.failures.isEmpty());
    }

    @Test
    public void backendErrorsEndInTheFailurePathWithTheirMessage() {
        // A wrong token is refused. The failure keeps the server's raw code, and the sheet shows
        // the session-expired text as a toast.
        Results expired = pay(config("bs_1", "wrong-token"));
        idleUntil(expired::any);
        assertEquals("07", expired.failures.get(0).getError().getRawCode());
        assertEquals(host.getString(R.string.str_err_session_expired), ShadowToast.getTextOfLatestToast());

        Results unknown = pay(config("bs_unknown", "tok_1"));
        idleUntil(unknown::any);
        // An unknown session comes back as HTTP 422, and the message from its body follows the
        // "Payment failed: " prefix.
        assertEquals("422", unknown.failures.get(0).getError().getRawCode());
        assertEquals("Payment failed: Unknown billing session", unknown.failures.get(0).getError().getMessage());

        // From here on, failWith makes the server answer with the given status and body.
        backend.failWith(500, "Internal error");
        Results serverError = pay(config("bs_1", "tok_1"));
        idleUntil(serverError::any);
        assertEquals("Payment failed: " + host.getString(R.string.generic_server_down),
                serverError.failures.get(0).getError().getMessage());

        // A 200 reply still fails when its body is an HTML page or plain text instead of JSON;
        // each case has its own message.
        backend.failWith(200, "<!DOCTYPE html><html><body>Maintenance</body></html>");
        Results html = pay(config("bs_1", "tok_1"));
        idleUntil(html::any);
        assertEquals("Payment failed: Error: HTML response", html.failures.get(0).getError().getMessage());

        backend.failWith(200, "Service unavailable");
        Results plainText = pay(config("bs_1", "tok_1"));
        idleUntil(plainText::any);
        assertEquals("Payment failed: Error: Invalid response", plainText.failures.get(0).getError().getMessage());

        // With the server closed the request cannot connect, which maps to NETWORK_ERROR and the
        // no_internet text.
        backend.close();
        Results offline = pay(config("bs_1", "tok_1"));
        idleUntil(offline::any);
        assertEquals("Payment failed: " + host.getString(R.string.no_internet),
                offline.failures.get(0).getError().getMessage());
        assertEquals(PaymentErrorCode.NETWORK_ERROR, offline.failures.get(0).getError().getCode());
    }
}
