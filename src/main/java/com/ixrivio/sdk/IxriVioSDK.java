/*
 * Static entry points for a host app. The three present methods pack their inputs into a Bundle
 * keyed by PaymentSheetFragment's argument names and show the sheet under
 * PaymentSheetFragment.TAG, so it can be found again by that tag. The listener or callback goes to
 * the fragment directly, not through the bundle. The two open methods instead register the host's
 * listeners in SessionRegistry under a fresh random id. They then start a separate activity that
 * carries that id, the URL and the autoClose flag as extras.
 */
package com.ixrivio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixrivio.sdk.internal.PaymentSheetFragment;
import com.ixrivio.sdk.internal.SessionRegistry;
import com.ixrivio.sdk.internal.UpiPaymentActivity;
import com.ixrivio.sdk.internal.WebActivity;
import com.ixrivio.sdk.listeners.CloseListener;
import com.ixrivio.sdk.listeners.IxriVioErrorListener;
import com.ixrivio.sdk.listeners.SessionListener;
import com.ixrivio.sdk.listeners.TransactionListener;
import com.ixrivio.sdk.model.PaymentConfig;
import com.ixrivio.sdk.model.PaymentResultCallback;
import com.ixrivio.sdk.model.PaymentResultListener;
import com.ixrivio.sdk.model.UpiApp;
import com.ixrivio.sdk.model.UpiPaymentRequest;

import java.util.UUID;

/**
 * The entry point of a host app: presents the payment sheet and opens the checkout screens.
 * The backend's address is set first with NetworkConfig.setBaseUrl.
 */
public final class IxriVioSDK {

    /**
     * No instances; every member is static.
     */
    private IxriVioSDK() {}

    /**
     * Results reach the listener as PaymentResult objects. show commits the fragment
     * asynchronously, so the sheet exists only after the main looper has run, which is why the
     * tests idle it first.
     */
    public static void presentPaymentSheet(@NonNull FragmentActivity activity,
                                           @NonNull PaymentConfig config,
                                           @NonNull PaymentResultListener listener) {
        PaymentSheetFragment.newInstance(toArguments(config), listener)
                .show(activity.getSupportFragmentManager(), PaymentSheetFragment.TAG);
    }

    /**
     * Same sheet and same arguments, but the PaymentResultCallback receives plain strings: a
     * transaction id, or an error message such as "Payment failed: " followed by the reason.
     */
    public static void presentPaymentSheet(@NonNull FragmentActivity activity,
                                           @NonNull PaymentConfig config,
                                           @NonNull PaymentResultCallback callback) {
        PaymentSheetFragment.newInstance(toArguments(config), callback)
                .show(activity.getSupportFragmentManager(), PaymentSheetFragment.TAG);
    }

    /**
     * Builds the arguments by hand instead of through toArguments. No publish key is set, the
     * method type is always UPI, and the request's polling interval is added.
     */
    public static void presentUpiPayment(@NonNull FragmentActivity activity,
                                         @NonNull UpiPaymentRequest request,
                                         @NonNull PaymentResultListener listener) {
        Bundle args = new Bundle();
        args.putInt(PaymentSheetFragment.ARG_THEME_RES_ID, request.getThemeResId());
        args.putString(PaymentSheetFragment.ARG_BILLING_SESSION_ID, request.getBillingSessionId());
        args.putString(PaymentSheetFragment.ARG_TOKEN, request.getSessionToken());
        args.putString(PaymentSheetFragment.ARG_TERMS_AND_CONDITIONS_VIEW_ID, request.getTermsAndConditionsViewId());
        args.putString(PaymentSheetFragment.ARG_PAYMENT_METHOD_TYPE, PaymentConfig.PAYMENT_METHOD_UPI);
        args.putLong(PaymentSheetFragment.ARG_POLLING_INTERVAL_MS, request.getPollingIntervalMs());
        // The chosen app is optional. Without it, neither the package key nor the app-name key is
        // put into the bundle.
        UpiApp app = request.getSelectedUpiApp();
        if (app != null) {
            args.putString(PaymentSheetFragment.ARG_UPI_APP_PACKAGE, app.getPackageName());
            args.putString(PaymentSheetFragment.ARG_UPI_APP_NAME, app.getAppName());
        }
        PaymentSheetFragment.newInstance(args, listener)
                .show(activity.getSupportFragmentManager(), PaymentSheetFragment.TAG);
    }

    /**
     * Opens a checkout page in a WebView; the page reports through the listeners, any of which
     * may be null. autoClose closes the screen on a transaction result or an error.
     */
    public static void openWebCheckout(@NonNull Activity activity, @NonNull String url, boolean autoClose,
                                       @Nullable TransactionListener transactionListener,
                                       @Nullable SessionListener sessionListener,
                                       @Nullable IxriVioErrorListener errorListener,
                                       @Nullable CloseListener closeListener) {
        startSession(activity, WebActivity.class, url, autoClose,
                new SessionRegistry.Listeners(transactionListener, sessionListener, errorListener, closeListener));
    }

    /**
     * Opens the UPI chooser for a upi://pay link; the UPI app's response reaches the
     * TransactionListener.
     */
    public static void openUpiCheckout(@NonNull Activity activity, @NonNull String upiUrl, boolean autoClose,
                                       @Nullable TransactionListener transactionListener,
                                       @Nullable SessionListener sessionListener,
                                       @Nullable IxriVioErrorListener errorListener,
                                       @Nullable CloseListener closeListener) {
        startSession(activity, UpiPaymentActivity.class, upiUrl, autoClose,
                new SessionRegistry.Listeners(transactionListener, sessionListener, errorListener, closeListener));
    }

    /**
     * Only these six config values travel to the sheet; the PaymentConfig object itself is not
     * handed on.
     */
    private static Bundle toArguments(PaymentConfig config) {
        Bundle args = new Bundle();
        args.putInt(PaymentSheetFragment.ARG_THEME_RES_ID, config.getThemeResId());
        args.putString(PaymentSheetFragment.ARG_BILLING_SESSION_ID, config.getBillingSessionId());
        args.putString(PaymentSheetFragment.ARG_TOKEN, config.getToken());
        args.putString(PaymentSheetFragment.ARG_PUBLISH_KEY, config.getPublishKey());
        args.putString(PaymentSheetFragment.ARG_TERMS_AND_CONDITIONS_VIEW_ID, config.getTermsAndConditionsViewId());
        args.putString(PaymentSheetFragment.ARG_PAYMENT_METHOD_TYPE, config.getPaymentMethodType());
        return args;
    }

    /**
     * Shared by both open methods. The listeners are stored before startActivity, so the new
     * screen can find them through its sessionId extra as soon as it is created. A random UUID
     * keeps two open screens from sharing an entry.
     */
    private static void startSession(Activity activity, Class<?> screen, String url, boolean autoClose,
                                     SessionRegistry.Listeners listeners) {
        String sessionId = UUID.randomUUID().toString();
        SessionRegistry.getInstance().listeners.put(sessionId, listeners);
        Intent intent = new Intent(activity, screen)
                .putExtra("sessionId", sessionId)
                .putExtra("url", url)
                .putExtra("autoClose", autoClose);
        activity.startActivity(intent);
    }
}
