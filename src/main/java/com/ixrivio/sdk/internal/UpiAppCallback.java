package com.ixrivio.sdk.internal;

public interface UpiAppCallback {
    void onSuccess(String response);
    void onFailure(String error, String errorCode);
}
