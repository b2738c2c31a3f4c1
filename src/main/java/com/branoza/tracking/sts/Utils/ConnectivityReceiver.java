/*
 * Answers whether the device is online by asking the system ConnectivityManager, reached through
 * MyApplication, so the application must already be created.
 */
package com.branoza.tracking.sts.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoza.tracking.sts.MyApplication;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting already counts as
        // true.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
