package com.ixrivio.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ixrivio.sdk.model.UpiApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class UpiAppLoader {

    // Known UPI app packages checked as a fallback
    public static final List<String> UPI_PACKAGE_NAMES = Arrays.asList(
            "com.google.android.apps.nbu.paisa.user",
            "com.phonepe.app",
            "net.one97.paytm",
            "in.amazon.mShop.android.shopping",
            "com.mobikwik_new",
            "com.freecharge.android",
            "com.myairtelapp",
            "com.samsung.android.spay",
            "com.truecaller"
    );

    public static ArrayList<UpiApp> loadUpiApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<UpiApp> apps = new ArrayList<>();
        // This set keeps each package to one entry across both passes.
        Set<String> addedPackages = new HashSet<>();

        // First add apps directly handling upi://pay
        for (ResolveInfo ri : pm.queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {

            String packageName = ri.activityInfo.packageName;
            // One app may register several matching activities; only the first one found supplies
            // the label and icon.
            if (addedPackages.contains(packageName)) continue;

            String appName = ri.loadLabel(pm).toString();
            Drawable icon = ri.loadIcon(pm);
            apps.add(new UpiApp(appName, packageName, icon));
            addedPackages.add(packageName);
        }

        // Fallback: check known UPI packages if not already added
        for (String pkg : UPI_PACKAGE_NAMES) {
            if (addedPackages.contains(pkg)) continue;
            try {
                // This throws when the package is not installed, which skips it.
                pm.getPackageInfo(pkg, 0);
            } catch (Exception ignored) {
                continue;
            }

            // Confirm it registers for upi://pay
            for (ResolveInfo check : pm.queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
                if (check.activityInfo.packageName.equals(pkg)) {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        String appName = pm.getApplicationLabel(info).toString();
                        Drawable icon = pm.getApplicationIcon(info);
                        apps.add(new UpiApp(appName, pkg, icon));
                        addedPackages.add(pkg);
                    } catch (Exception ignored) { }
                    // If the label or icon lookup fails, the app is left out, and break still ends
                    // the search for that package.
                    break;
                }
            }
        }

        // Sort alphabetically
        Collections.sort(apps, (a, b) -> a.getAppName().compareToIgnoreCase(b.getAppName()));

        // The list is sorted ignoring case; for example, "paytm" comes before "PhonePe" because
        // "pa" precedes "ph".
        return apps;
    }
}
