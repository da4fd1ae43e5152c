/*
 * Event keys for patching, installing, login state and the state of the service line.
 */
package com.LanlaVia.LS.config;

/**
 * EventBus 事件
 */
public enum MyEventBusEnum {
    patchApply, install, loginOver, loginSuccess,
    service_line_error, service_line_switch, service_online, service_offline
}
