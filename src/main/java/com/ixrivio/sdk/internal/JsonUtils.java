/*
 * A shared Gson instance that writes null fields into the JSON rather than leaving them out.
 */
package com.ixrivio.sdk.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonUtils {
    public static final Gson gson = new GsonBuilder().serializeNulls().create();
}
