/*
 * Returns the device model string reported by Build.MODEL.
 */
package com.LanlaVia.LS.util;

import android.os.Build;

/**
 * 系统信息
 */
public class AndroidSystemUtil {
    /**
     * 设备型号，如 "t1host"
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
