/*
 * Hosts the local h5 app in the main web view and links it to native code. onCreate registers a
 * HostAppCallFunciton object under the name hostApp, passes the main-thread handler to
 * BasicDataProvider and the web view to BillProvider, and attaches a second web view when a
 * presentation display exists. It then calls UpgradeManager.copyAssetsFiles and only after that
 * loads h5/index.html. Native code reaches the page through the handler: a message with what 1998
 * carries a javascript: URL that the main web view runs.
 */
package com.LanlaVia.LS.activity;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;

import com.LanlaVia.LS.R;
import com.LanlaVia.LS.jsBridge.BasicDataProvider;
import com.LanlaVia.LS.jsBridge.BillProvider;
import com.LanlaVia.LS.jsBridge.HostAppCallFunciton;
import com.LanlaVia.LS.jsBridge.JSBridge;
import com.LanlaVia.LS.manager.UpgradeManager;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.activity.BaseActivity;
import com.example.mylibrary.utils.FileUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面：显示本地 h5 页面，页面通过 hostApp 调用本地方法
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements JSBridge.HandlerOwner {
    /**
     * 页面里本地对象的名字
     */
    public static final String JS_INTERFACE_NAME = "hostApp";

    @ViewInject(R.id.main_webview)
    private X5WebView webView;

    /**
     * provider 发来的 what == 1998 消息，obj 是要在页面执行的 javascript:
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other what codes and messages with a null obj are ignored. The handler is bound to
            // the main looper, so loadUrl runs on the UI thread whichever thread sent the message.
            if (msg.what == 1998 && msg.obj != null) {
                webView.loadUrl(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // webView is used right after this call, so it must be set by the time super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        HostAppCallFunciton hostAppCallFunciton = new HostAppCallFunciton(this, webView);
        // The page sees this object as window.hostApp, the same name it calls native methods
        // through.
        webView.addJavascriptInterface(hostAppCallFunciton, JS_INTERFACE_NAME);
        BasicDataProvider.getInstance(handler);
        BillProvider.getInstance(webView);
        // When no presentation display exists, null comes back and hostAppCallFunciton keeps no
        // second web view.
        X5WebView secondWebView = showSecondScreen();
        if (secondWebView != null) {
            hostAppCallFunciton.setSecondWebview(secondWebView);
        }
        UpgradeManager.copyAssetsFiles();
        webView.loadUrl("file://" + FileUtil.getFileRootdir() + "h5/index.html");
    }

    /**
     * 有副屏时在副屏上放一个网页控件
     */
    private X5WebView showSecondScreen() {
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // Only presentation-category displays are listed, and only the first one is used.
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length == 0) {
            return null;
        }
        Presentation presentation = new Presentation(this, displays[0]);
        // The web view is built with the Presentation's context so it takes that display's
        // metrics, not the phone screen's.
        X5WebView secondWebView = new X5WebView(presentation.getContext());
        presentation.setContentView(secondWebView);
        presentation.show();
        return secondWebView;
    }

    @Override
    public Handler getHandler() {
        // Returns the same handler that BasicDataProvider received in onCreate.
        return handler;
    }
}
