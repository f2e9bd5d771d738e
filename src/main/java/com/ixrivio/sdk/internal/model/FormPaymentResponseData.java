/*
 * Models a form-payment response read with Gson, where several JSON keys can feed one field, and
 * derives UPI intent details from it. The payee, note, reference, amount and currency accessors
 * read query parameters from the redirect URL. That URL is the intent URL, or else the default
 * intent URL. Amounts and currency codes in the nested transaction data are stored as strings and
 * are trimmed and parsed only when read. Blank or unparsable values come back as null instead of
 * throwing.
 */
package com.ixrivio.sdk.internal.model;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FormPaymentResponseData {
    @SerializedName("status")
    private String status;

    @SerializedName("action")
    private String action;

    /**
     * Gson fills this from whichever listed key appears in the JSON; if several appear, only one
     * value survives.
     */
    @SerializedName(value = "intentUrl", alternate = {"redirectUrl", "upiIntentUrl", "deeplink"})
    private String intentUrl;

    @SerializedName("defaultIntentUrl")
    private String defaultIntentUrl;

    @SerializedName("txData")
    private TxData txData;

    /**
     * Also accepts a bare top-level id key. getTxnId falls back to the nested transaction id when
     * this is blank.
     */
    @SerializedName(value = "txnId", alternate = {"transactionId", "txId", "id"})
    private String txnId;

    public String getStatus() { return status; }
    public String getAction() { return action; }
    public @Nullable String getIntentUrl() { return intentUrl; }
    public @Nullable String getDefaultIntentUrl() { return defaultIntentUrl; }
    public @Nullable TxData getTxData() { return txData; }
    /**
     * A whitespace-only txnId counts as missing, so txData's id is used instead. That nested id is
     * returned untrimmed and unchecked.
     */
    public @Nullable String getTxnId() {
        if (hasValue(txnId)) return txnId;
        if (txData != null) return txData.getTransactionId();
        return null;
    }
    /**
     * Every UPI accessor below parses the URL chosen here, so a blank intentUrl with a non-blank
     * defaultIntentUrl makes all of them read the default one.
     */
    public @Nullable String getRedirectUrl() {
        if (hasValue(intentUrl)) return intentUrl;
        if (hasValue(defaultIntentUrl)) return defaultIntentUrl;
        return null;
    }

    /**
     * With a single argument, firstNonEmpty only turns a whitespace-only value into null. A value
     * with content is returned untrimmed.
     */
    public @Nullable String getUpiId() {
        return firstNonEmpty(
                getQueryParameter("pa")
        );
    }

    public @Nullable String getUpiBeneficiary() {
        return firstNonEmpty(
                getQueryParameter("pn")
        );
    }

    public @Nullable String getUpiNote() {
        return firstNonEmpty(
                getQueryParameter("tn")
        );
    }

    /**
     * Prefers tr over txnRef: for a URL ending ?tr=A1&txnRef=B2 it returns A1, and if tr is absent
     * it returns B2.
     */
    public @Nullable String getTxnRef() {
        return firstNonEmpty(
                getQueryParameter("tr"),
                getQueryParameter("txnRef")
        );
    }

    public @Nullable PaymentInfo getPaymentInfo() {
        return txData != null ? txData.getPaymentInfo() : null;
    }

    public @Nullable PaymentDetails getPaymentDetails() {
        return txData != null ? txData.getPaymentDetails() : null;
    }

    /** Trimmed currency code from the API when present. */
    public @Nullable String getCurrencyCode() {
        return txData != null ? txData.getCurrencyCode() : null;
    }

    /**
     * Amount for display: {@code txData.totalAmount}, then {@code txData.amount}, then the UPI intent amount.
     */
    public @Nullable Double getDisplayAmount() {
        // A totalAmount that is present but non-numeric parses to null and falls through, so
        // totalAmount "abc" with amount "10.5" gives 10.5.
        if (txData != null) {
            Double total = txData.getTotalAmount();
            if (total != null) {
                return total;
            }
            Double amt = txData.getAmount();
            if (amt != null) {
                return amt;
            }
        }
        return getUpiAmountFromIntent();
    }

    /** Amount parsed from UPI intent (am=...), when present. */
    public @Nullable Double getUpiAmountFromIntent() {
        String raw = getQueryParameter("am");
        if (!hasValue(raw)) {
            return null;
        }
        try {
            // A value like am=12,50 throws NumberFormatException here and yields null instead of
            // failing the caller.
            return Double.parseDouble(raw.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Currency code parsed from UPI intent (cu=...), when present. */
    public @Nullable String getUpiCurrencyFromIntent() {
        String raw = getQueryParameter("cu");
        return hasValue(raw) ? raw.trim() : null;
    }

    /**
     * Re-parses the redirect URL on every call. Any exception from parsing or from the lookup
     * becomes null, so callers never see a failure.
     */
    private @Nullable String getQueryParameter(String key) {
        String url = getRedirectUrl();
        if (!hasValue(url)) return null;

        try {
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first argument that has non-whitespace content, untrimmed, or null when none
     * does.
     */
    private static @Nullable String firstNonEmpty(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (hasValue(value)) return value;
        }
        return null;
    }

    /**
     * Treats null, empty and whitespace-only strings alike as absent. Every string presence check
     * in this class goes through here.
     */
    private static boolean hasValue(@Nullable String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Keeps amounts and the currency as raw strings, so a bad value shows up as null from a getter
     * instead of as a typed field.
     */
    public static class TxData {
        @SerializedName(value = "transactionId", alternate = {"txId", "id"})
        private String transactionId;

        /**
         * Four currency keys feed this one field. If the JSON carries both currency and
         * quoteCurrCode, only one of them is kept.
         */
        @SerializedName(value = "code", alternate = {"currency", "currCode", "quoteCurrCode"})
        private String currencyCode;

        /**
         * quoteAmt is read as a total, so getDisplayAmount prefers it over amount.
         */
        @SerializedName(value = "totalAmount", alternate = {"total_amount", "quoteAmt"})
        private String totalAmount;

        @SerializedName("amount")
        private String amount;

        @SerializedName("paymentInfo")
        private PaymentInfo paymentInfo;

        @SerializedName("paymentDetails")
        private PaymentDetails paymentDetails;

        /**
         * Trims before parsing: " 250.00 " gives 250.0, while "N/A" or a blank value gives null.
         */
        private static @Nullable Double parseAmount(@Nullable String value) {
            if (!hasValue(value)) {
                return null;
            }
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public String getTransactionId() { return transactionId; }

        public @Nullable String getCurrencyCode() {
            return hasValue(currencyCode) ? currencyCode.trim() : null;
        }

        public @Nullable Double getTotalAmount() {
            return parseAmount(totalAmount);
        }

        public @Nullable Double getAmount() {
            return parseAmount(amount);
        }

        public PaymentInfo getPaymentInfo() { return paymentInfo; }
        public PaymentDetails getPaymentDetails() { return paymentDetails; }
    }

    public static class PaymentInfo {
        @SerializedName("info")
        private List<String> info;

        @SerializedName("note")
        private String note;

        public List<String> getInfo() { return info; }
        public String getNote() { return note; }
    }

    /**
     * Inside this file, the name PaymentDetails refers to this nested class, not to the
     * package-level model with the same name. Only the UPI app name is read from this section.
     */
    public static class PaymentDetails {
        @SerializedName("upiAppName")
        private String upiAppName;

        public String getUpiAppName() { return upiAppName; }
    }
}
