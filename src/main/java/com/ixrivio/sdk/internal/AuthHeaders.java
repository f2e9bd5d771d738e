/*
 * Builds a one-entry HTTP header map that carries the trimmed token as a Bearer Authorization
 * value.
 */
package com.ixrivio.sdk.internal;

import java.util.HashMap;

public abstract class AuthHeaders {
    public static HashMap<String, String> buildAuthHeaders(String accessToken) {
        // A null or whitespace-only token yields null, not an empty map.
        if (accessToken == null || accessToken.trim().isEmpty()) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken.trim());
        return headers;
    }
}
