package com.ixrivio.sdk.listeners;

/**
 * Receives transaction data emitted by the SDK.
 */
public interface TransactionListener {
    /**
     * Transaction state arrives as a plain string, not a PaymentResult.
     */
    void onTxnData(String txnState);
}
