/*
 * Delivers a request's outcome: the response text, or an error message with its code.
 */
package com.ixrivio.sdk.internal;

public interface ApiCallback {
    void onSuccess(String response);
    void onFailure(String error, String errorCode);
}
