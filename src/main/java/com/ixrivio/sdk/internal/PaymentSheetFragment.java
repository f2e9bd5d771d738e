/*
 * Runs a card or UPI payment inside a bottom sheet, switching between an entry form, a processing
 * panel and a success panel as the PaymentStateManager publishes new states. onPayClicked checks
 * the input and moves the state. handleState answers each state by changing panels, starting a
 * ten-minute countdown, sending a create or status request, or launching a UPI app. onSuccess and
 * onFailure receive the backend replies and turn them into the next state or a final result. The
 * paymentStarted and cancelled flags are shared by the state handler, the buttons and the reply
 * callbacks, so each attempt sends one create request and each instance reports cancellation once.
 */
package com.ixrivio.sdk.internal;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.ixrivio.sdk.R;
import com.ixrivio.sdk.internal.model.CheckoutPayload;
import com.ixrivio.sdk.internal.model.FormPaymentResponseData;
import com.ixrivio.sdk.model.PaymentError;
import com.ixrivio.sdk.model.PaymentErrorCode;
import com.ixrivio.sdk.model.PaymentResponse;
import com.ixrivio.sdk.model.PaymentResult;
import com.ixrivio.sdk.model.PaymentResultCallback;
import com.ixrivio.sdk.model.PaymentResultListener;
import com.ixrivio.sdk.view.CircularTickProgressView;
import com.ixrivio.sdk.view.TermsAndConditionsView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The fragment passes itself as the ApiCallback for every request it sends, so create replies and
 * status replies both arrive in onSuccess or onFailure. The current state tells them apart.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PaymentSheetFragment extends BottomSheetDialogFragment implements ApiCallback {
    public static final String TAG = "PaymentSheetFragment";

    /**
     * Bundle keys that onCreate reads. Values stored under any other name are ignored, and a
     * missing theme id reads as 0, which selects the SDK default themes.
     */
    public static final String ARG_THEME_RES_ID            = "themeResId";
    public static final String ARG_BILLING_SESSION_ID      = "billingSessionId";
    public static final String ARG_TOKEN                   = "token";
    public static final String ARG_PUBLISH_KEY             = "publishKey";
    public static final String ARG_BRAND_NAME              = "brandName";
    public static final String ARG_TERMS_AND_CONDITIONS_VIEW_ID = "termsAndConditionsViewId";


    /**
     * Each newInstance overload sets only one of these two. Every report checks both for null, so
     * a host that registered only one still receives the events meant for it.
     */
    private PaymentResultCallback resultCallback;
    private PaymentResultListener resultListener;


    /**
     * Set to null in onCreate and filled only from a create or status reply in onSuccess. Until
     * then formatAmount shows the pending text, and LAUNCHING_UPI stops with MISSING_AMOUNT.
     */
    private Double amount;
    private String currency;
    private int themeResId;
    private String billingSessionId;
    private String token;

    private String brandName;
    private String termsAndConditionsViewId;
    private TermsAndConditionsView termsView;
    /**
     * Every branch compares this with "UPI", so any other value takes the card path. That includes
     * the "CARD" default onCreate uses when the argument is missing.
     */
    String paymentMethodType; // "CARD" or "UPI"
    /**
     * The delay before each status check in POLLING. On the UPI path onPayClicked raises a zero or
     * negative value to 1000 ms.
     */
    private long pollingIntervalMs;
    /**
     * These start from the arguments. A UPI create reply then overwrites upiId, upiRecipientName,
     * upiNote and upiTransactionReference before the app is launched, so the arguments act only as
     * initial values.
     */
    private String upiId;
    private String upiRecipientName;
    private String upiNote;
    private String upiTransactionReference;
    private String upiAppPackage;
    private String upiAppName;
    /**
     * Taken from each reply that carries a txnId, sent with every status check, and written to the
     * saved state so a recreated fragment keeps polling the same transaction.
     */
    private String transactionId;
    public static final String ARG_PAYMENT_METHOD_TYPE = "paymentMethodType";
    public static final String ARG_POLLING_INTERVAL_MS = "pollingIntervalMs";
    public static final String ARG_UPI_ID = "upiId";
    public static final String ARG_UPI_RECIPIENT_NAME = "upiRecipientName";
    public static final String ARG_UPI_NOTE = "upiNote";
    public static final String ARG_UPI_TRANSACTION_REFERENCE = "upiTransactionReference";
    public static final String ARG_UPI_APP_PACKAGE = "upiAppPackage";
    public static final String ARG_UPI_APP_NAME = "upiAppName";
    /**
     * Obtained from a ViewModelProvider scoped to this fragment, so the state survives a
     * configuration change while the fields above are rebuilt. Its state LiveData is what
     * handleState observes.
     */
    PaymentStateManager stateManager;

    // Ready panel views
    private LinearLayout readyContainer;
    private TextView paymentTitle;
    private TextInputLayout cardNumberLayout;
    private TextInputEditText cardNumberEditText;
    private TextInputLayout expiryLayout;
    private TextInputEditText expiryEditText;
    private TextInputLayout cvcLayout;
    private TextInputEditText cvcEditText;
    private MaterialCheckBox saveCardCheckbox;
    private MaterialButton payButton;
    private View viewInstructionButton;

    // Processing panel views
    private LinearLayout processingContainer;
    CircularTickProgressView processingTickRing;
    private View processingTimeBlock;
    TextView processingTimeText;
    private View processingErrorCenter;
    private TextView processingErrorMessage;
    private TextView processingAmountValue;
    private MaterialButton cancelPaymentButton;
    private LinearLayout processingErrorActions;
    private MaterialButton errorCancelButton;
    private MaterialButton retryPaymentButton;

    // Success panel views
    private LinearLayout successContainer;
    private CircularTickProgressView successDecorRing;
    private TextView successTxnValue;
    private TextView successAmountValue;
    TextView successClosingText;

    /**
     * A null timeoutTimer means no countdown is running. CREATING_PAYMENT, PENDING, POLLING and
     * PROCESSING create one only in that case, and cancelTimers sets both timers back to null.
     */
    private TimeoutCountdownTimer timeoutTimer;
    private CloseCountdownTimer closeTimer;
    private ObjectAnimator rotationAnimator;
    private Dialog instructionsDialog;
    /**
     * 10 × 60 × 1000 = 600000 ms. handleState divides by 1000 to get 600 s, which is 10 min 0 s
     * and is shown as "10:00".
     */
    static final long TRANSACTION_COUNTDOWN_MS = 10 * 60 * 1000L;
    /**
     * Bound to the main looper, so status checks posted here run on the UI thread with the views.
     * cancelTimers clears them from this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards cancelPayment so the host hears about cancellation at most once per instance.
     * onCreate resets it.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * One task object is reused, which lets removeCallbacks drop the pending copy before a new one
     * is posted. At most one status check is therefore queued.
     */
    private final StatusCheckTask statusCheckTask = new StatusCheckTask(this);
    /**
     * Registered in a field initializer, which meets the Activity Result rule that registration
     * happens before the fragment is created. The result of the UPI app comes back through
     * handleUpiResult.
     */
    private final ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleUpiResult);
    /**
     * Stops createPayment from being sent twice while states are entered again. It is set by
     * compareAndSet in CREATING_PAYMENT (UPI) or PROCESSING (card). It is cleared on READY, SUCCESS,
     * CANCELLED, TIMEOUT, ERROR and retry so that a later attempt can create a payment again.
     */
    private final AtomicBoolean paymentStarted = new AtomicBoolean(false);

    /**
     * Loaded in onViewCreated. slideUpAnimation is replayed on each panel entrance, and
     * scaleInAnimation plays on the instructions dialog.
     */
    private Animation slideUpAnimation;
    private Animation scaleInAnimation;

    /**
     * Builds a sheet that reports through the simple callback (success id, failure message,
     * cancel). The arguments must use the ARG_ keys above.
     */
    public static PaymentSheetFragment newInstance(@NonNull Bundle args, @NonNull PaymentResultCallback callback) {
        PaymentSheetFragment fragment = new PaymentSheetFragment();
        fragment.setArguments(args);
        fragment.resultCallback = callback;
        return fragment;
    }

    /**
     * Builds a sheet that reports PaymentResult objects to a listener instead of the simple
     * callback.
     */
    public static PaymentSheetFragment newInstance(Bundle args, PaymentResultListener listener) {
        PaymentSheetFragment fragment = new PaymentSheetFragment();
        fragment.setArguments(args);
        fragment.resultListener = listener;
        return fragment;
    }

    /**
     * Wraps a code and a message in a PaymentError and returns a failure PaymentResult that
     * carries the given transaction id and raw status, either of which may be null.
     */
    public static PaymentResult toFailureResult(@Nullable String transactionId,
                                                @NonNull PaymentErrorCode code,
                                                @NonNull String message,
                                                @Nullable String rawStatus) {
        return PaymentResult.failure(transactionId, rawStatus, new PaymentError(code, message));
    }

    /**
     * Returns the pending-amount string until both amount and a non-blank currency are known.
     * Otherwise it formats the amount by its currency code.
     */
    private String formatAmount() {
        if (amount == null || currency == null || currency.trim().isEmpty()) {
            return getString(R.string.tb_sdk_amount_pending);
        }

        double value = amount;
        String normalizedCurrency = currency == null ? "" : currency.trim().toUpperCase(Locale.ROOT);

        // "inr", " INR " and "₹" all match after trimming and upper-casing, and they use the
        // Indian English currency format. 1234.5 becomes "₹1,234.50".
        if ("INR".equals(normalizedCurrency) || "₹".equals(normalizedCurrency)) {
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
            return format.format(value);
        }

        // Any other currency is shown as its code, a space and two decimals in the device locale.
        // "USD" and 12.5 give "USD 12.50" in an English locale.
        return String.format(Locale.getDefault(), "%s %.2f", currency, value);
    }

    /**
     * Wires the buttons and the CVC keyboard action. It runs once per view from onViewCreated,
     * after the views are looked up.
     */
    private void bindListeners() {
        payButton.setOnClickListener(v -> onPayClicked());

        // Pressing Done on the CVC keyboard submits like the pay button. Returning true consumes
        // the action so the keyboard does not handle it again.
        cvcEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onPayClicked();
                return true;
            }
            return false;
        });

        viewInstructionButton.setOnClickListener(v -> showInstructions());

        // The timers and the pending status check stop before the sheet closes, so nothing posts
        // into the closing view. cancelPayment then reports and records the cancel once.
        cancelPaymentButton.setOnClickListener(v -> {
            cancelTimers();
            dismissAllowingStateLoss();
            cancelPayment("Payment cancelled by user.");
        });

        // The cancel button on the error panel ends the flow the same way as the cancel button on
        // the processing panel.
        errorCancelButton.setOnClickListener(v -> {
            cancelTimers();
            dismissAllowingStateLoss();
            cancelPayment("Payment cancelled by user.");
        });

        // Clearing the flag lets the next CREATING_PAYMENT (UPI) or PROCESSING (card) entry send a new
        // create request.
        retryPaymentButton.setOnClickListener(v -> {
            paymentStarted.set(false);
            resetProgressRing();
            if ("UPI".equals(paymentMethodType)) {
                stateManager.setCreatingPayment();
            } else {
                stateManager.setProcessing();
            }
        });
    }

    /**
     * Validates the input for the chosen method and then advances the state. UPI goes to
     * CREATING_PAYMENT. Card goes to PROCESSING only after the number, expiry and CVC pass. Any
     * failure sets a field error or a failure result and returns without changing state.
     */
    private void onPayClicked() {
        // If terms view exists, require acceptance
        if (termsView != null && !termsView.isTermsAccepted()) {
            Toast.makeText(getContext(), "Please accept the terms and conditions", Toast.LENGTH_SHORT).show();
            return;
        }

        // The UPI path needs a session id, a token and either an app package or an app name. Each
        // missing item ends the flow with an INVALID_REQUEST failure instead of a field error,
        // because no card form is shown.
        if ("UPI".equals(paymentMethodType)) {
            if (billingSessionId == null || billingSessionId.trim().isEmpty()) {
                stateManager.setPaymentResult(PaymentResponse.failure(
                        null,
                        new PaymentError(PaymentErrorCode.INVALID_REQUEST, "billingSessionId is required."),
                        "INVALID_REQUEST"));
                return;
            }
            if (token == null || token.trim().isEmpty()) {
                stateManager.setPaymentResult(PaymentResponse.failure(
                        null,
                        new PaymentError(PaymentErrorCode.INVALID_REQUEST, "sessionToken is required."),
                        "INVALID_REQUEST"));
                return;
            }
            // Fails only when both the package and the name are blank. Either one alone is enough,
            // since toGatewayCode matches on both and LAUNCHING_UPI can fall back to a chooser.
            if ((upiAppPackage == null || upiAppPackage.trim().isEmpty())
                    && (upiAppName == null || upiAppName.trim().isEmpty())) {
                stateManager.setPaymentResult(PaymentResponse.failure(
                        null,
                        new PaymentError(PaymentErrorCode.INVALID_REQUEST, "Selected UPI app is required."),
                        "INVALID_REQUEST"));
                return;
            }
            if (pollingIntervalMs <= 0L) {
                pollingIntervalMs = 1000L;
            }
            stateManager.setCreatingPayment();
            return;
        }

        // Spaces the formatter inserts are removed first, so "4000 0000" is checked as "40000000".
        String cardNumber = cardNumberEditText.getText().toString().replaceAll("\\s", "");
        // Only digit strings of 13 to 19 characters reach the checksum below.
        if (cardNumber.length() < 13 || cardNumber.length() > 19) {
            cardNumberLayout.setError("Enter a valid card number");
            return;
        }

        // Luhn algorithm (modulus 10 check)
        int sum = 0;
        boolean alternate = false;
        // The walk goes right to left and doubles every second digit, starting with the second one
        // from the right. A non-digit character stops validation with the same field error.
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            try {
                int n = Integer.parseInt(cardNumber.substring(i, i + 1));
                if (alternate) {
                    n *= 2;
                    // A doubled digit above 9 is reduced to the sum of its digits. A 7 doubles to
                    // 14, and (14 % 10) + 1 = 5, which is 1 + 4.
                    if (n > 9) {
                        n = (n % 10) + 1;
                    }
                }
                sum += n;
                alternate = !alternate;
            } catch (NumberFormatException e) {
                cardNumberLayout.setError("Enter a valid card number");
                return;
            }
        }
        // The number passes only when the digit total is a multiple of 10. A total of 70 passes
        // and a total of 72 fails.
        if (sum % 10 != 0) {
            cardNumberLayout.setError("Enter a valid card number");
            return;
        }
        cardNumberLayout.setError(null);

        // Needs exactly MM/YY with the slash at index 2. The two parts are then parsed, so a
        // non-digit in either part reaches the NumberFormatException branch.
        String expiry = expiryEditText.getText().toString();
        if (expiry.length() != 5 || expiry.charAt(2) != '/') {
            expiryLayout.setError("Enter a valid expiry date (MM/YY)");
            return;
        }

        try {
            String[] parts = expiry.split("/");
            int month = Integer.parseInt(parts[0]);
            int year = Integer.parseInt(parts[1]);

            if (month < 1 || month > 12) {
                expiryLayout.setError("Invalid month");
                return;
            }

            // The year is compared as two digits, to match YY. Calendar.MONTH counts from 0, so 1
            // is added to compare with the user's 1–12 month.
            int currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

            // A card stays valid through its expiry month. It is rejected only when its year is
            // earlier, or its year is the same and its month is earlier.
            if (year < currentYear || (year == currentYear && month < currentMonth)) {
                expiryLayout.setError("Card has expired");
                return;
            }

            expiryLayout.setError(null);
        } catch (NumberFormatException e) {
            expiryLayout.setError("Invalid date format");
            return;
        }


        // Only length is checked here. The digits-only filter from configureInputFilters keeps
        // non-digits out of this field.
        String cvc = cvcEditText.getText().toString();
        if (cvc.length() < 3 || cvc.length() > 4) {
            cvcLayout.setError("Enter a valid CVC");
            return;
        }
        cvcLayout.setError(null);

        // All card checks passed and every field error has been cleared. PROCESSING sends the
        // create request.
        stateManager.setProcessing();
    }

    /**
     * Card mode only. The length limits count every character in the field, so the 19 on the card
     * number includes any spaces shown there, and 5 fits MM/YY.
     */
    private void configureInputFilters() {
        cardNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        expiryEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        // An insertion that contains any non-digit is rejected as a whole by returning "". Pasting
        // "12a" adds nothing. Returning null accepts the text unchanged.
        InputFilter digitsOnly = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        cvcEditText.setFilters(new InputFilter[]{digitsOnly, new InputFilter.LengthFilter(4)});
    }

    private void observeState() {
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so handleState never touches views that no longer exist.
        stateManager.getState().observe(getViewLifecycleOwner(), this::handleState);
    }

    /**
     * Shows only the processing panel. With shouldError false it also restores the normal
     * countdown layout. With true it leaves those children for showProcessingError to set.
     */
    private void showProcessingPanel(boolean shouldError) {
        readyContainer.setVisibility(View.GONE);
        processingContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
        if (!shouldError) {
            processingErrorMessage.setVisibility(View.GONE);
            processingErrorCenter.setVisibility(View.GONE);
            processingTimeBlock.setVisibility(View.VISIBLE);
            cancelPaymentButton.setVisibility(View.VISIBLE);
            processingErrorActions.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the ring and restores the blue and inactive colors after an error turned it orange.
     * Used on retry and when entering instruction, launch and card-processing states.
     */
    private void resetProgressRing() {
        processingTickRing.cancelAnimation();
        processingTickRing.setActiveColor(ContextCompat.getColor(requireContext(), R.color.tb_sdk_primary_blue));
        processingTickRing.setInactiveColor(ContextCompat.getColor(requireContext(), R.color.tb_sdk_timer_inactive));
    }

    /**
     * The ring is started from zero only when it is not already animating, so entering
     * CREATING_PAYMENT, PENDING or POLLING again does not restart it.
     */
    private void showProcessingState() {
        processingTickRing.setActiveColor(ContextCompat.getColor(requireContext(), R.color.tb_sdk_primary_blue));
        processingTickRing.setInactiveColor(ContextCompat.getColor(requireContext(), R.color.tb_sdk_timer_inactive));
        
        if (!processingTickRing.isAnimating()) {
            processingTickRing.setProgress(0f);
            processingTickRing.startAnimation();
        }

        processingTimeBlock.setVisibility(View.VISIBLE);
        processingTimeText.setVisibility(View.VISIBLE);
        processingTimeText.setAlpha(1.0f);

        processingErrorCenter.setVisibility(View.GONE);
        processingErrorMessage.setVisibility(View.GONE);
        cancelPaymentButton.setVisibility(View.VISIBLE);
        processingErrorActions.setVisibility(View.GONE);
    }

    /**
     * Turns the processing panel into the error view with an orange, stopped ring and the cancel
     * and retry actions. The message comes from the current response.
     */
    private void showProcessingError() {
        showProcessingPanel(true);
        processingTimeBlock.setVisibility(View.GONE);
        processingErrorCenter.setVisibility(View.VISIBLE);
        processingErrorMessage.setVisibility(View.VISIBLE);
        cancelPaymentButton.setVisibility(View.GONE);
        processingErrorActions.setVisibility(View.VISIBLE);

        processingTickRing.cancelAnimation();
        processingTickRing.setActiveColor(ContextCompat.getColor(requireContext(), R.color.tb_sdk_error_orange));
        processingTickRing.setInactiveColor(ContextCompat.getColor(requireContext(), R.color.tb_sdk_timer_inactive));

        // Falls back to the generic issue string when there is no response or the response has no
        // message.
        String errorMessage = getString(R.string.tb_sdk_error_payment_issue);
        if (stateManager.getPaymentResponse() != null && stateManager.getPaymentResponse().getErrorMessage() != null) {
            errorMessage = stateManager.getPaymentResponse().getErrorMessage();
        }

        String linkText = getString(R.string.tb_sdk_instruction_span);
        SpannableString spannableString = new SpannableString(errorMessage);
        // The instruction phrase is found without regard to case. If the message contains it, that
        // span becomes a link that opens the instructions. If not, the text stays plain.
        int start = errorMessage.toLowerCase(Locale.ROOT).indexOf(linkText.toLowerCase(Locale.ROOT));
        if (start >= 0) {
            spannableString.setSpan(new LinkClickSpan(this), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        processingErrorMessage.setText(spannableString);
        // LinkMovementMethod is what routes taps to the clickable span. Without it the link text
        // would not react.
        processingErrorMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Stops every scheduled or running effect: the pending status check, both countdowns, the
     * success rotation and the ring animation. It needs processingTickRing, so it may only run
     * while the view exists.
     */
    private void cancelTimers() {
        handler.removeCallbacks(statusCheckTask);

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }

        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }

        processingTickRing.cancelAnimation();
    }

    /**
     * Builds the create request for the current method and posts it. Without an activity it
     * records a PAYMENT_FAILED result instead, because sendRequest passes the activity on to
     * ApiRequest.
     */
    private void createPayment() {
        if (getActivity() == null) {
            stateManager.setPaymentResult(PaymentResponse.failure(
                    null,
                    new PaymentError(PaymentErrorCode.PAYMENT_FAILED, "Payment failed: Activity not found"),
                    "ACTIVITY_MISSING"));
            return;
        }

        CheckoutPayload payload;
        // The UPI create uses the "INTENT" flow and sends the gateway code derived from the chosen
        // app.
        if ("UPI".equals(paymentMethodType)) {
            payload = new CheckoutPayload(
                    billingSessionId,
                    paymentMethodType,
                    "INTENT",
                    toGatewayCode(upiAppPackage, upiAppName),
                    "ANDROID"
            );
        } else {
            // Card creates send blank flow and gateway values. The card fields are read from the
            // views at send time, so a retry sends whatever the fields hold then.
            payload = new CheckoutPayload(
                    billingSessionId,
                    "CARD",
                    "",
                    "",
                    "ANDROID"
            );
            // The expiry was checked as MM/YY and the number is sent as digits only.
            String expiry = expiryEditText.getText().toString();
            payload.cardNumber = cardNumberEditText.getText().toString().replaceAll("\\s", "");
            payload.cardExpireMonth = expiry.substring(0, 2);
            payload.cardExpireYear = expiry.substring(3);
            payload.cardCVV = cvcEditText.getText().toString();
        }
        // The reply arrives in onSuccess while the state is CREATING_PAYMENT for UPI or PROCESSING
        // for card.
        sendRequest("/payment/v1.0/createFormPaymentRequest", payload);
    }

    /**
     * Asks the backend for the status of the payment that createPayment started. The reply goes
     * to onSuccess like the create reply.
     */
    void checkPaymentStatus() {
        CheckoutPayload payload = new CheckoutPayload();
        payload.billingSessionId = billingSessionId;
        payload.txnId = transactionId;
        sendRequest("/payment/v1.0/getFormPaymentStatus", payload);
    }

    /**
     * Serializes the payload with Gson and posts it with auth headers built from the session
     * token. It has a 30 s timeout and no retries, so one failure goes straight to onFailure.
     */
    private void sendRequest(String path, CheckoutPayload payload) {
        String requestBody = new Gson().toJson(payload);
        ApiRequest request = new ApiRequest();
        request.path = path;
        request.method = Request.Method.POST;
        request.activity = getActivity();
        request.requestBody = requestBody;
        request.headers = AuthHeaders.buildAuthHeaders(token);
        request.timeoutMs = 30000;
        request.maxRetries = 0;
        request.listener = this;
        request.send();
    }

    /**
     * Both inputs are lower-cased and checked against fixed keywords in order, and the first match
     * wins. A package that contains two keywords gets the earlier one's code. A package and name
     * with no keyword, such as "com.example.wallet", gives "OTHERS".
     */
    private static String toGatewayCode(@Nullable String packageName, @Nullable String appName) {
        String normalizedPackage = packageName == null ? "" : packageName.toLowerCase(Locale.US);
        String normalizedName = appName == null ? "" : appName.toLowerCase(Locale.US);
        if (normalizedPackage.contains("phonepe") || normalizedName.contains("phonepe")) return "PHONEPE";
        if (normalizedPackage.contains("google.android.apps.nbu.paisa") || normalizedName.contains("gpay") || normalizedName.contains("google pay")) return "GPAY";
        if (normalizedPackage.contains("paytm") || normalizedName.contains("paytm")) return "PAYTM";
        if (normalizedPackage.contains("cred") || normalizedName.contains("cred")) return "CRED";
        if (normalizedPackage.contains("mobikwik") || normalizedName.contains("mobikwik")) return "MOBIKWIK";
        if (normalizedPackage.contains("payzapp") || normalizedName.contains("payzapp")) return "PAYZAPP";
        if (normalizedPackage.contains("freecharge") || normalizedName.contains("freecharge")) return "FREECHARGE";
        if (normalizedPackage.contains("jupiter") || normalizedName.contains("jupiter")) return "JUPITER";
        if (normalizedPackage.contains("navi") || normalizedName.contains("navi")) return "NAVI";
        if (normalizedPackage.contains("npci.upiapp") || normalizedName.contains("bhim")) return "BHIM";
        if (normalizedPackage.contains("supermoney") || normalizedName.contains("supermoney")) return "SUPERMONEY";
        if (normalizedPackage.contains("slice") || normalizedName.contains("slice")) return "SLICE";
        if (normalizedPackage.contains("amazon") || normalizedName.contains("amazon pay")) return "AMAZONPAY";
        return "OTHERS";
    }

    /**
     * Reports a failed or ended response to whichever receivers are set. The listener always gets
     * onFailure, with the response error or one built from its message. The callback tells
     * CANCELLED apart as onCancel. A null response reports nothing.
     */
    private void notifyResult(@Nullable PaymentResponse response) {
        if (response == null) return;
        if (resultListener != null) {
            PaymentError error = response.getError() != null
                    ? response.getError()
                    : new PaymentError(
                            PaymentErrorCode.PAYMENT_FAILED,
                            response.getErrorMessage() != null
                                    ? response.getErrorMessage()
                                    : "Payment failed");
            resultListener.onFailure(PaymentResult.failure(
                    response.getTransactionId(),
                    response.getRawStatus(),
                    error));
        }
        if (resultCallback != null) {
            if (response.getStatus() == PaymentResponse.Status.CANCELLED) {
                resultCallback.onCancel();
            } else {
                resultCallback.onFailure(
                        response.getErrorMessage() != null
                                ? response.getErrorMessage()
                                : "Payment failed");
            }
        }
    }

    /**
     * getAndSet makes only the first call report and record the cancel. Later calls from other
     * buttons, dialog cancellation or the CANCELLED state do nothing.
     */
    private void cancelPayment(String reason) {
        if (!cancelled.getAndSet(true)) {
            if (resultCallback != null) {
                resultCallback.onCancel();
            }
            if (resultListener != null) {
                resultListener.onCancel();
            }
            stateManager.setPaymentResult(PaymentResponse.cancelled(null, reason));
        }
    }

    /**
     * Maps each published state to the visible panel and its side effects. A null value is
     * ignored.
     */
    private void handleState(PaymentState state) {
        if (state == null) return;
        switch (state) {
            // Back at the form, everything scheduled stops and the flag clears, so the next Pay
            // sends a fresh create request.
            case READY:
                cancelTimers();
                paymentStarted.set(false); // Allow retry if user cancelled
                readyContainer.setVisibility(View.VISIBLE);
                processingContainer.setVisibility(View.GONE);
                successContainer.setVisibility(View.GONE);
                if (instructionsDialog != null && instructionsDialog.isShowing()) {
                    instructionsDialog.dismiss();
                }
                instructionsDialog = null;
                break;
            // Shows a still, full ring and a static "10:00" while the instructions are up. Any
            // running countdown is dropped, so the ten minutes start only once the flow moves on.
            case PROCESSING_INSTRUCTIONS:
                showProcessingPanel(false);
                resetProgressRing();

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }

                processingTimeBlock.setVisibility(View.VISIBLE);
                processingTimeText.setVisibility(View.VISIBLE);
                processingTimeText.setAlpha(1.0f);
                long totalSec = Math.max(0, TRANSACTION_COUNTDOWN_MS / 1000);
                long minutes = totalSec / 60;
                long seconds = totalSec % 60;
                processingTimeText.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));

                // 100% for pre-payment state
                processingTickRing.setProgress(1.0f);

                processingContainer.clearAnimation();
                processingContainer.startAnimation(slideUpAnimation);
                break;
            // The countdown is created only when none exists, so coming back to CREATING_PAYMENT keeps
            // the remaining time instead of restarting it. Only UPI starts the create request from
            // this state.
            case CREATING_PAYMENT:
                showProcessingPanel(false);
                showProcessingState();

                if (timeoutTimer == null) {
                    totalSec = Math.max(0, TRANSACTION_COUNTDOWN_MS / 1000);
                    minutes = totalSec / 60;
                    seconds = totalSec % 60;
                    processingTimeText.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
                    timeoutTimer = new TimeoutCountdownTimer(this);
                    timeoutTimer.start();
                }

                // Visual entrance & start processing
                processingContainer.clearAnimation();
                processingContainer.startAnimation(slideUpAnimation);

                if ("UPI".equals(paymentMethodType) && paymentStarted.compareAndSet(false, true)) {
                    createPayment();
                }
                break;
            case LAUNCHING_UPI:
                showProcessingPanel(false);
                resetProgressRing();
                processingContainer.clearAnimation();
                processingContainer.startAnimation(slideUpAnimation);

                if (getContext() == null) {
                    stateManager.setPaymentResult(PaymentResponse.failure(
                            null,
                            new PaymentError(PaymentErrorCode.PAYMENT_FAILED, "Unable to launch UPI app."),
                            "LAUNCH_ERROR"));
                    return;
                }

                // A blank reference is replaced by a random UUID, so the link always carries one.
                String transactionReference = upiTransactionReference == null || upiTransactionReference.trim().isEmpty()
                        ? UUID.randomUUID().toString()
                        : upiTransactionReference;
                if (upiId == null || upiId.trim().isEmpty()
                        || upiRecipientName == null || upiRecipientName.trim().isEmpty()) {
                    stateManager.setPaymentResult(PaymentResponse.failure(
                            null,
                            new PaymentError(PaymentErrorCode.PAYMENT_FAILED,
                                    "UPI launch details were missing from create payment response."),
                            "MISSING_UPI_DETAILS"));
                    return;
                }

                if (amount == null) {
                    stateManager.setPaymentResult(PaymentResponse.failure(
                            null,
                            new PaymentError(PaymentErrorCode.PAYMENT_FAILED,
                                    "Payment amount was missing from create payment response."),
                            "MISSING_AMOUNT"));
                    return;
                }

                // Locale.US keeps a dot as the decimal separator whatever the device locale, so
                // 150.0 becomes "150.00".
                String amountText = String.format(Locale.US, "%.2f", amount);
                String launchNote = upiNote != null ? upiNote : "Payment";
                // Payee address, payee name, amount, currency, note and reference go in as query
                // parameters. The currency is fixed to INR here, and a null note becomes
                // "Payment".
                Uri upiUri = Uri.parse("upi://pay").buildUpon()
                        .appendQueryParameter("pa", upiId)
                        .appendQueryParameter("pn", upiRecipientName)
                        .appendQueryParameter("am", amountText)
                        .appendQueryParameter("cu", "INR")
                        .appendQueryParameter("tn", launchNote)
                        .appendQueryParameter("tr", transactionReference)
                        .build();
                Intent upiIntent = new Intent(Intent.ACTION_VIEW, upiUri);
                // With a known package the intent goes only to that app. It is first checked with
                // resolveActivity, so a missing app fails with UPI_APP_MISSING instead of a launch
                // error. Without a package the system chooser is shown.
                if (upiAppPackage != null && !upiAppPackage.trim().isEmpty()) {
                    upiIntent.setPackage(upiAppPackage);
                }
                if (upiAppPackage != null && !upiAppPackage.trim().isEmpty()) {
                    if (upiIntent.resolveActivity(requireContext().getPackageManager()) == null) {
                        stateManager.setPaymentResult(PaymentResponse.failure(
                                null,
                                new PaymentError(PaymentErrorCode.INVALID_REQUEST, "Selected UPI app is not available."),
                                "UPI_APP_MISSING"));
                        return;
                    }
                    launcher.launch(upiIntent);
                } else {
                    launcher.launch(Intent.createChooser(upiIntent, "Pay using UPI"));
                }
                // Status polling starts right after the launch, without waiting for the app to
                // return. handleUpiResult later adjusts the state from what the app reports.
                stateManager.setPolling();
                break;
            // Keeps the current countdown or starts a new one, then queues the status check with
            // no delay.
            case PENDING:
                showProcessingPanel(false);
                showProcessingState();

                if (timeoutTimer == null) {
                    totalSec = Math.max(0, TRANSACTION_COUNTDOWN_MS / 1000);
                    minutes = totalSec / 60;
                    seconds = totalSec % 60;
                    processingTimeText.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
                    timeoutTimer = new TimeoutCountdownTimer(this);
                    timeoutTimer.start();
                }
                // Check the status right away
                handler.removeCallbacks(statusCheckTask);
                handler.postDelayed(statusCheckTask, 0L);
                break;
            // Queues the next status check after pollingIntervalMs, with negatives clamped to 0.
            // Any earlier pending check is removed first, so re-entering POLLING leaves only one
            // check queued.
            case POLLING:
                showProcessingPanel(false);
                showProcessingState();

                if (timeoutTimer == null) {
                    totalSec = Math.max(0, TRANSACTION_COUNTDOWN_MS / 1000);
                    minutes = totalSec / 60;
                    seconds = totalSec % 60;
                    processingTimeText.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
                    timeoutTimer = new TimeoutCountdownTimer(this);
                    timeoutTimer.start();
                }
                handler.removeCallbacks(statusCheckTask);
                handler.postDelayed(statusCheckTask, Math.max(0, pollingIntervalMs));
                break;
            // Card flow. The create request goes out once per attempt, and the countdown starts if
            // none is running.
            case PROCESSING:
                showProcessingPanel(false);
                resetProgressRing();

                // Trigger API if not already started
                if (!"UPI".equals(paymentMethodType) && paymentStarted.compareAndSet(false, true)) {
                    createPayment();
                }

                if (timeoutTimer == null) {
                    totalSec = Math.max(0, TRANSACTION_COUNTDOWN_MS / 1000);
                    minutes = totalSec / 60;
                    seconds = totalSec % 60;
                    processingTimeText.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
                    timeoutTimer = new TimeoutCountdownTimer(this);
                    timeoutTimer.start();
                }

                processingContainer.clearAnimation();
                processingContainer.startAnimation(slideUpAnimation);
                break;
            // Stops every timer, shows the transaction id (or "—") and the formatted amount,
            // reports success to the host and starts a 3-second close countdown.
            case SUCCESS:
                cancelTimers();
                paymentStarted.set(false);
                readyContainer.setVisibility(View.GONE);
                processingContainer.setVisibility(View.GONE);
                successContainer.setVisibility(View.VISIBLE);
                if (instructionsDialog != null && instructionsDialog.isShowing()) {
                    instructionsDialog.dismiss();
                }
                instructionsDialog = null;

                PaymentResponse success = stateManager.getPaymentResponse();
                successTxnValue.setText(success != null && success.getTransactionId() != null
                        ? success.getTransactionId() : "—");
                successAmountValue.setText(formatAmount());

                successDecorRing.setProgress(1.0f);
                if (rotationAnimator != null) rotationAnimator.cancel();
                rotationAnimator = ObjectAnimator.ofFloat(successDecorRing, View.ROTATION, 0f, 360f);
                rotationAnimator.setDuration(12000);
                rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.start();

                successContainer.clearAnimation();
                successContainer.startAnimation(slideUpAnimation);

                // Success is reported only when a response is stored. The listener receives the
                // raw status as well as the id.
                if (success != null) {
                    if (resultListener != null) {
                        resultListener.onSuccess(PaymentResult.success(success.getTransactionId(), success.getRawStatus()));
                    }
                    if (resultCallback != null) {
                        resultCallback.onSuccess(success.getTransactionId());
                    }
                }

                if (closeTimer != null) {
                    closeTimer.cancel();
                    closeTimer = null;
                }
                if (rotationAnimator != null) {
                    rotationAnimator.cancel();
                    rotationAnimator = null;
                }

                // A one-element array so the value can be shared with CloseCountdownTimer. The
                // first text is built here with the starting value 3.
                final long[] countDown = {3};
                String fullText = getString(R.string.tb_sdk_close_in_seconds, countDown[0]);
                // Bolds the first occurrence of the number in the formatted text. If the string
                // does not contain it, the text is shown without styling.
                int startIndex = fullText.indexOf(String.valueOf(countDown[0]));
                if (startIndex < 0) {
                    successClosingText.setText(fullText);
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
                    builder.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            startIndex,
                            startIndex + String.valueOf(countDown[0]).length(),
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    successClosingText.setText(builder);
                }
                closeTimer = new CloseCountdownTimer(this, countDown);
                closeTimer.start();
                break;
            // Stops timers, shows the error panel and passes the stored message to cancelPayment,
            // which reports to the host unless a cancel was already reported.
            case CANCELLED:
                cancelTimers();
                paymentStarted.set(false);
                showProcessingError();
                cancelPayment(stateManager.getPaymentResponse().getErrorMessage());
                break;
            // Both states stop timers, reset the create flag so Retry can send again, show the
            // error panel and report the stored response as a failure.
            case TIMEOUT:
            case ERROR:
                cancelTimers();
                paymentStarted.set(false);
                showProcessingError();
                notifyResult(stateManager.getPaymentResponse());
                break;
        }
    }

    /**
     * Reads the UPI app's reply and decides whether to keep polling. Success, submitted and
     * unreadable replies all poll, so the backend status settles the result. A reply with no data
     * also polls.
     */
    private void handleUpiResult(@NonNull ActivityResult result) {
        // The result can arrive after the fragment is detached. In that case the state is not
        // touched.
        if (!isAdded()) return;

        if (result.getData() != null) {
            Intent data = result.getData();
            String outcome;
            if (data != null && data.getDataString() != null) {
                String dataString = data.getDataString();
                // Parse the key=value pairs returned by the UPI app
                HashMap<String, String> params = new HashMap<>();
                try {
                    // The data string is split on "&" and "=" with keys lower-cased.
                    // "Status=SUCCESS&x=1" gives status → SUCCESS. Pairs without "=" are skipped,
                    // and a value containing "=" keeps only its text before the second "=".
                    for (String pair : dataString.split("&")) {
                        String[] keyValue = pair.split("=");
                        if (keyValue.length >= 2) {
                            params.put(keyValue[0].toLowerCase(), keyValue[1]);
                        }
                    }
                } catch (Exception ignored) {
                }
                String status = HeaderUtils.getFirstValueIgnoreCase(params, "Status");
                if (status != null) {
                    switch (status.toLowerCase()) {
                        case "success":
                            outcome = "SUCCESS";
                            break;
                        case "failure":
                            outcome = "FAILURE";
                            break;
                        case "submitted":
                            outcome = "SUBMITTED";
                            break;
                        default:
                            outcome = "UNKNOWN";
                            break;
                    }
                } else {
                    outcome = "UNKNOWN";
                }
            } else {
                outcome = "UNKNOWN";
            }

            // A success claim from the app is not taken as final. Polling asks the backend.
            if ("SUCCESS".equals(outcome)
                    || "SUBMITTED".equals(outcome)
                    || "UNKNOWN".equals(outcome)) {
                stateManager.setPolling();
                return;
            }
            // A reported failure ends the flow only if polling has not begun. Once in POLLING or
            // PENDING it falls through to setPolling below, and the backend decides.
            if ("FAILURE".equals(outcome) &&
                       stateManager.getState().getValue() != PaymentState.POLLING &&
                       stateManager.getState().getValue() != PaymentState.PENDING) {
                stateManager.setPaymentResult(PaymentResponse.failure(
                        null,
                        new PaymentError(PaymentErrorCode.PAYMENT_FAILED, "UPI app reported payment failure."),
                        outcome));
                return;
            }
        }
        stateManager.setPolling();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            amount = null;
            currency = null;
            themeResId = getArguments().getInt(ARG_THEME_RES_ID, 0);
            billingSessionId = getArguments().getString(ARG_BILLING_SESSION_ID);
            token = getArguments().getString(ARG_TOKEN);
            brandName = getArguments().getString(ARG_BRAND_NAME);
            termsAndConditionsViewId = getArguments().getString(ARG_TERMS_AND_CONDITIONS_VIEW_ID);

            paymentMethodType = getArguments().getString(ARG_PAYMENT_METHOD_TYPE, "CARD");
            pollingIntervalMs = getArguments().getLong(ARG_POLLING_INTERVAL_MS, 1000L);
            upiId = getArguments().getString(ARG_UPI_ID);
            upiRecipientName = getArguments().getString(ARG_UPI_RECIPIENT_NAME);
            upiNote = getArguments().getString(ARG_UPI_NOTE);
            upiTransactionReference = getArguments().getString(ARG_UPI_TRANSACTION_REFERENCE);
            upiAppPackage = getArguments().getString(ARG_UPI_APP_PACKAGE);
            upiAppName = getArguments().getString(ARG_UPI_APP_NAME);
        }
        cancelled.set(false);
        stateManager = new ViewModelProvider(this).get(PaymentStateManager.class);
        // After a configuration change the kept state goes on with the same transaction. A new
        // process starts again at READY and restores nothing.
        if (savedInstanceState != null && stateManager.getState().getValue() != PaymentState.READY) {
            transactionId = savedInstanceState.getString("transactionId");
            paymentStarted.set(savedInstanceState.getBoolean("paymentStarted"));
        }
    }

    /**
     * Saves the transaction id and the create-request flag so a recreated fragment resumes the
     * same attempt without sending a second create request.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("transactionId", transactionId);
        outState.putBoolean("paymentStarted", paymentStarted.get());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the host theme if one was passed, or else the SDK theme. The cloned inflater gives
        // the layout that theme whatever the host activity uses.
        int theme = themeResId != 0 ? themeResId : R.style.Theme_IxriVioSDK;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(requireContext(), theme);
        LayoutInflater localInflater = inflater.cloneInContext(wrapper);
        return localInflater.inflate(R.layout.fragment_payment_sheet, container, false);
    }

    /**
     * Looks up the three panels and their children, shows the amount, starts observing state, then
     * sets up either the UPI auto-start or the card form, and finally binds the buttons and the
     * terms view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load animations
        slideUpAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.tb_slide_up_fade_in);
        scaleInAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.tb_scale_in);

        readyContainer = view.findViewById(R.id.ready_container);
        processingContainer = view.findViewById(R.id.processing_container);
        successContainer = view.findViewById(R.id.success_container);

        paymentTitle = view.findViewById(R.id.payment_title);
        cardNumberLayout = view.findViewById(R.id.card_number_layout);
        cardNumberEditText = view.findViewById(R.id.card_number_edit_text);
        expiryLayout = view.findViewById(R.id.expiry_layout);
        expiryEditText = view.findViewById(R.id.expiry_edit_text);
        cvcLayout = view.findViewById(R.id.cvc_layout);
        cvcEditText = view.findViewById(R.id.cvc_edit_text);
        saveCardCheckbox = view.findViewById(R.id.save_card_checkbox);
        payButton = view.findViewById(R.id.pay_button);
        viewInstructionButton = view.findViewById(R.id.view_instruction_button);

        processingTickRing = view.findViewById(R.id.processing_tick_ring);
        processingTimeBlock = view.findViewById(R.id.processing_time_block);
        processingTimeText = view.findViewById(R.id.processing_time_text);
        processingErrorCenter = view.findViewById(R.id.processing_error_center);
        processingErrorMessage = view.findViewById(R.id.processing_error_message);
        processingAmountValue = view.findViewById(R.id.processing_amount_value);
        cancelPaymentButton = view.findViewById(R.id.cancel_payment_button);
        processingErrorActions = view.findViewById(R.id.processing_error_actions);
        errorCancelButton = view.findViewById(R.id.error_cancel_button);
        retryPaymentButton = view.findViewById(R.id.retry_payment_button);

        successDecorRing = view.findViewById(R.id.success_decor_ring);
        successTxnValue = view.findViewById(R.id.success_txn_value);
        successAmountValue = view.findViewById(R.id.success_amount_value);
        successClosingText = view.findViewById(R.id.success_closing_text);

        // Before any reply arrives, amount is null, so both places show the pending text until a
        // later state updates the success value.
        processingAmountValue.setText(formatAmount());
        paymentTitle.setText(formatAmount());

        // Resize the dialog while the keyboard is open
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        observeState();

        // UPI skips the card form and starts at once. This happens before termsView is looked up
        // below, so the terms check in onPayClicked sees a null view and does not block this path.
        // A view recreated after a configuration change finds the flow already past READY and
        // does not start it again.
        if ("UPI".equals(paymentMethodType)) {
            cardNumberLayout.setVisibility(View.GONE);
            expiryLayout.setVisibility(View.GONE);
            cvcLayout.setVisibility(View.GONE);
            saveCardCheckbox.setVisibility(View.GONE);
            if (stateManager.getState().getValue() == PaymentState.READY) onPayClicked();
        } else {
            // Card mode only. The formatters reshape typed text and the filters limit what can be
            // entered.
            cardNumberEditText.addTextChangedListener(new CardNumberFormatter(cardNumberEditText));
            expiryEditText.addTextChangedListener(new ExpiryDateFormatter(expiryEditText));

            configureInputFilters();
        }

        bindListeners();

        // Apply branding to terms view if provided
        if (termsAndConditionsViewId != null) {
            termsView = TermsAndConditionsView.findById(termsAndConditionsViewId);
            if (termsView != null) {
                termsView.refreshBranding(brandName);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the bottom-sheet variant of the default theme, which differs from the content theme
        // in onCreateView.
        int theme = themeResId != 0 ? themeResId : R.style.Theme_IxriVioSDK_BottomSheetDialog;
        return new BottomSheetDialog(requireContext(), theme);
    }

    /**
     * Back press or an outside tap cancels the dialog. That counts as a user cancel and is
     * reported once.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        cancelPayment("Payment sheet was dismissed.");
    }

    // Rebinds branding to the terms view, looking it up if not yet bound
    public void updateBrandName(@Nullable String brand) {
        // The brand is stored even when no terms view is found, so a later lookup uses the latest
        // value.
        this.brandName = brand;
        if (termsView != null) {
            termsView.refreshBranding(brand);
        } else if (termsAndConditionsViewId != null) {
            termsView = TermsAndConditionsView.findById(termsAndConditionsViewId);
            if (termsView != null) {
                termsView.refreshBranding(brandName);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Timers and the instructions dialog are stopped before the view goes away, so no posted
        // task or open window refers to destroyed views.
        cancelTimers();
        if (instructionsDialog != null && instructionsDialog.isShowing()) {
            instructionsDialog.dismiss();
        }
        instructionsDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onSuccess(String responseBody) {
        // A reply that comes after the attempt ended (timeout, cancel, a result) changes nothing.
        if (!paymentStarted.get()) return;
        // A success flag is read first from a loose TransactionData parse. Only a reply that
        // passes gets the full FormPaymentResponseData parse.
        TransactionData data = JsonUtils.gson.fromJson(responseBody, new ResponseTypeToken().getType());
        // The reply counts as a success reply only when the orderId field, trimmed and ignoring
        // case, equals "success".
        boolean successReply = data != null && data.orderId != null &&
                "success".equalsIgnoreCase(data.orderId.trim());

        // Built from the parsed upiId field. When there is none the message is "Payment failed:
        // Unknown error".
        String errorMessage = "Payment failed: "
                + (data != null && data.upiId != null ? data.upiId : "Unknown error");

        FormPaymentResponseData reply = successReply
                ? JsonUtils.gson.fromJson(responseBody, FormPaymentResponseData.class) : null;
        // Normalized for comparison, so " paid " becomes "PAID". A missing reply or status gives
        // "", which matches no final status.
        String status = reply != null && reply.getStatus() != null
                ? reply.getStatus().trim().toUpperCase(Locale.ROOT) : "";
        // Each value is overwritten only when the reply carries it, so a status reply without
        // txnId keeps the id from the create reply. Currency falls back to the currency in the UPI
        // intent.
        if (reply != null) {
            if (reply.getTxnId() != null) transactionId = reply.getTxnId();
            if (reply.getDisplayAmount() != null) amount = reply.getDisplayAmount();
            if (reply.getCurrencyCode() != null) currency = reply.getCurrencyCode();
            else if (reply.getUpiCurrencyFromIntent() != null) currency = reply.getUpiCurrencyFromIntent();
        }
        PaymentState state = stateManager.getState().getValue();
        // "SUCCESS" or "PAID" ends the flow as success. The raw status passed on keeps its
        // original case.
        if ("SUCCESS".equals(status) || "PAID".equals(status)) {
            stateManager.setPaymentResult(PaymentResponse.success(transactionId, reply.getStatus()));
        } else if (reply == null || "FAILED".equals(status) || "FAILURE".equals(status) || "DECLINED".equals(status)) {
            stateManager.setPaymentResult(PaymentResponse.failure(
                    transactionId,
                    new PaymentError(PaymentErrorCode.PAYMENT_FAILED, errorMessage),
                    data != null ? data.orderId : "UNKNOWN"));
        } else if (state == PaymentState.CREATING_PAYMENT) {
            // The UPI create reply carries the upi://pay link that the chosen app is launched with.
            upiId = reply.getUpiId();
            upiRecipientName = reply.getUpiBeneficiary();
            upiNote = reply.getUpiNote();
            upiTransactionReference = reply.getTxnRef();
            stateManager.setLaunchingUpi();
        } else if (state == PaymentState.PROCESSING) {
            stateManager.setPaymentResult(PaymentResponse.pending(transactionId, reply.getStatus()));
        } else {
            stateManager.setPolling();
        }
    }

    @Override
    public void onFailure(String errorMessage, String errorCode) {
        // Uses the error message, or the error code when the message is null or empty. A blank
        // message with code "E1" gives "Payment failed: E1". Every network failure is recorded as
        // NETWORK_ERROR.
        String msg = "Payment failed: " + (errorMessage != null && !errorMessage.isEmpty() ? errorMessage : errorCode);
        stateManager.setPaymentResult(PaymentResponse.failure(
                null,
                new PaymentError(PaymentErrorCode.NETWORK_ERROR, msg, errorCode),
                errorCode));
    }


    /**
     * Opens a dialog with the steps, the UPI id (or a placeholder) and the formatted amount. A
     * second call while the dialog is open does nothing. Closing it with its buttons moves the
     * flow past PROCESSING_INSTRUCTIONS.
     */
    void showInstructions() {
        // If dialog is already showing, do nothing (prevents stacking)
        if (instructionsDialog != null && instructionsDialog.isShowing()) {
            return;
        }

        Context context = requireContext();
        int theme = themeResId != 0 ? themeResId : R.style.Theme_IxriVioSDK;
        LayoutInflater themedInflater = LayoutInflater.from(new ContextThemeWrapper(context, theme));
        View dialogView = themedInflater.inflate(R.layout.dialog_payment_instructions, null);

        TextView bodyView = dialogView.findViewById(R.id.instruction_body);
        TextView noteView = dialogView.findViewById(R.id.instruction_note);
        ImageButton closeButton = dialogView.findViewById(R.id.instruction_close);
        MaterialButton gotItButton = dialogView.findViewById(R.id.instruction_got_it);

        // A blank or missing UPI id shows the placeholder string instead.
        String upi = upiId != null && !upiId.trim().isEmpty()
                ? upiId
                : getString(R.string.tb_sdk_default_upi_placeholder);
        String amountValue = formatAmount();

        int accentColor = ContextCompat.getColor(requireContext(), R.color.tb_sdk_instruction_label);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Line 1
        builder.append(getString(R.string.tb_sdk_instruction_line1)).append("\n\n");

        // Line 2
        builder.append(getString(R.string.tb_sdk_instruction_line2)).append("\n\n");

        // Line 3 (with bolding)
        builder.append(getString(R.string.tb_sdk_instruction_line3_prefix));

        // start marks where the formatted line begins, so matches inside it can be turned into
        // builder offsets. The span length 7 is the length of both "UPI ID:" and "Amount:".
        int start = builder.length();
        builder.append(getString(R.string.tb_sdk_instruction_line3_upi, upi)).append("\n");
        String line3Upi = builder.subSequence(start, builder.length()).toString();
        int idx = line3Upi.indexOf("UPI ID:");
        if (idx >= 0) {
            builder.setSpan(new ForegroundColorSpan(accentColor), start + idx, start + idx + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start + idx, start + idx + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        start = builder.length();
        builder.append(getString(R.string.tb_sdk_instruction_line3_amount, amountValue));
        String line3Amount = builder.subSequence(start, builder.length()).toString();
        idx = line3Amount.indexOf("Amount:");
        if (idx >= 0) {
            builder.setSpan(new ForegroundColorSpan(accentColor), start + idx, start + idx + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start + idx, start + idx + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        builder.append("\n\n");

        // Line 4
        builder.append(getString(R.string.tb_sdk_instruction_line4));

        bodyView.setText(builder);
        // The note string may contain HTML markup. Legacy mode turns it into styled text.
        noteView.setText(HtmlCompat.fromHtml(
                getString(R.string.tb_sdk_instructions_note),
                HtmlCompat.FROM_HTML_MODE_LEGACY
        ));

        // Create dialog
        instructionsDialog = new Dialog(requireContext());
        // The untitled window with a transparent background lets the layout draw its own card, and
        // the MATCH_PARENT width stretches it across the screen.
        instructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        instructionsDialog.setContentView(dialogView);

        if (instructionsDialog.getWindow() != null) {
            instructionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            instructionsDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        // Gates the move on from the instructions state when the dialog closes
        final boolean[] dismissedByAction = {false};
        // Back and outside taps may close the dialog. The cancel listener below decides whether
        // that advances the flow.
        instructionsDialog.setCancelable(true);

        // Close and "Got it" both dismiss the dialog and, if the state is still
        // PROCESSING_INSTRUCTIONS, move on to UPI creation or card processing. The flag is reset
        // at the end, so it is true only inside this listener.
        View.OnClickListener listener = v -> {
            dismissedByAction[0] = true;
            if (instructionsDialog != null) {
                instructionsDialog.dismiss();
                instructionsDialog = null;
            }
            if (dismissedByAction[0] && stateManager.getState().getValue() == PaymentState.PROCESSING_INSTRUCTIONS) {
                if ("UPI".equals(paymentMethodType)) {
                    stateManager.setCreatingPayment();
                } else {
                    stateManager.setProcessing();
                }
            }
            dismissedByAction[0] = false;
        };

        closeButton.setOnClickListener(listener);

        gotItButton.setOnClickListener(listener);

        // cancel fires only for back or outside taps. The flag is false then, so those close the
        // dialog without leaving the instructions state. A plain dismiss() from the buttons does
        // not call this listener.
        instructionsDialog.setOnCancelListener(dialog -> {
            if (dismissedByAction[0] && stateManager.getState().getValue() == PaymentState.PROCESSING_INSTRUCTIONS) {
                if ("UPI".equals(paymentMethodType)) {
                    stateManager.setCreatingPayment();
                } else {
                    stateManager.setProcessing();
                }
            }
            dismissedByAction[0] = false;
            instructionsDialog = null; // Cleanup on cancel
        });

        // Clears the field on every close, including dismissals from READY, SUCCESS and
        // onDestroyView.
        instructionsDialog.setOnDismissListener(dialog -> instructionsDialog = null);

        // The scale-in starts after show() so it plays on the dialog view that is attached to the
        // window.
        instructionsDialog.show();
        dialogView.startAnimation(scaleInAnimation);
    }


}
