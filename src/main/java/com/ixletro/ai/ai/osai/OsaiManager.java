/*
 * Adapts the Middleware recognition library to AiFactory as one shared instance. init picks one of
 * three routes: report success at once when Middleware is ready, resend the activation code when
 * an earlier init callback has already run, or initialize Middleware with initCallback and request
 * the device expire time. initCallback turns the library's numeric result into a Callback code.
 * Only result 0 sets activated, which every learning, recognition, crop-area, info and release
 * method checks before calling the library.
 */
package com.ixletro.ai.ai.osai;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import com.ixletro.ai.ai.AIAreaBean;
import com.ixletro.ai.ai.AiFactory;
import com.ixletro.ai.ai.AiInfo;
import com.ixletro.ai.ai.Callback;
import com.welrarex.middleware.Middleware;
import com.welrarex.middleware.callback.MiddlewareEventCallback;
import com.welrarex.middleware.camera.CameraManager;
import com.welrarex.middlewareInterface.bean.CropArea;
import com.welrarex.middlewareInterface.bean.MiddlewareInfo;
import com.welrarex.middlewareInterface.bean.RecognizeConfig;

import java.io.File;

public class OsaiManager implements AiFactory {
    private final String TAG = getClass().getSimpleName();
    private String aiActivateCode;
    private Callback callback;
    private AiInfo info = null;
    /**
     * Last status sent to the Callback; it starts at 1, the same value as Callback.success.
     */
    private int activatestate = 1;
    /**
     * Set only by init result 0 and cleared by unInit; isReady does not consult it.
     */
    private boolean activated = false;
    /**
     * True once initCallback.onInit has run with any result, so a later init call activates
     * instead of initializing again.
     */
    private boolean init = false;

    private OsaiManager() {
    }

    /**
     * 初始化
     */
    @Override
    public void init(Context context, String code, Callback callback) {
        // Both are stored before branching because initCallback reads them later; each init call
        // replaces the earlier callback.
        OsaiManager.this.aiActivateCode = code;
        OsaiManager.this.callback = callback;
        // This branch reports success without changing activated or init.
        if (Middleware.isReady()) {
            L.i(TAG, "已激活，直接返回结果");
            callback.onInit(Callback.success, "已激活");
        } else if (init) {
            L.e(TAG, "已初始化，直接走激活");
            // The empty-code check exists only here; on result 1 the initialize route hands
            // aiActivateCode to activationDevice without this check.
            if (StringUtil.isEmpty(aiActivateCode)) {
                callback.onInit(Callback.unActivate, "激活码不能为空");
                return;
            }
            Middleware.getInstance().activationDevice(aiActivateCode);
        } else {
            Middleware.initialize(context, initCallback);
            Middleware.getInstance().getDeviceExpireTime();
        }
    }

    @Override
    public void unInit() {
        // Clearing both flags sends the next init through Middleware.initialize again; the cached
        // info is kept.
        init = false;
        activated = false;
        Middleware.getInstance().release();
    }

