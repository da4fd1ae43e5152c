/*
 * Maps rows of the xUtils table SupplierEntity, each holding a database-generated id and a
 * shopcode text column.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 供应商
 */
@Table(name = "SupplierEntity")
public class SupplierEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
}
