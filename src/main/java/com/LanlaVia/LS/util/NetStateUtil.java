/*
 * Reports whether a URL answers a GET with HTTP 200 within five-second connect and read limits.
 */
package com.LanlaVia.LS.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器可达检查（DomainManager 的 http://域名/ping.txt）
 */
public class NetStateUtil {

    /**
     * GET 该地址，返回 200 为可达；连不上、超时或其他状态码为不可达
     */
    public static boolean getNetWorkStatus(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status other than 200, including other 2xx codes, counts as unreachable.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including a failure after the connection was
                // opened.
                connection.disconnect();
            }
        }
    }
}
