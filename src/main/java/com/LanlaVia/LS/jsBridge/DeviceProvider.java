/*
 * Gives out a persistent device identifier and a small map of device facts through a process-wide
 * singleton. getDeviceId tries three sources in order: the value saved by SpUtil, then ANDROID_ID,
 * then a random UUID. Whichever it gets is saved, so later calls return the same id.
 * getLocalSettings builds on getDeviceId.
 */
package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.provider.Settings;

import com.LanlaVia.LS.util.AndroidSystemUtil;
import com.example.mylibrary.application.ApplicationHelper;
import com.example.mylibrary.utils.AppUtil;
import com.example.mylibrary.utils.SpUtil;
import com.example.mylibrary.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 设备信息：设备号与本地系统设置
 */
public class DeviceProvider {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final DeviceProvider instance = new DeviceProvider();
    private static final String KEY_DEVICE_ID = "deviceId";

    public static DeviceProvider getInstance() {
        return instance;
    }

    /**
     * 设备号：ANDROID_ID；取不到时生成一个并保存
     */
    public synchronized String getDeviceId() {
        Context context = ApplicationHelper.getInstance().getApplicationContext();
        // The saved value wins, so the id stays fixed even if ANDROID_ID changes later. The method
        // is synchronized so that two concurrent first calls cannot each save a different random
        // id.
        String deviceId = SpUtil.getString(context, KEY_DEVICE_ID, "");
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtil.isEmpty(deviceId)) {
                // Last fallback: a random UUID with its dashes removed, leaving 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            // Runs for both new sources, so neither lookup is repeated on later calls.
            SpUtil.putString(context, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 本地系统设置：设备号、型号、版本
     */
    public Map<String, String> getLocalSettings() {
        Context context = ApplicationHelper.getInstance().getApplicationContext();
        Map<String, String> settings = new HashMap<>();
        // Goes through the synchronized getDeviceId, so on a first call this can wait for another
        // thread that is creating the id.
        settings.put("deviceId", getDeviceId());
        settings.put("model", AndroidSystemUtil.getSystemModel());
        settings.put("version", AppUtil.getCurrentVersion(context));
        return settings;
    }
}
