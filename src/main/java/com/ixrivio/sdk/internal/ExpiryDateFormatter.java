/*
 * Reformats an expiry field after each edit so that it holds only digits, with a slash after the
 * first two.
 */
package com.ixrivio.sdk.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ExpiryDateFormatter implements TextWatcher {

    public final EditText input;

    public ExpiryDateFormatter(EditText expiryInput) {
        this.input = expiryInput;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {

        // setText below fires this watcher again; detaching first stops that recursion, and the
        // watcher is reattached at the end.
        input.removeTextChangedListener(this); // avoid infinite loop

        String digits = s.toString().replaceAll("\\D", ""); // remove non-digits
        String formatted = digits;

        // "1225" becomes "12/25". With two digits or fewer no slash is added, so deleting back
        // past it leaves "12". Length is not capped: "123456" becomes "12/3456".
        if (digits.length() > 2) {
            formatted = digits.substring(0, 2) + "/" + digits.substring(2);
        }

        input.setText(formatted);
        // The cursor always moves to the end, even after an edit in the middle.
        input.setSelection(formatted.length());

        input.addTextChangedListener(this);
    }
}
