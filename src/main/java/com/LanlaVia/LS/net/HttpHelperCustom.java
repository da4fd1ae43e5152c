/*
 * Sends HTTP requests with HttpURLConnection and hands text results to callbacks. query_Json and
 * query_Map pass the work to a shared thread pool, which calls query_Map_Sync. That calls request,
 * which builds the URL or form body from params, requires a 2xx status and reads the body as
 * UTF-8. post sends a request and only logs failures, and loadFileStream streams a GET response
 * into a file with progress callbacks. Every connection comes from open, which applies the same
 * connect and read timeouts.
 */
package com.LanlaVia.LS.net;

import android.content.Context;

import com.example.mylibrary.net.DownloadProgressCallback;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.xutils.http.HttpMethod;

/**
 * 服务端请求：GET 参数放在地址上，POST 参数以表单提交；异步方法在线程池里执行并回调
 */
public class HttpHelperCustom {
    private static final String TAG = "HttpHelperCustom";
    /**
     * Milliseconds, used by open as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    private static HttpHelperCustom instance;

    private HttpHelperCustom() {
    }

    /**
     * The context argument is neither stored nor used; the first call creates the single instance
     * and later calls return it.
     */
    public static synchronized HttpHelperCustom getInstance(Context context) {
        if (instance == null) {
            instance = new HttpHelperCustom();
        }
        return instance;
    }

    /**
     * 同步 GET，返回响应流
     */
    public InputStream getInputStream(String url) throws IOException {
        HttpURLConnection connection = open(url, HttpMethod.GET);
        // Only 200 passes here, which is stricter than the 2xx range in request; the connection is
        // not disconnected because the caller reads and owns the returned stream.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
        }
        return connection.getInputStream();
    }

    public void query_Json(final HttpMethod method, final String url, final Map<String, String> headers, final HttpCallbackCustom callback) {
        // Null params add no query string and no form body, so only the given URL and headers are
        // sent.
        query_Map(method, url, headers, null, callback);
    }

    public void query_Map(final HttpMethod method, final String url, final Map<String, String> headers,
                          final Map<String, ?> params, final HttpCallbackCustom callback) {
        // Returns at once; the callback later runs on a pool thread, not on the caller's thread.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                query_Map_Sync(method, url, headers, params, callback);
            }
        });
    }

    /**
     * 在调用线程上请求，返回前已回调
     */
    public void query_Map_Sync(HttpMethod method, String url, Map<String, String> headers,
                               Map<String, ?> params, HttpCallbackCustom callback) {
        String result;
        try {
            // Any IOException, including the non-2xx status thrown by request, goes to onFailed; a
            // null exception message reaches the callback as the text "null".
            result = request(method, url, headers, params);
        } catch (IOException e) {
            L.e(TAG, url + " " + e);
            callback.onFailed(String.valueOf(e.getMessage()));
            return;
        }
        // Called outside the try, so an exception thrown by onSuccess propagates instead of being
        // reported through onFailed.
        callback.onSuccess(result);
    }

    /**
     * 无需结果的 POST
     */
    public void post(final String url) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response body is read and discarded; failures are only logged and never
                    // reach a caller.
                    request(HttpMethod.POST, url, null, null);
                } catch (IOException e) {
                    L.e(TAG, url + " " + e);
                }
            }
        });
    }

    /**
     * 下载文件到 savePath
     */
    public void loadFileStream(final String url, final String savePath, final DownloadProgressCallback callback) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(url, HttpMethod.GET);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // A non-200 status is reported with its HTTP code, while I/O errors in the
                        // catch below report -1.
                        callback.onError(code);
                        return;
                    }
                    // This is -1 when the server sends no length, and that value is passed
                    // unchanged to onStart and onLoading.
                    int total = connection.getContentLength();
                    callback.onStart(total);
                    File file = new File(savePath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    // Both streams are closed before onFinish runs, so the file is fully written
                    // by the time onFinish fires.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int current = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            callback.onLoading(current, total);
                        }
                    }
                    callback.onFinish();
                } catch (IOException e) {
                    L.e(TAG, url + " " + e);
                    callback.onError(-1);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private String request(HttpMethod method, String url, Map<String, String> headers, Map<String, ?> params) throws IOException {
        String query = encode(params);
        // Every method other than POST is handled like GET: params go onto the URL and no body is
        // written.
        boolean get = method != HttpMethod.POST;
        if (get && query.length() > 0) {
            // Joins with & when the URL already has a query and with ? otherwise, e.g. /list?x=1
            // with params {p=2} becomes /list?x=1&p=2.
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = open(url, method);
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are set first, so for POST the fixed Content-Type below
                    // replaces any Content-Type passed in here.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // For POST the form body is written even when it is empty, e.g. params {a=1, b=x
                // y} send a=1&b=x+y.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 becomes an IOException, which query_Map_Sync turns into
            // onFailed.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The whole body is decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs after the body has been read fully into memory, and also when an exception is
            // thrown.
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String url, HttpMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.toString());
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * Joins entries as key=value pairs separated by &, URL-encoding both parts in UTF-8 in the
     * map's iteration order. String.valueOf turns a null value into "null", and null or empty
     * params give an empty string.
     */
    private static String encode(Map<String, ?> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return builder.toString();
    }
}
