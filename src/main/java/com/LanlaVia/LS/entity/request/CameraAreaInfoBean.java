/*
 * Crop rectangle given by two corners; the width is rightBottomX minus leftTopX, so 10 and 110
 * give 100.
 */
package com.LanlaVia.LS.entity.request;

/**
 * AI 识别的裁剪区域（左上角、右下角坐标）
 */
public class CameraAreaInfoBean {
    private int leftTopX;
    private int leftTopY;
    private int rightBottomX;
    private int rightBottomY;

    public int getLeftTopX() {
        return leftTopX;
    }

    public int getLeftTopY() {
        return leftTopY;
    }

    public int getRightBottomX() {
        return rightBottomX;
    }

    public int getRightBottomY() {
        return rightBottomY;
    }
}
