/*
 * Opens the card reader's serial port from a printer config and reports the outcome through a
 * listener. It reuses the AndroidSDK held by ReadCardManager or creates a new one, and stores it
 * back only when the port opens.
 */
package com.LanlaVia.LS.util;

import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.PrinterConfigEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.LanlaVia.LS.manager.ReadCardManager;
import com.example.mylibrary.utils.StringUtil;
import com.pr.m1card.AndroidSDK;

/**
 * 读卡机设置
 */
public class ReadCardSetter {

    public static void setReadCard(PrinterConfigEntity printerConfigEntity, MethodResultListener listener) {
        ResponseEntity responseEntity = new ResponseEntity();
        // A missing config, port or baud rate fails at once without touching the SDK.
        if (printerConfigEntity == null || StringUtil.isEmpty(printerConfigEntity.getPort()) || StringUtil.isEmpty(printerConfigEntity.getIntBaud())) {
            responseEntity.setCode(ResponseCode.Failed);
        } else {
            AndroidSDK mAndroidSDK;
            mAndroidSDK = ReadCardManager.getInstance().getAndroidSDK();
            if (mAndroidSDK == null) {
                mAndroidSDK = new AndroidSDK();
            }
            String port = printerConfigEntity.getPort();
            // A non-numeric baud string throws NumberFormatException here, before the listener is
            // called.
            int inBaud = Integer.parseInt(printerConfigEntity.getIntBaud());
            int hSerial = mAndroidSDK.OpenUart(port, inBaud, 8, 1, 0);
            // Only a positive handle counts as opened; zero or a negative value leaves the stored
            // SDK unchanged.
            if (hSerial > 0) {
                responseEntity.setCode(ResponseCode.SUCCESS);
                //设置Androidsdk
                ReadCardManager.getInstance().setAndroidSDK(mAndroidSDK);
            } else {
                responseEntity.setCode(ResponseCode.Failed);
            }
        }
        if (listener != null) {
            listener.result(responseEntity);
        }
    }
}
