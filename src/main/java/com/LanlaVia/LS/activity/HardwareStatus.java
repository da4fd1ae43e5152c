/*
 * Plain value holder pairing a hardware component's display name with its boolean check result;
 * HardwareCheckActivity creates one per checked component for its list adapter.
 */
package com.LanlaVia.LS.activity;

public class HardwareStatus {
    private String hardware;//硬件名称
    private boolean status;//状态


    public HardwareStatus(String hardware, boolean status) {
        this.hardware = hardware;
        this.status = status;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}
