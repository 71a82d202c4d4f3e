/*
 * Two static helpers: one parses text into a JSON object, giving null instead of throwing, and one
 * reports whether the application's active network is connected.
 */
package com.seafile.seadroid2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvobex.linedatetaiwan.InviteMoreApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /** Returns null when the text is not a JSON object. */
    public static JSONObject parseJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Callers must check for null, since bad JSON is not reported any other way.
            return null;
        }
    }

    public static boolean isNetworkOn() {
        ConnectivityManager manager = (ConnectivityManager) InviteMoreApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network at all gives null and counts as off.
        return network != null && network.isConnected();
    }
}
