/*
 * An immutable name, package and icon for one app. IxriVioSDK.presentUpiPayment passes only the
 * package name and the app name on to the sheet, never the icon.
 */
package com.ixrivio.sdk.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app that handles upi://pay links.
 */
public class UpiApp {

    private final String appName;
    private final String packageName;
    private final Drawable icon;

    public UpiApp(String appName, String packageName, Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    public Drawable getIcon() { return icon; }
}
