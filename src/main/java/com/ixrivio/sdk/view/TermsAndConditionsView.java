/*
 * Compound view that inflates a layout holding a consent checkbox and a text line in which the
 * phrase "Terms of Use" is styled with a link span, an underline and a color. Each instance gets a
 * random UUID and registers a weak reference to itself in a static map, so other code can resolve
 * it from that id string through findById. The text comes from string resources, and an optional
 * custom string is formatted into a second template. The consent state is read live from the
 * checkbox. Calls to setVisibility or setEnabled throw.
 */
package com.ixrivio.sdk.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.ixrivio.sdk.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides a consent checkbox and the Terms of Use link text.
 */
public class TermsAndConditionsView extends LinearLayout {

    // Live instances keyed by their unique id, resolved through findById.
    public static final ConcurrentHashMap<String, WeakReference<TermsAndConditionsView>> instances = new ConcurrentHashMap<>();
    /**
     * Random per instance, so two views of the same layout still get distinct keys in the
     * instances map.
     */
    public final String instanceId;

    /**
     * Assigned in initViews from the inflated layout, which runs in every constructor.
     */
    public MaterialCheckBox termsCheckBox;
    public TextView termsTextView;

    public TermsAndConditionsView(Context context) {
        // Wraps the caller's context with the SDK theme, so the inflated children take SDK styles
        // whatever the host theme is.
        super(new ContextThemeWrapper(context, R.style.Theme_IxriVioSDK));
        instanceId = UUID.randomUUID().toString();
        initViews();
    }

    public TermsAndConditionsView(Context context, @Nullable AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.Theme_IxriVioSDK), attrs);
        instanceId = UUID.randomUUID().toString();
        initViews();
    }

    public TermsAndConditionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.Theme_IxriVioSDK), attrs, defStyleAttr);
        instanceId = UUID.randomUUID().toString();
        initViews();
    }

    /**
     * Returns {@code true} if the user has checked the terms and conditions checkbox.
     */
    public boolean isChecked() {
        // Reads the checkbox directly, so the result always reflects its current state.
        return termsCheckBox.isChecked();
    }

    public boolean isTermsAccepted() {
        return isChecked();
    }

    @Nullable
    public static TermsAndConditionsView findById(String id) {
        WeakReference<TermsAndConditionsView> ref = instances.get(id);
        return (ref == null) ? null : ref.get();
    }

    /**
     * Rebuilds the text; passing null or an empty string restores the default wording.
     */
    public void refreshBranding(@Nullable String customDefaultText) {
        applyTermsText(customDefaultText);
    }

    @NonNull
    public String getUniqueId() {
        return instanceId;
    }

    /**
     * The layout must be inflated before the two lookups and applyTermsText, which all need the
     * inflated children; the movement method lets spans in the text respond to taps.
     */
    public final void initViews() {
        // Registered before inflation; the weak reference keeps the map from holding the view
        // alive, and entries whose view has been collected are dropped as each view registers.
        for (Map.Entry<String, WeakReference<TermsAndConditionsView>> entry : instances.entrySet()) {
            // Removing entries while iterating is allowed on a ConcurrentHashMap, whose iterator
            // does not throw ConcurrentModificationException.
            if (entry.getValue().get() == null) instances.remove(entry.getKey());
        }
        instances.put(instanceId, new WeakReference<>(this));
        LayoutInflater.from(getContext()).inflate(R.layout.view_terms_and_conditions, this, true);
        termsCheckBox = findViewById(R.id.terms_checkbox);
        termsTextView = findViewById(R.id.terms_text_view);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        applyTermsText(null);
    }

    public final void applyTermsText(@Nullable String customDefaultText) {
        // Uses the default resource unless the custom text is non-empty, in which case it is
        // formatted into the dynamic template with String.format.
        String rawText = getContext().getString(R.string.terms_and_conditions_default_text);
        if (customDefaultText != null && !customDefaultText.isEmpty()) {
            rawText = String.format(getContext().getString(R.string.terms_and_conditions_dynamic_text), customDefaultText);
        }

        SpannableString spannableString = new SpannableString(rawText);
        int startIndex = rawText.indexOf("Terms of Use");
        if (startIndex != -1) {
            TermsLinkSpan termsClickableSpan = new TermsLinkSpan();
            // All three spans share one range, and EXCLUSIVE_EXCLUSIVE keeps them from growing
            // over text inserted at either edge.
            spannableString.setSpan(termsClickableSpan, startIndex, startIndex + "Terms of Use".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), startIndex,
                    startIndex + "Terms of Use".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.tb_sdk_hyperlink_color)),
                    startIndex, startIndex + "Terms of Use".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Each call builds a new SpannableString, so spans from earlier calls are replaced, not
        // stacked.
        termsTextView.setText(spannableString);
    }

    @Override
    public void setVisibility(int visibility) {
        throw new UnsupportedOperationException(
                "TermsAndConditionsView visibility is controlled by the SDK and cannot be set externally.");
    }

    @Override
    public void setEnabled(boolean enabled) {
        throw new UnsupportedOperationException(
                "TermsAndConditionsView enabled state is controlled by the SDK and cannot be set externally.");
    }
}
