package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.example.mylibrary.utils.GsonUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 页面通过 HostAppCallFunciton.nativeUnityMethod 反射调用的方法都在这里：
 * 每个方法 0~2 个 String 参数，返回值以 toString() 回给页面。
 * 方法把调用交给 BasicDataProvider、BillProvider 和 DeviceProvider。
 */
public class JSBridge<T> {
    private static final String TAG = "JSBridge";
    /**
     * 等待 MethodResultListener 回调的最长时间（秒）
     */
    private static final int RESULT_TIMEOUT = 60;

    private Context context;
    private WebView webView;
    private WebView secondScreenWebView;
    private T t;

    public JSBridge() {
    }

    public JSBridge(Context context, T t) {
        this.context = context;
        this.t = t;
    }

    public JSBridge(Context context, WebView webView, T t) {
        this.context = context;
        this.webView = webView;
        this.t = t;
    }

    public void setSecondScreenWebView(WebView secondScreenWebView) {
        this.secondScreenWebView = secondScreenWebView;
    }

    /**
     * 供 provider 使用的 Handler：MainActivity 持有的那个
     */
    private Handler getHandler() {
        return context instanceof HandlerOwner ? ((HandlerOwner) context).getHandler() : null;
    }

    /**
     * 持有页面 Handler 的界面（MainActivity）
     */
    public interface HandlerOwner {
        Handler getHandler();
    }

    /**
     * 调用一个以 MethodResultListener 回答的 provider 方法，返回监听器收到的结果（JSON）
     */
    private String await(ListenerCall call) {
        final ResponseEntity[] holder = new ResponseEntity[1];
        final CountDownLatch latch = new CountDownLatch(1);
        call.call(new MethodResultListener() {
            @Override
            public void result(ResponseEntity responseEntity) {
                holder[0] = responseEntity;
                latch.countDown();
            }
        });
        try {
            latch.await(RESULT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return toJson(holder[0]);
    }

    private interface ListenerCall {
        void call(MethodResultListener listener);
    }

    private static String toJson(Object object) {
        return GsonUtil.creatSipmleGson().toJson(object);
    }

    //////////////////////////////////////// DeviceProvider ////////////////////////////////////////

    public String getDeviceId() {
        return DeviceProvider.getInstance().getDeviceId();
    }

    public String getLocalSettings() {
        return toJson(DeviceProvider.getInstance().getLocalSettings());
    }

    //////////////////////////////////////// BasicDataProvider /////////////////////////////////////

    public String getCommodityBySPUCode(String spuCode) {
        return toJson(BasicDataProvider.getInstance().getCommodityBySPUCode(spuCode));
    }

    // BASIC-DATA-METHODS (basic helper adds its methods below this line)

    //////////////////////////////////////// BillProvider //////////////////////////////////////////

    // BILL-METHODS (bill helper adds its methods below this line)

}
