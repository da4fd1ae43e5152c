/*
 * Maps one SKU row for xUtils with a caller-supplied uid and many text columns: shop and branch,
 * codes, status flags, names, prices, four category codes, six member price levels, three spec
 * code and value pairs, an update time and six pay member price levels. Because raw SQL queries
 * this table, the column names are part of that SQL, and renaming one breaks those queries.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品 SKU（表名 SKUEntity，原生 SQL 使用）
 */
@Table(name = "SKUEntity")
public class SKUEntity {
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "branchcode")
    private String branchcode;
    /**
     * Matches the spucode column of SPUEntity and is read through getSpucode.
     */
    @Column(name = "spucode")
    private String spucode;
    @Column(name = "skucode")
    private String skucode;
    @Column(name = "barcode")
    private String barcode;
    /**
     * Kept as one string; nothing here splits it into separate barcodes.
     */
    @Column(name = "extbarcodes")
    private String extbarcodes;
    @Column(name = "commoditystatus")
    private String commoditystatus;
    @Column(name = "updownstatus")
    private String updownstatus;
    @Column(name = "commodityclassify")
    private String commodityclassify;
    @Column(name = "required")
    private String required;
    @Column(name = "commodityname")
    private String commodityname;
    @Column(name = "mnemonic")
    private String mnemonic;
    @Column(name = "plu")
    private String plu;
    @Column(name = "pricing")
    private String pricing;
    /**
     * Prices are strings, so setSaleprice takes text, and a number such as 12.5 must be formatted
     * first.
     */
    @Column(name = "saleprice")
    private String saleprice;
    @Column(name = "category1code")
    private String category1code;
    @Column(name = "category2code")
    private String category2code;
    @Column(name = "category3code")
    private String category3code;
    @Column(name = "category4code")
    private String category4code;
    /**
     * Member price levels run from 1 to 6; the pay member group further down uses the same
     * numbering.
     */
    @Column(name = "memberpricelv1")
    private String memberpricelv1;
    @Column(name = "memberpricelv2")
    private String memberpricelv2;
    @Column(name = "memberpricelv3")
    private String memberpricelv3;
    @Column(name = "memberpricelv4")
    private String memberpricelv4;
    @Column(name = "memberpricelv5")
    private String memberpricelv5;
    @Column(name = "memberpricelv6")
    private String memberpricelv6;
    /**
     * Spec codes pair with spec values by suffix, for example speccode02 with specvalue02.
     */
    @Column(name = "speccode01")
    private String speccode01;
    @Column(name = "speccode02")
    private String speccode02;
    @Column(name = "speccode03")
    private String speccode03;
    @Column(name = "specvalue01")
    private String specvalue01;
    @Column(name = "specvalue02")
    private String specvalue02;
    @Column(name = "specvalue03")
    private String specvalue03;
    @Column(name = "updatetime")
    private String updatetime;
    @Column(name = "paymemberpricelv1")
    private String paymemberpricelv1;
    @Column(name = "paymemberpricelv2")
    private String paymemberpricelv2;
    @Column(name = "paymemberpricelv3")
    private String paymemberpricelv3;
    @Column(name = "paymemberpricelv4")
    private String paymemberpricelv4;
    @Column(name = "paymemberpricelv5")
    private String paymemberpricelv5;
    @Column(name = "paymemberpricelv6")
    private String paymemberpricelv6;

    public String getSpucode() {
        return spucode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }
}
