/*
 * An empty class whose static field holds the shared instance that StoreProvider creates.
 */
package com.ixrivio.sdk.internal;

public final class SharedStore {
    public static SharedStore instance;
}
