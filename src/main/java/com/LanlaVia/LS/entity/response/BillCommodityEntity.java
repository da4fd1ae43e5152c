package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 销售单据商品行，主键 uid = ticketcode_detailcode
 */
@Table(name = "BillCommodityEntity")
public class BillCommodityEntity {
    /**
     * For ticketcode "T1" and detailcode "2" the uid is "T1_2", so a detailcode must be unique
     * within its ticket or two lines share one row.
     */
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "ticketcode")
    private String ticketcode;
    @Column(name = "detailcode")
    private String detailcode;
    @Column(name = "skucode")
    private String skucode;
    @Column(name = "barcode")
    private String barcode;
    @Column(name = "commodityname")
    private String commodityname;
    @Column(name = "categoryname")
    private String categoryname;
    @Column(name = "salenums")
    private String salenums;
    @Column(name = "paysubtotal")
    private String paysubtotal;
    @Column(name = "specvalue01")
    private String specvalue01;
    @Column(name = "specvalue02")
    private String specvalue02;
    @Column(name = "specvalue03")
    private String specvalue03;
    @Column(name = "promotioninfo")
    private String promotioninfo;//促销信息 JSON
    @Column(name = "couponinfo")
    private String couponinfo;//优惠券信息 JSON
    @Column(name = "serviceassistantlist")
    private String serviceassistantlist;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTicketcode() {
        return ticketcode;
    }

    public String getDetailcode() {
        return detailcode;
    }

    public String getPromotioninfo() {
        return promotioninfo;
    }

    public void setPromotioninfo(String promotioninfo) {
        this.promotioninfo = promotioninfo;
    }

    public String getCouponinfo() {
        return couponinfo;
    }

    public void setCouponinfo(String couponinfo) {
        this.couponinfo = couponinfo;
    }
}
