/*
 * Null-or-zero-length check, so a whitespace-only string counts as non-empty.
 */
package com.example.mylibrary.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
