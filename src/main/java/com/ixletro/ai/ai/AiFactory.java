/*
 * Declares the contract for an on-device recognition engine: init with an activation code and
 * Callback, crop-area setup, learning and deleting samples by sku, recognition, info and teardown.
 */
package com.ixletro.ai.ai;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public interface AiFactory {
    void init(Context context, String code, Callback callback);

    void unInit();

    void setCropArea(int w, int h, int x, int y);

    AIAreaBean getCropArea();

    boolean isReady();

    Bitmap snapshot();

    void learnPicture(String sku, File pic);

    void learn(String sku);

    void delete(String sku);

    void clearFeature();

    String[] recognize(int count);

    AiInfo getAiInfo();

    void release();
}
