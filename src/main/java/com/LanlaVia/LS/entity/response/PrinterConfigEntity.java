/*
 * Holds a printer or card reader setting as four strings. deviceId, intBaud and printerType are
 * written through setters, while port and intBaud are read back. Because the baud is text, a
 * caller parses it, such as "9600" to 9600, before using it as a number.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 打印机/读卡器配置：设备地址（IP 或串口）、波特率（或端口）、类型
 */
public class PrinterConfigEntity {
    private String deviceId;
    private String port;
    private String intBaud;
    private String printerType;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPort() {
        return port;
    }

    public String getIntBaud() {
        return intBaud;
    }

    public void setIntBaud(String intBaud) {
        this.intBaud = intBaud;
    }

    public void setPrinterType(String printerType) {
        this.printerType = printerType;
    }
}
