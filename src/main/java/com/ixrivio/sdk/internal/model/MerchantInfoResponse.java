/*
 * Maps a merchant-info reply through Gson into a status string and a data object, whose only field
 * is the brand name.
 */
package com.ixrivio.sdk.internal.model;

import androidx.annotation.RestrictTo;

import com.google.gson.annotations.SerializedName;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MerchantInfoResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private MerchantInfoData data;

    public String getStatus() {
        return status;
    }

    /**
     * Null when the reply has no data object, so check it before calling getBrandName.
     */
    public MerchantInfoData getData() {
        return data;
    }

    public static class MerchantInfoData {
        @SerializedName("brandName")
        private String brandName;

        public String getBrandName() {
            return brandName;
        }
    }
}
