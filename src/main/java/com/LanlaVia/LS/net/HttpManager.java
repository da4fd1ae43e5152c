/*
 * Sends a device bug report string to the server's save-bugs address as one GET parameter and
 * passes the outcome to an optional listener.
 */
package com.LanlaVia.LS.net;

import android.content.Context;

import com.LanlaVia.LS.config.ServerConstants;
import com.example.mylibrary.net.HttpCallback;
import com.example.mylibrary.net.HttpHelper;
import com.example.mylibrary.utils.L;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;

public class HttpManager {
    private static String TAG = "HttpManager";

    /**
     * The listener may be null; both callbacks check it, so callers can fire the upload without
     * one.
     */
    public static void uploadLogMessage(final Context mContext, String devicebugs,final HttpManagerListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("devicebugs", devicebugs);
        // The URL comes from the server constants singleton, and the helper is fetched for the
        // given context.
        HttpHelper.getInstance(mContext).query_Map(HttpMethod.GET,
                ServerConstants.getInstance().getSaveDeviceBugsInfo(), null, params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        L.i(TAG, "上传异常信息接口成功：" + result);
                        if (listener != null){
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(Throwable ex) {
                        // A null exception message is logged as the text "null".
                        L.i(TAG, "上传异常信息接口失败：" + ex.getMessage());
                        if (listener != null){
                            listener.onFailed();
                        }
                    }
                });
    }
}
