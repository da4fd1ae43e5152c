/*
 * Maps the xUtils table CashierEntity, whose only column is an id that the database generates on
 * insert.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 收银员表（启动时清空）
 */
@Table(name = "CashierEntity")
public class CashierEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
}
