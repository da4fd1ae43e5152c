/*
 * An enum singleton that opens RecognitionService on demand, runs one recognition per call and
 * parses the returned JSON with Gson into name/score pairs. isInit and imgCombination share the
 * instance lock, so they never run at the same time. The volatile lock flag can be polled through
 * isLock without blocking.
 */
package com.LanlaVia.LS.util.baidu;

import com.example.mylibrary.utils.L;
import com.google.gson.Gson;

import java.util.List;

/**
 * 图像识别：打开摄像头和识别服务（RecognitionService），拍照识别出商品名和置信度
 */
public enum ImageRecognitionManager {
    INSTANCE;

    private static final String TAG = "ImageRecognitionManager";
    private boolean init;
    private volatile boolean lock;

    /**
     * 摄像头和识别服务是否可用，未打开时先打开
     */
    public synchronized boolean isInit() {
        if (!init) {
            // Tries to open again on each call until an open succeeds; once true, init is never
            // reset.
            init = RecognitionService.open();
        }
        return init;
    }

    /**
     * 是否正在识别
     */
    public boolean isLock() {
        return lock;
    }

    /**
     * 拍照并识别，返回识别结果；出错时返回 null
     */
    public synchronized List<ResultBean.DataBean> imgCombination() {
        // Set before the work and cleared in finally, so isLock reads true only while a
        // recognition runs, even when it throws.
        lock = true;
        try {
            // Malformed JSON or any other exception gives null, as does a null or empty response.
            ResultBean resultBean = new Gson().fromJson(RecognitionService.recognize(), ResultBean.class);
            return resultBean == null ? null : resultBean.getData();
        } catch (Exception e) {
            L.e(TAG, "识别失败：" + e.getMessage());
            return null;
        } finally {
            lock = false;
        }
    }

    /**
     * 识别结果
     */
    public static class ResultBean {
        /**
         * Filled by Gson, which matches fields to the JSON keys by name.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String name;
            private double score;

            public String getName() {
                return name;
            }

            public double getScore() {
                return score;
            }
        }
    }
}
