/*
 * Maps rows of the xUtils table CategoryEntity, each holding a database-generated id plus shopcode
 * and categorycode text columns.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品分类
 */
@Table(name = "CategoryEntity")
public class CategoryEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "categorycode")
    private String categorycode;
}
