/*
 * The Parcelable factory for TransactionData, exposed through its CREATOR field, which rebuilds
 * instances from a parcel and allocates arrays.
 */
package com.ixrivio.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransactionDataCreator implements Parcelable.Creator<TransactionData> {

    @Override
    public final TransactionData[] newArray(int size) {
        return new TransactionData[size];
    }

    @Override
    public final TransactionData createFromParcel(Parcel parcel) {
        return new TransactionData(parcel);
    }
}
