/*
 * A write-only holder for one scale reading. All four values, flags included, are strings set by
 * the caller before the object is serialized.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 称重数据，JSON 传给页面 getWeightCallBack
 */
public class WeightOSEntity {
    private String weight;
    private String tare;
    private String stable;//"1" 稳定
    private String tareStatus;//"1" 去皮

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setTare(String tare) {
        this.tare = tare;
    }

    public void setStable(String stable) {
        this.stable = stable;
    }

    public void setTareStatus(String tareStatus) {
        this.tareStatus = tareStatus;
    }
}
