// Stand-in for the DIGI scale SDK class com.digi.port.Scale: no device here, so the platform
// load is the public field `load` (kg, gross); readings are worked out from it with the tare and
// the zero point, one reading per sample period (100 ms) like a scale sending frames.
package com.digi.port;

import com.digi.common.ScaleData;

import java.math.BigDecimal;

public class Scale {

    private static final long SAMPLE_MS = 100;
    private static final BigDecimal CAPACITY = new BigDecimal("15.000"); // 最大称量 kg

    public static volatile BigDecimal load = BigDecimal.ZERO; // 秤台上的毛重 kg

    private static boolean opened;
    private static BigDecimal zeroPoint = BigDecimal.ZERO;
    private static BigDecimal tare = BigDecimal.ZERO;

    public static synchronized void openScale() {
        opened = true;
    }

    public static synchronized void closeScale() {
        opened = false;
    }

    // 一键去皮：当前毛重（相对零点）作皮重
    public static synchronized void oneTouchTare() {
        tare = load.subtract(zeroPoint);
    }

    public static synchronized void digitalTare(BigDecimal value) {
        tare = value;
    }

    // 置零：当前毛重作零点
    public static synchronized void zeroReset() {
        zeroPoint = load;
    }

    /**
     * Waits for the next sample period; true when the scale is open and a reading is there.
     */
    public static boolean getScaleAvailable() {
        try {
            Thread.sleep(SAMPLE_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        synchronized (Scale.class) {
            return opened;
        }
    }

    public static synchronized ScaleData getScaleData() {
        BigDecimal gross = load.subtract(zeroPoint);
        ScaleData data = new ScaleData(gross.subtract(tare), tare);
        data.stabilizeFg = 1;
        data.netFg = tare.signum() != 0 ? 1 : 0;
        data.zeroPointFg = gross.signum() == 0 ? 1 : 0;
        data.underflowFg = gross.signum() < 0 ? 1 : 0;
        data.overflowFg = gross.compareTo(CAPACITY) > 0 ? 1 : 0;
        return data;
    }
}
