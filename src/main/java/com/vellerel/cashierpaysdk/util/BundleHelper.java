/*
 * Builds a failure result Bundle that holds the result code under "i_resultCode" and the error
 * message under "i_reason".
 */
package com.vellerel.cashierpaysdk.util;

import android.os.Bundle;

public class BundleHelper {

    public static Bundle getFaiureBundle(String resultCode, String errMsg) {
        Bundle failureBundle = new Bundle();
        failureBundle.putString("i_resultCode", resultCode);
        failureBundle.putString("i_reason", errMsg);
        return failureBundle;
    }
}
