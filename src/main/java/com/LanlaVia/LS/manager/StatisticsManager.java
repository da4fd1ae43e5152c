/*
 * Sends tracking events for logged-in users. The caller's map is changed in place: app version,
 * shop and branch details, event time, device id and platform are added. It is then serialized to
 * JSON, its UTF-8 bytes are Base64-encoded, and the result is appended to the tracker address and
 * posted. When no one is logged in, nothing is sent and the map is left unchanged.
 */
package com.LanlaVia.LS.manager;

import android.util.Base64;

import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.jsBridge.DeviceProvider;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.example.mylibrary.application.ApplicationHelper;
import com.example.mylibrary.utils.AppUtil;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 统计打点数据
 */

public enum StatisticsManager {

    /**
     * The single enum constant is the only instance.
     */
    instance;
    private String TAG = getClass().getSimpleName();

    /**
     * 打点上传
     */
    public void uploadPoint(Map map) {
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            // ".0" is appended to the app version, e.g. "3.2" becomes "3.2.0".
            map.put("version", AppUtil.getCurrentVersion(ApplicationHelper.getInstance().getApplicationContext()) + ".0");//用户统计的版本号
            map.put("shopcode", userEntity.getShopcode());
            map.put("shopname", userEntity.getShopname());
            map.put("branchcode", userEntity.getBranchcode());
            map.put("branchname", userEntity.getBranchname());
            // Milliseconds since the epoch, as a string.
            map.put("eventtime", System.currentTimeMillis() + "");
            map.put("deviceid", DeviceProvider.getInstance().getDeviceId());
            map.put("system", "android");
            String params = null;
            try {
                // NO_WRAP keeps the encoding on one line so it can be appended to the address
                // directly.
                params = Base64.encodeToString(GsonUtil.creatSipmleGson().toJson(map).getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            L.i(TAG, params);
            // The encoded payload is concatenated onto the tracker string with no separator or
            // further escaping.
            HttpHelperCustom.getInstance(ApplicationHelper.getInstance().getApplicationContext()).post(ServerConstants.getInstance().getTracker() + params);

        } else
            L.i(TAG, "用户未登录，买点数据不上报");
    }
}
