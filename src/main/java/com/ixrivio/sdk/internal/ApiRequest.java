/*
 * Carries one API call's settings in public fields, and send() turns them into a JsonBodyRequest
 * on one shared Volley queue. Replies reach listener through VolleySuccessListener or
 * VolleyErrorListener, so set activity and listener before calling send().
 */
package com.ixrivio.sdk.internal;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public final class ApiRequest {
    public FragmentActivity activity;
    public ApiCallback listener;
    public String path;
    public int method = Request.Method.GET;
    public String requestBody;
    public RequestQueue requestQueue;
    public HashMap<String, String> headers;
    public int timeoutMs = 5000;
    public int maxRetries = 1;
    // One queue for the process: each queue starts its own dispatcher threads, which run until
    // it is stopped.
    private static RequestQueue sharedQueue;

    public void send() {
        // The class lock stops two first calls from each building a queue; the application context
        // is used so the shared queue holds no reference to this activity.
        synchronized (ApiRequest.class) {
            if (sharedQueue == null)
                sharedQueue = Volley.newRequestQueue(activity.getApplicationContext());
            requestQueue = sharedQueue;
        }

        final JsonBodyRequest request = new JsonBodyRequest(
                this,
                method,
                NetworkConfig.getBaseUrl() + path,
                new VolleySuccessListener(this),
                new VolleyErrorListener(this),
                requestBody
        );
        // Each attempt gets timeoutMs; with the defaults of 5000 ms, one retry and a multiplier of
        // 1, the retry waits up to 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                maxRetries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(request);
    }
}
