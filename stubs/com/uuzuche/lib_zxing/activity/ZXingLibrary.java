/*
 * Stand-in for the lib_zxing scanner library's init: it records the display metrics that the
 * scan screen would size its frame from. No scan screen is part of this build.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    public static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
