package com.jalvolia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for the outside face-liveness SDK (no package serves it): network check. */
public final class NetworkUtils {
    static long lastChecked;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void refresh() {
        lastChecked = System.currentTimeMillis();
    }
}
