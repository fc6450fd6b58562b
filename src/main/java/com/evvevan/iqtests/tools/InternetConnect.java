/*
 * Tells whether the device has a connected active network, through the system ConnectivityManager,
 * and shows a short toast for the offline case; both static helpers take a Context and keep no
 * state.
 */
package com.evvevan.iqtests.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evvevan.iqtests.R;

/**
 * Whether the device is online, and the message shown when it is not.
 */
public class InternetConnect {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // When there is no active network the call gives null, and that counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void msgOffLine(Context context) {
        Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
    }
}
