/*
 * Maps the xUtils table HardwareEntity, whose only column is an id that the database generates on
 * insert.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 设备硬件信息（HardwareVM.data）
 */
@Table(name = "HardwareEntity")
public class HardwareEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
}
