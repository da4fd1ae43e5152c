/*
 * Single-element enum that reports connectivity as a string flag read from the system
 * ConnectivityManager through the application's static context.
 */
package com.LanlaVia.LS.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.LanlaVia.LS.application.SampleApplicationLike;

/**
 * 网络线路状态：当前有可用的网络连接时为在线
 */
public enum NetWorkStatus {
    Instance;

    /**
     * 线路状态："1" 在线，"0" 离线
     */
    public String getLineStatus() {
        ConnectivityManager manager = (ConnectivityManager) SampleApplicationLike.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network are both treated as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? "1" : "0";
    }
}
