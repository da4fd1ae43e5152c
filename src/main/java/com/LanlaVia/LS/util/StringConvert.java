/*
 * Encodes a string's UTF-8 bytes as single-line Base64, and converts between hex strings and
 * bytes.
 */
package com.LanlaVia.LS.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 字符串转换：给页面回调用的 Base64，串口数据用的十六进制
 */
public class StringConvert {

    /**
     * UTF-8 字节的 Base64（不换行），放进 javascript:xxxCallBack('...') 里传给页面
     */
    public static String getBase64Result(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 十六进制串（两位一个字节，如 "AB00"）转字节
     */
    public static byte[] hexStringToBytes2(String hex) {
        // The length is halved with integer division, so an odd last digit is ignored; e.g. "AB0"
        // gives one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt accepts upper and lower case; a pair that is not hex throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 字节转小写十六进制串，每字节两位，如 {0xAB, 0x00} → "ab00"
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff gives the unsigned value, so a negative byte such as -85 prints as
            // ab rather than ffffffab.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
