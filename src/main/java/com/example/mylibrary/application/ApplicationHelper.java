/*
 * Holds one lazily created, process-wide instance that keeps the Application passed to init and
 * starts xUtils with it. Other helpers reach the application context through this instance, so
 * init must run before any of them.
 */
package com.example.mylibrary.application;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * 库初始化：保存 Application，初始化 xUtils
 */
public class ApplicationHelper {
    private static ApplicationHelper instance;
    private Application mApplication;

    private ApplicationHelper() {
    }

    public static synchronized ApplicationHelper getInstance() {
        if (instance == null) {
            instance = new ApplicationHelper();
        }
        return instance;
    }

    public void init(Application application) {
        mApplication = application;
        // xUtils（数据库、注解注入、http）
        x.Ext.init(application);
    }

    /**
     * Throws NullPointerException until init has run, because mApplication is still null.
     */
    public Context getApplicationContext() {
        return mApplication.getApplicationContext();
    }
}
