/*
 * Reads the address when the link is clicked, not earlier, and opens it with an ACTION_VIEW intent
 * started from the clicked view's context.
 */
package com.ixrivio.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixrivio.sdk.R;

/**
 * The "Terms of Use" link: opens the terms page, whose address is the string resource
 * terms_and_conditions_url, which a host app can override.
 */
public final class TermsLinkSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.terms_and_conditions_url))));
    }
}
