/*
 * Maps one row of the CommodityEntity table through xUtils. Every field also carries Gson's
 * Expose, so the same object can be read from or written to JSON when Gson is set to skip
 * unexposed fields.
 */
package com.LanlaVia.LS.entity.response;

import com.google.gson.annotations.Expose;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品表（页面直查），字段均带 @Expose
 */
@Table(name = "CommodityEntity")
public class CommodityEntity {
    @Expose
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Expose
    @Column(name = "shopcode")
    private String shopcode;
    @Expose
    @Column(name = "commoditystatus")
    private String commoditystatus;
    @Expose
    @Column(name = "del")
    private String del;
    @Expose
    @Column(name = "commoditycode")
    private String commoditycode;
    @Expose
    @Column(name = "categorycode")
    private String categorycode;
    @Expose
    @Column(name = "mnemonic")
    private String mnemonic;
    @Expose
    @Column(name = "commodityname")
    private String commodityname;
    @Expose
    @Column(name = "barcode")
    private String barcode;
}
