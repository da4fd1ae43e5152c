/*
 * Maps rows of the xUtils table SpecEntity, each holding a database-generated id and a shopcode
 * text column.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品规格
 */
@Table(name = "SpecEntity")
public class SpecEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
}
