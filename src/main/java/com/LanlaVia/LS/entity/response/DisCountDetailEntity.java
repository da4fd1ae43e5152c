/*
 * Maps rows of the xUtils table DisCountDetailEntity, each holding a database-generated id and a
 * ticketcode text column.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 销售单据优惠行
 */
@Table(name = "DisCountDetailEntity")
public class DisCountDetailEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "ticketcode")
    private String ticketcode;
}
