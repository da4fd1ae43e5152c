/*
 * Holds one process-wide AndroidSDK card-reader handle in a lazily created singleton, so code that
 * opens the reader can store it and later callers can reuse it.
 */
package com.LanlaVia.LS.manager;

import com.pr.m1card.AndroidSDK;

public class ReadCardManager {
    private AndroidSDK androidSDK;

    private static ReadCardManager readCardManager;
    private ReadCardManager() {
    }
    public static synchronized ReadCardManager getInstance() {
        if (readCardManager == null) {
            readCardManager = new ReadCardManager();
        }
        return readCardManager;
    }

    public AndroidSDK getAndroidSDK() {
        return androidSDK;
    }

    public void setAndroidSDK(AndroidSDK androidSDK) {
        this.androidSDK = androidSDK;
    }
}
