/*
 * xUtils row that links a shop and a commodity code to that commodity's barcodes, kept as one
 * comma-separated string; only commoditycode can be read back.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品条码表（一个商品的多个条码）
 */
@Table(name = "BarCodeEntity2")
public class BarCodeEntity2 {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "barcodes")
    private String barcodes;//条码，逗号分隔
    @Column(name = "commoditycode")
    private String commoditycode;

    public String getCommoditycode() {
        return commoditycode;
    }
}
