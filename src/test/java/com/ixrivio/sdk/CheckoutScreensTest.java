/*
 * Robolectric tests of the two checkout screens opened through IxriVioSDK. Robolectric does not
 * launch started activities, so each helper builds the screen from the intent the host started.
 * This exercises the extras and the SessionRegistry entry as a real launch would. Listener calls
 * are appended to calls as tagged strings, and the tests compare that list in order.
 */
package com.ixrivio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixrivio.sdk.internal.UpiPaymentActivity;
import com.ixrivio.sdk.internal.WebActivity;
import com.ixrivio.sdk.internal.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckoutScreensTest extends HostTestSupport {
    /**
     * The parameters are percent-encoded; the typed-ID test checks that they come back decoded
     * after pa is replaced.
     */
    private static final String UPI_LINK =
            "upi://pay?pa=merchant%40okbank&pn=Test%20Merchant&am=499.00&cu=INR&tn=Order%2042&tr=T42";
    private final List<String> calls = new ArrayList<>();

    private WebActivity openWeb(boolean autoClose) {
        IxriVioSDK.openWebCheckout(host, "https://checkout.example.com/pay", autoClose,
                txn -> calls.add("txn:" + txn), status -> calls.add("session:" + status),
                (code, message) -> calls.add("error:" + code + ":" + message), () -> calls.add("close"));
        return Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private UpiPaymentActivity openUpi() {
        IxriVioSDK.openUpiCheckout(host, UPI_LINK, true, txn -> calls.add("txn:" + txn), null, null, null);
        UpiPaymentActivity screen = Robolectric.buildActivity(UpiPaymentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(screen).getNextStartedActivityForResult(); // the start of this screen itself
        // Runs pending main-thread work so the screen's app list is ready before the tests read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void webCheckoutHandsEachBridgeCallToItsListenerAndAutoCloses() {
        WebActivity web = openWeb(true);
        assertEquals("https://checkout.example.com/pay", shadowOf(web.webView).getLastLoadedUrl());
        // The page reaches the screen through the JavaScript interface named Android, so the test
        // calls its methods directly, as the page would.
        WebBridge bridge = (WebBridge) shadowOf(web.webView).getJavascriptInterface("Android");
        bridge.onSessionData("ACTIVE");
        assertFalse(web.isFinishing());
        bridge.onTxnData("SUCCESS");
        // With autoClose on, a transaction result finishes the screen. The later error and close
        // calls still reach their listeners, because finishing does not yet remove the registry
        // entry.
        assertTrue(web.isFinishing());
        bridge.onError("E42", "Declined");
        bridge.onClose();
        assertEquals(Arrays.asList("session:ACTIVE", "txn:SUCCESS", "error:E42:Declined", "close"), calls);
    }

    @Test
    public void webCheckoutWithoutAutoCloseClosesOnlyOnClose() {
        WebActivity web = openWeb(false);
        WebBridge bridge = (WebBridge) shadowOf(web.webView).getJavascriptInterface("Android");
        bridge.onTxnData("SUCCESS");
        bridge.onError("E42", "Declined");
        assertFalse(web.isFinishing());
        bridge.onClose();
        assertTrue(web.isFinishing());
    }

    @Test
    public void upiCheckoutLaunchesTheChosenAppAndHandsOnItsResponse() {
        installUpiApp("com.phonepe.app", "PhonePe");
        UpiPaymentActivity screen = openUpi();
        assertEquals("PhonePe", screen.upiApps.get(0).getAppName());

        // With no app selected, Pay only shows a toast and launches nothing.
        screen.payButton.performClick();
        assertEquals("Please select an app to pay", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Selecting the first row makes the launch go to that app's package, with the link
        // unchanged.
        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.payButton.performClick();
        Intent launched = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.phonepe.app", launched.getPackage());
        assertEquals(UPI_LINK, launched.getDataString());

        // The UPI app's reply, delivered as the response extra, reaches the TransactionListener
        // unparsed. With autoClose on, the screen then finishes.
        shadowOf(screen).receiveResult(launched, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=U1&Status=SUCCESS"));
        assertEquals(Arrays.asList("txn:txnId=U1&Status=SUCCESS"), calls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upiCheckoutWithATypedIdReplacesPaAndNeedsAnId() {
        installUpiApp("com.phonepe.app", "PhonePe");
        UpiPaymentActivity screen = openUpi();
        // After switching to the typed-ID option, an empty ID is an error before any launch.
        screen.paymentMethodGroup.check(R.id.enter_upi_id_radio_button);
        screen.payButton.performClick();
        assertEquals("Please enter a UPI ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        screen.upiIdInput.setText("buyer@okaxis");
        screen.payButton.performClick();
        // Only pa changes to the typed ID. Name, amount, currency, note and reference are carried
        // over from the original link.
        Uri link = shadowOf(screen).getNextStartedActivityForResult().intent.getData();
        assertEquals("buyer@okaxis", link.getQueryParameter("pa"));
        assertEquals("Test Merchant", link.getQueryParameter("pn"));
        assertEquals("499.00", link.getQueryParameter("am"));
        assertEquals("INR", link.getQueryParameter("cu"));
        assertEquals("Order 42", link.getQueryParameter("tn"));
        assertEquals("T42", link.getQueryParameter("tr"));
    }
}
