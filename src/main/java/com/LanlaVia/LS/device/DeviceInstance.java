/*
 * xUtils table row for one serial device: port path, baud rate, shop, branch, weighing mode and
 * stable time, all stored as text. Only port and baud rate have getters.
 */
package com.LanlaVia.LS.device;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 设备（秤）配置表：串口、波特率、所属门店，称重模式与稳定时间
 */
@Table(name = "DeviceInstance")
public class DeviceInstance {
    /**
     * Assigned by the database on insert.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "port")
    private String port;//串口路径
    @Column(name = "baudrate")
    private String baudrate;//波特率
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "branchcode")
    private String branchcode;
    @Column(name = "weightmode")
    private String weightmode;
    @Column(name = "stabletime")
    private String stabletime;

    public String getPort() {
        return port;
    }

    public String getBaudrate() {
        return baudrate;
    }
}
