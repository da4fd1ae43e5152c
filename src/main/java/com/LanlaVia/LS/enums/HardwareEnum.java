package com.LanlaVia.LS.enums;

/**
 * 硬件自检项目；常量名即 HardwareCheckActivity 里 valueOf 用的名称
 */
public enum HardwareEnum {
    触摸屏,
    WIFI蓝牙,
    网卡,
    声卡,
    摄像头,
    四G模块,
    重力感应,
    RTC
}
