/*
 * Writes the details of one exception as a single formatted error log line, and checks whether a
 * path exists.
 */
package com.LanlaVia.LS.util;

import com.example.mylibrary.utils.L;

import java.io.File;

/**
 * 异常记录
 */
public class ExceptionUtils {
    private static final String TAG = "ExceptionUtils";

    /**
     * 记录一条异常：来源、方法、标题、错误码、异常信息、描述、设备号、门店号
     */
    public static void capture(String tag, String method, String title, int code, String msg, String desc, String deviceId, String shopcode) {
        // %d needs code as an int; null string arguments print as "null".
        L.e(TAG, String.format("[%s.%s] %s code=%d msg=%s desc=%s deviceId=%s shopcode=%s",
                tag, method, title, code, msg, desc, deviceId, shopcode));
    }

    public static boolean fileIsExist(String path) {
        // True for directories as well as files.
        return new File(path).exists();
    }
}
