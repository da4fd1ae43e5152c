/*
 * Reads the app's own package name and its versionName from the package manager.
 */
package com.example.mylibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 当前版本名（versionName），取不到返回 ""
     */
    public static String getCurrentVersion(Context context) {
        // Looks up the app's own package with no flags. NameNotFoundException yields "", and a
        // package without a versionName yields null.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
