package com.LanlaVia.LS.enums;

/**
 * 打印机连接方式；toString() 存入 PrinterConfigEntity.printerType
 */
public enum PrinterTypeEnum {
    ETHERNET // 网口
}
