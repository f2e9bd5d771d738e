/*
 * Holds one process-wide base address, written by the host through setBaseUrl.
 */
package com.ixrivio.sdk.internal;

import java.net.URI;

/**
 * The payment backend's address. The host app sets it before it opens a payment screen.
 */
public final class NetworkConfig {
    /**
     * volatile, so a value set on one thread is seen by the others.
     */
    private static volatile String baseUrl;

    private NetworkConfig() {}

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The scheme, host and port of the base address, such as "https://pay.example.com:8443".
     */
    public static String getOrigin() {
        URI uri = URI.create(baseUrl);
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
    }
}
