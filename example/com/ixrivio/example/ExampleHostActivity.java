/*
 * Shows how a host app takes a card payment. pay builds a PaymentConfig from a billing session id
 * and token and presents the SDK's payment sheet, with this activity as its listener. Each of the
 * three listener methods records one line in outcome and prints it.
 */
package com.ixrivio.example;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrivio.sdk.IxriVioSDK;
import com.ixrivio.sdk.R;
import com.ixrivio.sdk.model.PaymentConfig;
import com.ixrivio.sdk.model.PaymentResult;
import com.ixrivio.sdk.model.PaymentResultListener;

/** A host app's screen: it presents the card payment sheet and prints what its listener receives. */
public class ExampleHostActivity extends AppCompatActivity implements PaymentResultListener {
    /**
     * Null until the first listener call arrives. ExampleRun polls it to learn that the sheet has
     * answered.
     */
    public String outcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the SDK's views are inflated in its theme.
        setTheme(R.style.Theme_IxriVioSDK);
        super.onCreate(savedInstanceState);
    }

    public void pay(String billingSessionId, String token) {
        IxriVioSDK.presentPaymentSheet(this, new PaymentConfig("", 0, billingSessionId, token, "pk_example"), this);
    }

    @Override
    public void onSuccess(@NonNull PaymentResult result) {
        print("onSuccess: transaction " + result.getTransactionId() + ", status " + result.getRawStatus());
    }

    @Override
    public void onFailure(@NonNull PaymentResult result) {
        print("onFailure: " + result.getError().getMessage());
    }

    @Override
    public void onCancel() {
        print("onCancel");
    }

    private void print(String line) {
        outcome = line;
        System.out.println(line);
    }
}
