/*
 * Runs form-style HTTP requests on the shared cached pool from ThreadPoolExeManager. query_Map
 * submits a Runnable whose call to request builds the URL or body from encode's output, sends it
 * over HttpURLConnection and reads the whole reply as UTF-8 text. Each request ends in one
 * onSuccess or one onFailed. That call happens on the pool thread, so callers must switch to the
 * main thread before touching views.
 */
package com.example.mylibrary.net;

import android.content.Context;

import com.example.mylibrary.thread.ThreadPoolExeManager;

import org.xutils.http.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求（HttpURLConnection），在线程池中执行，回调也在该线程
 */
public class HttpHelper {
    private static HttpHelper instance;

    private HttpHelper() {
    }

    public static synchronized HttpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /**
     * GET 参数拼在 url 后，其它方法以表单提交
     */
    public void query_Map(final HttpMethod method, final String url, final Map<String, String> headers,
                          final Map<String, String> params, final HttpCallback callback) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result;
                // Any Throwable from building, sending or reading the request goes to onFailed,
                // including the IOException raised for a non-2xx status. onSuccess sits outside
                // the try, so an exception thrown by the callback itself is not reported as a
                // failure.
                try {
                    result = request(method, url, headers, params);
                } catch (Throwable ex) {
                    callback.onFailed(ex);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    private String request(HttpMethod method, String url, Map<String, String> headers,
                           Map<String, String> params) throws IOException {
        String query = encode(params);
        boolean isGet = method == HttpMethod.GET;
        if (isGet && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method.toString());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Every non-GET method sends a form body, and that body is empty when params is null
            // or empty.
            if (!isGet) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            // Only 200–299 counts as success. Any other status becomes an IOException carrying the
            // code and url, and query_Map turns it into onFailed.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order, with key and value each UTF-8
     * URL-encoded. A null value gives "key=", and a null or empty map gives "".
     */
    private String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }
}
