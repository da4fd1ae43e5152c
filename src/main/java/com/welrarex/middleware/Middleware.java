/*
 * Abstract API covering camera device selection, crop area, device activation, recognition,
 * learning, feature removal and upgrade, plus a static holder for one shared instance. initialize
 * builds a MiddlewareConfig on the first call and stores new c(config) as the instance. Later
 * calls only register the given callback. getInstance returns that stored object or null, isReady
 * asks it whether it is ready, and release clears it so the next initialize starts over.
 */
package com.welrarex.middleware;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.welrarex.middleware.callback.MiddlewareEventCallback;
import com.welrarex.middleware.camera.CameraManager;
import com.welrarex.middleware.core.c;
import com.welrarex.middlewareInterface.bean.CropArea;
import com.welrarex.middlewareInterface.bean.MiddlewareInfo;
import com.welrarex.middlewareInterface.bean.RecognizeConfig;

import java.io.File;

public abstract class Middleware {

    private static Middleware instance;

    /**
     * 中间件初始化
     *
     * @param context The context
     * @return The instance
     */
    public static Middleware initialize(Context context) {
        // Delegates with a null data path, so the default directory is used, and with no callback.
        return initialize(context, null, null);
    }
    /**
     * 中间件初始化
     *
     * @param context  The context
     * @param callback The callback to monitor the event.
     * @return The instance
     */
    public static Middleware initialize(Context context, MiddlewareEventCallback callback) {
        return initialize(context, null, callback);
    }

    /**
     * 中间件初始化
     *
     * @param context  The context
     * @param dataPath The path to store the data<br><b>默认为：context.getExternalFilesDir(null)</b>
     * @param callback The callback to monitor the event.
     * @return The instance
     */
    public static Middleware initialize(Context context, String dataPath, MiddlewareEventCallback callback) {
        // Only the first call builds the instance; after that, context and dataPath are ignored
        // and only the callback is passed on.
        if (instance == null) {
            // A null context is rejected only on the first call, because later calls never read
            // it.
            if (context == null)
                throw new NullPointerException("context is null");
            MiddlewareConfig config = new MiddlewareConfig();
            config.context = context;
            config.callback = callback;
            if (dataPath == null)
                config.dataPath = context.getExternalFilesDir(null).toString();
            else
                config.dataPath = dataPath;
            instance = new c(config);
        } else {
            // The callback is passed on as given, including null.
            instance.addMiddlewareEventCallback(callback);
        }
        return instance;
    }

    public abstract boolean setCameraDevice(UsbDevice usbDevice);

    /**
     * 设置处理区域
     *
     * @param area 处理区域
     * @return true if set crop area ok.
     */
    public abstract boolean setCorpArea(CropArea area);

    /**
     * 获取处理区域
     */
    public abstract CropArea getCorpArea();

    /**
     * 获取中间件信息
     */
    public abstract MiddlewareInfo getMiddlewareInfo();

    /**
     * 获取当前模型版本
     */
    public abstract double getModelVersion();

    /**
     * 获取当前设备的序列号
     */
    public abstract String getDeviceSerial();

    /**
     * 设备激活激活码
     */
    public abstract void activationDevice(String code);

    public abstract void getDeviceExpireTime();

    public abstract boolean isCameraOpen();

    public abstract void setPreviewDisplay(Surface surface);

    public abstract void addMiddlewareEventCallback(MiddlewareEventCallback callback);

    public abstract void removeMiddlewareEventCallback(MiddlewareEventCallback callback);

    public abstract String[] recognize(RecognizeConfig info);

    public abstract boolean learnPicture(String dateGroup, File img);

    public abstract boolean snapshot(Bitmap bitmap);

    public abstract boolean revoke(String userId);

    public abstract void delete(String userIds);

    public abstract void clearFeature();

    public abstract boolean setCameraSelectionRule(CameraManager.SelectionRule rules);

    public abstract void setSilentUpgrade(boolean isSilentUpgrade);

    public abstract void update(String upgradePackPath);

    public abstract void snapshot();

    public abstract void batchLearn();

    public abstract void complete();

    /**
     * Backs isReady, and is only reached when an instance exists.
     */
    protected abstract boolean checkReady();

    /**
     * Only drops the static reference: the next initialize call creates a fresh instance with a
     * new config, and callers still holding the old object keep it.
     */
    public void release() {
        instance = null;
    }

    /**
     * Returns null before initialize has run or after release.
     */
    public static Middleware getInstance() {
        return instance;
    }

    /**
     * False when no instance exists; otherwise the result comes from that instance's checkReady.
     */
    public static boolean isReady() {
        return instance != null && instance.checkReady();
    }

    /**
     * Settings handed to the instance constructor; because its constructor is protected, code
     * outside this package can only create one through a subclass.
     */
    public static class MiddlewareConfig {
        public Context context;
        public String dataPath;
        public MiddlewareEventCallback callback;

        protected MiddlewareConfig() {
        }
    }
}
