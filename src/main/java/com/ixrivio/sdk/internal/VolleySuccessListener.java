/*
 * Checks a successful response body and routes it to the ApiCallback. An HTML page or an
 * unparsable body fails. A TransactionData whose orderId reads "error" fails with a code taken
 * from its fields. Anything else succeeds with the raw string, not the parsed object.
 */
package com.ixrivio.sdk.internal;

import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;
import com.ixrivio.sdk.R;

import java.util.Locale;
import java.util.Objects;

public final class VolleySuccessListener implements Response.Listener<String> {

    public final ApiRequest request;

    public VolleySuccessListener(ApiRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(String response) {

        // This is a case-sensitive substring test anywhere in the body; "<!doctype html>" in lower
        // case goes on to the JSON parser.
        if (response.contains("<!DOCTYPE html>")) {
            String errorMessage = "Error: HTML response";
            Toast.makeText(request.activity, errorMessage, Toast.LENGTH_LONG).show();
            request.listener.onFailure(errorMessage, "ERROR_GENERIC");
        } else {
            TransactionData resp;
            try {
                // An empty body parses to null, which leaves orderId null and so ends in
                // onSuccess.
                resp = JsonUtils.gson.fromJson(response, new ResponseTypeToken().getType());
            } catch (JsonSyntaxException e) {
                // A body that is neither HTML nor JSON, such as plain text, fails like the HTML one.
                request.listener.onFailure("Error: Invalid response", "ERROR_GENERIC");
                return;
            }

            String orderId = null;
            if(resp!= null && resp.orderId !=null)
                orderId = resp.orderId;
            // The value is trimmed and lowercased in the fixed US locale, so " Error " and "ERROR"
            // both match.
            if (Objects.equals(
                    orderId != null ? orderId.trim().toLowerCase(Locale.US) : "", "error")
            ) {
                String errorCode = "ERROR_GENERIC";
                if(resp!=null && Objects.equals(resp.sessionToken, "07")) {
                    errorCode = "07";
                    Toast.makeText(request.activity, request.activity.getString(R.string.str_err_session_expired), Toast.LENGTH_LONG).show();
                }

                // This is checked after the session check, so when both match the code is "422".
                if(resp!= null && Objects.equals(resp.merchantId, "422")) {
                    errorCode = "422";
                    Toast.makeText(request.activity, resp.upiId, Toast.LENGTH_LONG).show();
                }

                // The failure message is the upiId field, which may be null.
                request.listener.onFailure(resp != null? resp.upiId: null, errorCode);
            } else {
                request.listener.onSuccess(response);
            }
        }
    }
}
