package com.ixrivio.sdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public abstract class HeaderUtils {
    @Nullable
    public static String getFirstValueIgnoreCase(HashMap<String, String> headers, @NonNull String... names) {
        for (String name : names) {
            if (headers.containsKey(name.toLowerCase()))
                return headers.get(name.toLowerCase());
        }
        return null;
    }
}
