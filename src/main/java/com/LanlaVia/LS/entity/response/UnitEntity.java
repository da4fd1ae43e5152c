/*
 * Maps rows of the xUtils table UnitEntity, each holding a database-generated id and a shopcode
 * text column.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品单位
 */
@Table(name = "UnitEntity")
public class UnitEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
}
