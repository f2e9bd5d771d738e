package com.ixrivio.sdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrivio.sdk.R;
import com.ixrivio.sdk.model.UpiApp;

import java.util.ArrayList;

public class UpiPaymentActivity extends BaseSessionActivity {

    /**
     * This list is shared with the adapter by reference, so rows appear once items are added here
     * and the adapter is notified.
     */
    public final ArrayList<UpiApp> upiApps = new ArrayList<>();
    public int selectedAppIndex = -1;

    public RadioGroup paymentMethodGroup;
    public RecyclerView recyclerView;
    public EditText upiIdInput;
    public Button payButton;
    public AppListAdapter adapter;

    /**
     * Registered in a field initializer, which runs during construction and so before the activity
     * starts, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onUpiResult
            );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

        recyclerView = findViewById(R.id.upi_apps_recycler_view);
        payButton = findViewById(R.id.pay_now_button);
        paymentMethodGroup = findViewById(R.id.payment_method_radio_group);
        upiIdInput = findViewById(R.id.upi_id_edit_text);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(upiApps);
        adapter.listener = this::onAppSelected;
        recyclerView.setAdapter(adapter);

        // Load apps
        PackageManager pm = getPackageManager();
        // Each resolving activity becomes its own row, with no grouping by package, so an app with
        // two matching activities is listed twice.
        for (ResolveInfo ri : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            String packageName = ri.activityInfo.packageName;
            String appName = ri.loadLabel(pm).toString();
            Drawable icon = ri.loadIcon(pm);
            upiApps.add(new UpiApp(appName, packageName, icon));
        }
        adapter.notifyDataSetChanged();

        // Handle radio button changes
        paymentMethodGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Until the first change, both views keep the visibility they were inflated with;
            // other ids change nothing.
            if (checkedId == R.id.select_app_radio_button) {
                recyclerView.setVisibility(View.VISIBLE);
                upiIdInput.setVisibility(View.GONE);
            } else if (checkedId == R.id.enter_upi_id_radio_button) {
                recyclerView.setVisibility(View.GONE);
                upiIdInput.setVisibility(View.VISIBLE);
            }
        });

        payButton.setOnClickListener(this::onPayClicked);
    }

    public final void onPayClicked(View v) {
        // Any id other than the app option, including -1 when nothing is checked, takes the UPI ID
        // branch.
        int checkedId = paymentMethodGroup.getCheckedRadioButtonId();

        if (checkedId == R.id.select_app_radio_button) {
            if (selectedAppIndex == -1) {
                Toast.makeText(this, "Please select an app to pay", Toast.LENGTH_SHORT).show();
                return;
            }

            Uri uri = Uri.parse(this.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage limits the link to the chosen app; resolveActivity then returns null if
            // that app no longer handles the link, for example after it has been uninstalled.
            intent.setPackage(upiApps.get(selectedAppIndex).getPackageName());

            if (intent.resolveActivity(getPackageManager()) != null) {
                resultLauncher.launch(intent);
            } else {
                Toast.makeText(this, "Selected app is not installed", Toast.LENGTH_SHORT).show();
            }

        } else { // enter UPI ID
            String upiId = upiIdInput.getText().toString();

            // Only an empty value is rejected; surrounding spaces and the ID's format are not
            // checked.
            if (upiId.isEmpty()) {
                Toast.makeText(this, "Please enter a UPI ID", Toast.LENGTH_SHORT).show();
                return;
            }

            // Fetch original URL parameters
            Uri originalUri = Uri.parse(this.url);

            // Prepare new URL: the typed ID replaces pa, and the parameters that the link has
            // are carried over
            Uri.Builder builder = originalUri.buildUpon()
                    .clearQuery() // remove old query parameters
                    .appendQueryParameter("pa", upiId);
            for (String name : new String[]{"pn", "am", "cu", "tn", "tr"}) {
                String value = originalUri.getQueryParameter(name);
                if (value != null)
                    builder.appendQueryParameter(name, value);
            }
            Uri newUri = builder.build();

            // No package is set, so any app that handles the link may take it, through the
            // system's chooser or default.
            Intent intent = new Intent(Intent.ACTION_VIEW, newUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                resultLauncher.launch(intent);
            } else {
                Toast.makeText(this, "No UPI app found to handle the payment", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public final void onAppSelected(int position) {
        selectedAppIndex = position;
        adapter.selectedPosition = position;
        // Rebinding every row lets the previously chosen row uncheck its radio button.
        adapter.notifyDataSetChanged();
    }

    public final void onUpiResult(ActivityResult result) {
        // A cancelled or failed payment, or one that returns no data, leaves response null, and
        // null is still passed to the listener.
        String response = null;
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null)
            response = result.getData().getStringExtra("response");
        if (listeners.transactionListener != null)
            listeners.transactionListener.onTxnData(response);

        if (autoClose)
            finish();
    }
}
