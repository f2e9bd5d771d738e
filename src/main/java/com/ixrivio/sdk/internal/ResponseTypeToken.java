/*
 * Captures TransactionData as the target type for Gson to parse responses into.
 */
package com.ixrivio.sdk.internal;

import com.google.gson.reflect.TypeToken;

public final class ResponseTypeToken extends TypeToken<TransactionData> {

}
