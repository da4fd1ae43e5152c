/*
 * Opens the named serial port at 9600 baud. On a positive result it hands the opened SDK to
 * ReadCardManager, and returns whether the port opened.
 */
package com.LanlaVia.LS.util;

import com.LanlaVia.LS.manager.ReadCardManager;
import com.pr.m1card.AndroidSDK;

/**
 * 外接读卡器设置：在给定串口上打开读卡器
 */
public class ReadCard2Setter {

    public static boolean setReadCard2(String com) {
        AndroidSDK androidSDK = new AndroidSDK();
        // A zero or negative result counts as failure, and the SDK object is dropped.
        if (androidSDK.OpenUart(com, 9600, 8, 1, 0) > 0) {
            ReadCardManager.getInstance().setAndroidSDK(androidSDK);
            return true;
        }
        return false;
    }
}
