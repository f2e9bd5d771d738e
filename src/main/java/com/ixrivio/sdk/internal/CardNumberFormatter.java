/*
 * Reformats a card number field as the user types by stripping every non-digit and grouping the
 * remaining digits in fours.
 */
package com.ixrivio.sdk.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class CardNumberFormatter implements TextWatcher {
    public final EditText editText;

    public CardNumberFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The listener is detached first so that setText below does not call this method again in
        // an endless loop. It is re-attached at the end.
        editText.removeTextChangedListener(this);

        String digitsOnly = editable.toString().replaceAll("\\D", "");
        StringBuilder formatted = new StringBuilder();
        for (int index = 0; index < digitsOnly.length(); index++) {
            // A space goes before every fourth digit after the first, so 12345678 becomes 1234
            // 5678.
            if (index > 0 && index % 4 == 0) {
                formatted.append(" ");
            }
            formatted.append(digitsOnly.charAt(index));
        }

        String next = formatted.toString();
        editText.setText(next);
        editText.setSelection(next.length());
        editText.addTextChangedListener(this);
    }
}
