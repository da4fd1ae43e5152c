package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * 商品 SPU（表名 SPUEntity，原生 SQL 使用），recskulist 为其 SKU 列表
 */
@Table(name = "SPUEntity")
public class SPUEntity {
    /**
     * Unlike SKUEntity, whose key is a caller uid, this key is generated, so the schema does not
     * make spucode unique and two rows can share it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "branchcode")
    private String branchcode;
    /**
     * An SPU matches its SKUEntity rows through this shared spucode column.
     */
    @Column(name = "spucode")
    private String spucode;
    @Column(name = "commodityname")
    private String commodityname;
    @Column(name = "mnemonic")
    private String mnemonic;
    @Column(name = "commoditystatus")
    private String commoditystatus;
    @Column(name = "updownstatus")
    private String updownstatus;
    @Column(name = "commoditytype")
    private String commoditytype;
    @Column(name = "required")
    private String required;
    @Column(name = "createtime")
    private String createtime;
    @Column(name = "ordernum")
    private String ordernum;
    @Column(name = "plu")
    private String plu;
    /**
     * pricing can be read and saleprice can only be set; both are strings.
     */
    @Column(name = "pricing")
    private String pricing;
    @Column(name = "saleprice")
    private String saleprice;
    /**
     * Each category level from 1 to 4 has a code here and a name below, and categoryname is a
     * separate single column.
     */
    @Column(name = "category1code")
    private String category1code;
    @Column(name = "category2code")
    private String category2code;
    @Column(name = "category3code")
    private String category3code;
    @Column(name = "category4code")
    private String category4code;
    @Column(name = "category1name")
    private String category1name;
    @Column(name = "category2name")
    private String category2name;
    @Column(name = "category3name")
    private String category3name;
    @Column(name = "category4name")
    private String category4name;
    @Column(name = "categoryname")
    private String categoryname;
    @Column(name = "speclevel")
    private String speclevel;
    @Column(name = "brandname")
    private String brandname;
    @Column(name = "branchname")
    private String branchname;
    @Column(name = "suppliercode")
    private String suppliercode;
    @Column(name = "suppliername")
    private String suppliername;
    @Column(name = "businessmodel")
    private String businessmodel;
    @Column(name = "businessmodelname")
    private String businessmodelname;
    @Column(name = "commissionrate")
    private String commissionrate;
    @Column(name = "buyspec")
    private String buyspec;
    @Column(name = "unitcode")
    private String unitcode;
    @Column(name = "unitname")
    private String unitname;
    @Column(name = "buyprice")
    private String buyprice;
    @Column(name = "createuser")
    private String createuser;
    @Column(name = "serviceunit")
    private String serviceunit;
    @Column(name = "servicetime")
    private String servicetime;
    @Column(name = "commoditypic")
    private String commoditypic;
    @Column(name = "validtime")
    private String validtime;
    @Column(name = "originplace")
    private String originplace;
    @Column(name = "discountflag")
    private String discountflag;
    @Column(name = "barcode")
    private String barcode;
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
    /**
     * The setter stores the given list reference, and the getter returns that same list. It stays
     * null until it is set.
     */
    private List<SKUEntity> recskulist;

    public String getSpucode() {
        return spucode;
    }

    public String getPricing() {
        return pricing;
    }

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    public List<SKUEntity> getRecskulist() {
        return recskulist;
    }

    public void setRecskulist(List<SKUEntity> recskulist) {
        this.recskulist = recskulist;
    }
}
