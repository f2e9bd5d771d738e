/*
 * Two best-effort lookups used for request headers: the host app's label and the device's Wi-Fi
 * IPv4 address. Each returns "unknown" when any step throws.
 */
package com.ixrivio.sdk.internal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.fragment.app.FragmentActivity;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public abstract class DeviceInfo {
    
    public static String getAppName(FragmentActivity activity) {
        try {
            return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getLocalIpAddress(FragmentActivity activity) {
        try {
            final ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if (wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
            }
            // A null manager leaves wifiInfo null, so requireNonNull throws into the catch.
            return InetAddress.getByAddress(buffer.putInt(Objects.requireNonNull(wifiInfo).getIpAddress()).array()).getHostAddress();
        } catch (Exception e) {
            return "unknown";
        }
    }
}
