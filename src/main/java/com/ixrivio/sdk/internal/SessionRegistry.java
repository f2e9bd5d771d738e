/*
 * A single process-wide map from a checkout session id to the host's Listeners.
 * IxriVioSDK.startSession fills it before starting a screen, so the screen, which receives only
 * the id, can reach the listeners.
 */
package com.ixrivio.sdk.internal;

import com.ixrivio.sdk.listeners.CloseListener;
import com.ixrivio.sdk.listeners.IxriVioErrorListener;
import com.ixrivio.sdk.listeners.SessionListener;
import com.ixrivio.sdk.listeners.TransactionListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's listeners of each open checkout screen, kept by session id until the screen is
 * destroyed.
 */
public final class SessionRegistry {
    private static final SessionRegistry INSTANCE = new SessionRegistry();

    /**
     * A ConcurrentHashMap accepts no null key or value. In the shown callers this holds: ids are
     * random UUIDs, and a Listeners object is always passed, even when all its fields are null.
     */
    public final ConcurrentHashMap<String, Listeners> listeners = new ConcurrentHashMap<>();

    public static SessionRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Any of the listeners may be null.
     */
    public static final class Listeners {
        public final TransactionListener transactionListener;
        public final SessionListener sessionListener;
        public final IxriVioErrorListener errorListener;
        public final CloseListener closeListener;

        public Listeners(TransactionListener transactionListener, SessionListener sessionListener,
                         IxriVioErrorListener errorListener, CloseListener closeListener) {
            this.transactionListener = transactionListener;
            this.sessionListener = sessionListener;
            this.errorListener = errorListener;
            this.closeListener = closeListener;
        }
    }
}
