/*
 * Callback that receives an error as a code string plus a message string.
 */
package com.ixrivio.sdk.listeners;

public interface IxriVioErrorListener {
    void onError(String errorCode, String errorMessage);
}
