/*
 * Answers whether the device currently has a connected active network.
 */
package com.cydavio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkStateUtils {

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as offline, as does a network that exists but is
        // not yet connected.
        return info != null && info.isConnected();
    }
}
