/*
 * A Volley string request that sends a JSON body and builds the SDK's header set from its
 * ApiRequest. Volley calls getBody and getHeaders when it performs the request, so both read the
 * ApiRequest's state at that time rather than at construction.
 */
package com.ixrivio.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class JsonBodyRequest extends StringRequest {
    public final ApiRequest apiRequest;
    public final String body;

    public JsonBodyRequest(
            ApiRequest apiRequest,
            int method,
            String url,
            VolleySuccessListener listener,
            VolleyErrorListener errorListener,
            String body
    ) {
        super(method, url, listener, errorListener);
        this.apiRequest = apiRequest;
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body gives no bytes, so a request without requestBody sends no body.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        final Context applicationContext = apiRequest.activity.getApplicationContext();
        // The shared StoreProvider is created once, under its class lock, from the application
        // context.
        synchronized (StoreProvider.class) {
            if (StoreProvider.instance == null) {
                StoreProvider.instance = new StoreProvider(applicationContext);
            }
        }
        String token = null;
        // A new map is built on every call, so the caller's headers map is never changed.
        final HashMap<String, String> original = new HashMap<>();
        if (apiRequest.headers != null && !apiRequest.headers.isEmpty())
            original.putAll(apiRequest.headers);
        // The key test is case-sensitive: a caller header named "authorization" is not seen here,
        // and a Bearer value is still added.
        if (!original.containsKey("Authorization")) {
            if (TextUtils.isEmpty(token))
                token = "";
            original.put("Authorization", "Bearer " + token);
        }

        // These puts come after the copy, so they replace any caller header with exactly the same
        // name.
        original.put("Content-Type", "application/json; charset=utf-8");
        original.put("user-agent", "APP");
        original.put("source-device", "APP");
        original.put("source-os", "ANDROID");
        original.put("source-platform", "ANDROID");

        // Both of these values fall back to "unknown" when the lookup fails.
        original.put("browserIp", DeviceInfo.getLocalIpAddress(apiRequest.activity));

        original.put("browserReferer", DeviceInfo.getAppName(apiRequest.activity));
        original.put("Origin", NetworkConfig.getOrigin());
        original.put("Cache-Control", "no-cache");

        return original;
    }
}
