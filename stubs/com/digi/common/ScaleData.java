// Stand-in for the DIGI scale SDK class com.digi.common.ScaleData: one reading of the scale
// (com.digi.port.Scale.getScaleData()). Flags are 1 when set, 0 otherwise.
package com.digi.common;

import java.math.BigDecimal;

public class ScaleData {

    public int stabilizeFg; // 稳定标志
    public int netFg; // 净重标志（有皮重）
    public int zeroPointFg; // 零点标志
    public int underflowFg; // 低于称量范围
    public int overflowFg; // 超出称量范围

    private BigDecimal weight;
    private BigDecimal tare;

    public ScaleData(BigDecimal weight, BigDecimal tare) {
        this.weight = weight;
        this.tare = tare;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public BigDecimal getTare() {
        return tare;
    }
}