    @Override
    public void setCropArea(int w, int h, int x, int y) {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return;
        }
        Middleware.getInstance().setCorpArea(new CropArea(w, h, x, y));
    }

    @Override
    public AIAreaBean getCropArea() {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return null;
        }
        CropArea cropArea = Middleware.getInstance().getCorpArea();
        AIAreaBean aiAreaBean;
        // A null library area becomes an empty AIAreaBean, so null comes back only when not
        // activated.
        if (cropArea != null) {
            aiAreaBean = new AIAreaBean(cropArea.getW(), cropArea.getH(), cropArea.getX(), cropArea.getY());
        } else {
            aiAreaBean = new AIAreaBean();
        }
        return aiAreaBean;
    }

    @Override
    public boolean isReady() {
        // Reads library state directly, so it can report ready while activated is still false.
        return Middleware.isReady();
    }

    @Override
    public Bitmap snapshot() {
        // No activation check: the bitmap comes straight from the camera manager.
        return CameraManager.getInstance().snapshot();
    }

    @Override
    public void learnPicture(String sku, File pic) {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return;
        }
        Middleware.getInstance().learnPicture(sku, pic);
    }

    @Override
    public void learn(String sku) {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return;
        }
        Middleware.getInstance().update(sku);
    }

    @Override
    public void delete(String sku) {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return;
        }
        Middleware.getInstance().delete(sku);
    }


    @Override
    public void clearFeature() {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return;
        }
        Middleware.getInstance().clearFeature();
    }

    @Override
    public String[] recognize(int count) {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return null;
        }
        // count is passed as top_k, for example recognize(3) sets top_k to 3; sv is always set to
        // true.
        RecognizeConfig config = new RecognizeConfig();
        config.setTop_k(count);
        config.setSv(true);
        return Middleware.getInstance().recognize(config);
    }

    @Override
    public AiInfo getAiInfo() {
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return null;
        }
        // The first non-null info is cached and returned on later calls, so fields such as feature
        // count are read only once.
        if (info == null) {
            MiddlewareInfo middlewareInfo = Middleware.getInstance().getMiddlewareInfo();
            if (middlewareInfo != null) {
                AiInfo aiInfo = new AiInfo();
                info = aiInfo;
                aiInfo.setDeviceId(middlewareInfo.getDeviceSerial());
                aiInfo.setExpireTime(middlewareInfo.getExpireTime());
                aiInfo.setFeatureCount(middlewareInfo.getFeatureCount());
                aiInfo.setVersion(middlewareInfo.getModel_version());
            }
        }
        return info;
    }

    @Override
    public void release() {
        // Unlike unInit, this needs activation and leaves init and activated as they were.
        if (!activated) {
            L.e(TAG, "AI未激活，该功能不可用");
            return;
        }
        Middleware.getInstance().release();
    }

    private MiddlewareEventCallback initCallback = new MiddlewareEventCallback() {
        @Override
        public void onInit(int exceptionCode) {
            // Set for every result, failures included, so the next init call takes the activation
            // route.
            init = true;
            String msg;
            switch (exceptionCode) {
                case 0:
                    msg = "初始化成功";
                    activatestate = 1;
                    activated = true;
                    break;
                case 1:
                    // 未激活或已过期，使用激活码重新激活
                    MiddlewareInfo middlewareInfo = Middleware.getInstance().getMiddlewareInfo();
                    // An expire time of 0 is mapped to unActivate, any other value to
                    // expireTimeOut.
                    if (middlewareInfo.getExpireTime() == 0) {
                        activatestate = Callback.unActivate;
                    } else {
                        activatestate = Callback.expireTimeOut;
                    }
                    // Resends the stored code and returns before logging or calling the Callback,
                    // so activatestate is recorded but not reported here.
                    Middleware.getInstance().activationDevice(aiActivateCode);
                    return;
                case 7:
                    msg = "无效激活码";
                    activatestate = Callback.invalidCode;
                    break;
                case 6:
                    msg = "Android版本过低，暂不支持傲视AI！";
                    activatestate = Callback.unable;
                    break;
                // Results other than 0, 1, 6 and 7, for example 5, are reported as
                // serverException.
                default:
                    msg = "服务器异常";
                    activatestate = Callback.serverException;
                    break;
            }
            L.i(TAG, msg);
            // Guards against a null Callback having been passed to init.
            if (callback != null) {
                callback.onInit(activatestate, msg);
            }
        }

        @Override
        public void onClearFeature() {
            L.i(TAG, "清空完成");
            if (callback != null) {
                // Clear completion is reported through onInit with code 100, so callers tell it
                // apart from init results by code.
                callback.onInit(Callback.clearAll, "清空完成");
            }
        }
    };

    public static OsaiManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * The instance is created when SingleHolder is first loaded, on the first getInstance call,
     * and its stored callback and flags are shared by all callers.
     */
    private static class SingleHolder {
        private static OsaiManager instance = new OsaiManager();
    }
}
