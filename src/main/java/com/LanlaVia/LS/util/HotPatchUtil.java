/*
 * Sets Bugly's static Beta hot-fix flags and a logging patch listener, then initializes Bugly with
 * the given app id. Because the Beta fields are static, a second call to configTinker replaces the
 * listener and runs init again. A successfully applied patch is announced to the rest of the app
 * through the default EventBus.
 */
package com.LanlaVia.LS.util;

import android.app.Application;

import com.LanlaVia.LS.config.MyEventBusEnum;
import com.example.mylibrary.utils.L;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 热更新：设置 tinker 的相关属性并初始化 bugly
 */
public class HotPatchUtil {
    private static final String TAG = "HotPatchUtil";
    private static HotPatchUtil instance;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized HotPatchUtil getInstance() {
        if (instance == null) {
            instance = new HotPatchUtil();
        }
        return instance;
    }

    public void configTinker(String appid, Application application) {
        Beta.enableHotfix = true;//开启补丁功能
        Beta.canAutoDownloadPatch = true;//设置自动下载补丁
        Beta.canAutoPatch = true;//设置自动合成补丁
        Beta.canNotifyUserRestart = false;//不提示用户重启
        // Each callback only logs, except onApplySuccess, which also posts an event.
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFile) {
                L.i(TAG, "补丁下载地址:" + patchFile);
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                // Guards a zero total before computing the percent, using long math so large sizes
                // don't overflow; e.g. 512 of 2048 bytes logs 25%.
                L.i(TAG, "补丁下载进度:" + (totalLength == 0 ? 0 : savedLength * 100 / totalLength) + "%");
            }

            @Override
            public void onDownloadSuccess(String msg) {
                L.i(TAG, "补丁下载成功");
            }

            @Override
            public void onDownloadFailure(String msg) {
                L.i(TAG, "补丁下载失败");
            }

            @Override
            public void onApplySuccess(String msg) {
                L.i(TAG, "补丁应用成功");
                // patchApply is the only event this class posts; only subscribers registered on
                // the default bus receive it.
                EventBus.getDefault().post(MyEventBusEnum.patchApply);
            }

            @Override
            public void onApplyFailure(String msg) {
                L.i(TAG, "补丁应用失败");
            }

            @Override
            public void onPatchRollback() {
            }
        };
        // Channel and development-device flag are set before init so they apply to this session.
        Bugly.setAppChannel(application, "stable_com.LanlaVia.LS");// 当前渠道的名称
        Bugly.setIsDevelopmentDevice(application, true);
        // Runs last so the Beta settings assigned above are already in place when Bugly starts.
        Bugly.init(application, appid, true);
    }
}
