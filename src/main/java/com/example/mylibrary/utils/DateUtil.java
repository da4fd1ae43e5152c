/*
 * Formats epoch milliseconds in the default time zone; for example, 0 under UTC gives 1970-01-01
 * 00:00:00.
 */
package com.example.mylibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 毫秒转 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
