/*
 * Case-insensitive header lookup.
 */
package com.ixrivio.sdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public abstract class HeaderUtils {
    /**
     * Names are tried in the given order and the first name that has any match wins; for example,
     * names ("A", "b") against {b:1, a:2} return "2". Returns null when nothing matches.
     */
    @Nullable
    public static String getFirstValueIgnoreCase(HashMap<String, String> headers, @NonNull String... names) {
        for (String name : names) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name))
                    return entry.getValue();
            }
        }
        return null;
    }
}
