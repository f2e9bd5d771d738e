/*
 * Creates the process-wide SharedStore on the first construction and gives every provider that
 * same store.
 */
package com.ixrivio.sdk.internal;

import android.content.Context;

public final class StoreProvider {
    public static StoreProvider instance;

    public final SharedStore store;

    public StoreProvider(Context context) {
        // Locking on the class stops two threads from each creating a separate store.
        synchronized (SharedStore.class) {
            if (SharedStore.instance == null) {
                SharedStore.instance = new SharedStore();
            }
            store = SharedStore.instance;
        }
    }
}
