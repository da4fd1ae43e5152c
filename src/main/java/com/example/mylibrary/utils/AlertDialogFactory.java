/*
 * Builds alert dialogs and shows them at once, in a two-button and a one-button form. Each has a
 * title and a message, and each button press is forwarded to the matching method of the supplied
 * callback.
 */
package com.example.mylibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框（不可点外部取消）
 */
public class AlertDialogFactory {

    /**
     * 取消 / 确定 两个按钮
     */
    public static void creatAlertDialog(Context context, String title, String msg, final DialogChoiceCallback callback) {
        // setCancelable(false) blocks dismissal by the back key or by an outside touch, so only a
        // button closes the dialog. The negative button calls onCancelBtn and the positive button
        // calls onSureBtn.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelBtn();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSureBtn();
                    }
                })
                .show();
    }

    /**
     * 只有确定按钮
     */
    public static void creatAlertDialog(Context context, String title, String msg, final DialogSureCallback callback) {
        // The one button is the only way to close this non-cancelable dialog, and each press calls
        // sure.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.sure();
                    }
                })
                .show();
    }
}
