/*
 * Carries an order's identifiers, session token, UPI ID and message between Android components as
 * a Parcelable. TransactionDataCreator rebuilds it from a parcel.
 */
package com.ixrivio.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransactionData implements Parcelable {
    public static final Parcelable.Creator<TransactionData> CREATOR = new TransactionDataCreator();

    public final String orderId;
    public final String sessionToken;
    public final String merchantId;
    public final String upiId;
    public final String message;

    public TransactionData(Parcel parcel) {
        // Fields are read in the same order that writeToParcel writes them, with merchantId before
        // sessionToken. Changing either order would mix up the values.
        this.orderId = (String) parcel.readValue(String.class.getClassLoader());
        this.merchantId = (String) parcel.readValue(String.class.getClassLoader());
        this.sessionToken = (String) parcel.readValue(String.class.getClassLoader());
        this.upiId = (String) parcel.readValue(String.class.getClassLoader());
        this.message = (String) parcel.readValue(String.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // writeValue accepts null strings, and readValue gives them back as null.
        parcel.writeValue(orderId);
        parcel.writeValue(merchantId);
        parcel.writeValue(sessionToken);
        parcel.writeValue(upiId);
        parcel.writeValue(message);
    }
}
