/*
 * Turns a failed Volley request into a user message. It picks a string resource by error type,
 * logs it, shows it as a long toast on the request's activity, and passes it to the ApiCallback.
 */
package com.ixrivio.sdk.internal;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrivio.sdk.R;

import java.net.HttpURLConnection;

public final class VolleyErrorListener implements Response.ErrorListener {

    public final ApiRequest request;

    public VolleyErrorListener(ApiRequest apiRequest) {
        this.request = apiRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorStr = "";
        Context context = request.activity;

        // Timeouts are tested first and share the server-down message.
        if (error instanceof TimeoutError) {
            errorStr = context.getResources().getString(R.string.generic_server_down);
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            // When a response exists, every status, including 401, 404 and 422, maps to
            // generic_server_down; only a missing response gives generic_error. Any other
            // VolleyError subclass, such as a parse error, falls to the last branch.
            if (error.networkResponse != null) {
                switch (error.networkResponse.statusCode) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case 422:
                        errorStr = context.getResources().getString(R.string.generic_server_down);
                        break;
                    default:
                        errorStr = context.getResources().getString(R.string.generic_server_down);
                }
            } else {
                errorStr = context.getResources().getString(R.string.generic_error);
            }
        } else if (error instanceof NetworkError || error instanceof NoConnectionError) {
            errorStr = context.getResources().getString(R.string.no_internet);
        } else {
            // Generic catch all errors
            errorStr = context.getResources().getString(R.string.generic_error);
        }

        Log.e("VOLLEY", errorStr);
        Toast.makeText(request.activity, errorStr, Toast.LENGTH_LONG).show();
        // The code passed is ERROR_GENERIC for every error type.
        request.listener.onFailure(errorStr, "ERROR_GENERIC");
    }
}
