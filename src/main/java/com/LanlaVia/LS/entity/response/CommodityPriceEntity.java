/*
 * Maps the xUtils table CommodityPriceEntity, whose only column is an id that the database
 * generates on insert.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品价格表（启动时清空）
 */
@Table(name = "CommodityPriceEntity")
public class CommodityPriceEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
}
