/*
 * xUtils row for one item line of a payment or refund record. ticketcode links the line to its
 * record and detailcode identifies it there. Quantity and subtotal are text columns.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 支付退款记录商品行，主键 uid = ticketcode_detailcode
 */
@Table(name = "BillOtherCommodityEntity")
public class BillOtherCommodityEntity {
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "ticketcode")
    private String ticketcode;
    @Column(name = "detailcode")
    private String detailcode;
    @Column(name = "skucode")
    private String skucode;
    @Column(name = "commodityname")
    private String commodityname;
    @Column(name = "categoryname")
    private String categoryname;
    @Column(name = "salenums")
    private String salenums;
    @Column(name = "paysubtotal")
    private String paysubtotal;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTicketcode() {
        return ticketcode;
    }

    public String getDetailcode() {
        return detailcode;
    }
}
