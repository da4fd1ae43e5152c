/*
 * A WebView that turns on JavaScript, DOM storage and file access in both constructors, and keeps
 * page navigation inside itself.
 */
package com.LanlaVia.LS.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 主界面的网页控件：开启 JavaScript 与本地存储
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        // Delegates to the two-argument constructor so both paths share the same setup.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // A plain WebViewClient makes links load in this view instead of handing them to an
        // external browser.
        setWebViewClient(new WebViewClient());
    }
}
