/*
 * Receives the confirm press of AlertDialogFactory's one-button dialog.
 */
package com.example.mylibrary.utils;

/**
 * 只有确定按钮的对话框回调
 */
public interface DialogSureCallback {
    void sure();
}
