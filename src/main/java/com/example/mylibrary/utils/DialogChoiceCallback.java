/*
 * Receives the cancel press or the confirm press of AlertDialogFactory's two-button dialog.
 */
package com.example.mylibrary.utils;

/**
 * 两个按钮的对话框回调
 */
public interface DialogChoiceCallback {
    void onCancelBtn();

    void onSureBtn();
}
