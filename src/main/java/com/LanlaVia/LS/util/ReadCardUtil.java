/*
 * Lazily created singleton holding one init flag for the external card reader, written through
 * setInit.
 */
package com.LanlaVia.LS.util;

/**
 * 外接读卡器状态
 */
public class ReadCardUtil {
    private static ReadCardUtil instance;
    /**
     * False until setInit is called.
     */
    private boolean init;

    public static synchronized ReadCardUtil getInstance() {
        if (instance == null) {
            instance = new ReadCardUtil();
        }
        return instance;
    }

    public void setInit(boolean init) {
        this.init = init;
    }
}
