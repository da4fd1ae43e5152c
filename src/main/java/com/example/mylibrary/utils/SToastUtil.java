/*
 * Shows a short-duration toast; call it from a thread with a Looper, such as the main thread.
 */
package com.example.mylibrary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class SToastUtil {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
