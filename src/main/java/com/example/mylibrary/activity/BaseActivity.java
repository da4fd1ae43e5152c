/*
 * Runs the platform's onCreate first, then has xUtils inject this subclass's annotated layout,
 * views and event handlers into the instance.
 */
package com.example.mylibrary.activity;

import android.app.Activity;
import android.os.Bundle;

import org.xutils.x;

/**
 * Activity 基类：xUtils 注入 @ContentView / @ViewInject / @Event
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
