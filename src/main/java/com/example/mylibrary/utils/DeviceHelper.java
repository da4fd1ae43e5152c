/*
 * Reports whether an active network exists and is connected. It asks ConnectivityManager through
 * the application context held by ApplicationHelper, so ApplicationHelper.init must already have
 * run.
 */
package com.example.mylibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.mylibrary.application.ApplicationHelper;

/**
 * 设备状态
 */
public class DeviceHelper {

    /**
     * 是否有可用网络连接
     */
    public static boolean isOpenNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationHelper.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
