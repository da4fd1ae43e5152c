/*
 * Wraps a hardware info reply; data stays null when the reply carries no payload.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 设备硬件信息接口返回
 */
public class HardwareVM {
    private int success;//1 成功
    private HardwareEntity data;

    public int getSuccess() {
        return success;
    }

    public HardwareEntity getData() {
        return data;
    }
}
