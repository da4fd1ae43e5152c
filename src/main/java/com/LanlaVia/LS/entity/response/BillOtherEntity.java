/*
 * Payment or refund record stored as an xUtils row keyed by ticketcode, with shop, branch, time,
 * cashier, order type, member, return code and user name as text. The paydetails and commoditys
 * lists have no @Column, so they are not stored in this table. They also have getters only, so
 * they stay null unless reflection, such as a JSON parser, fills them. Unlike BillEntity, no field
 * carries @Expose.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * 支付退款记录，以单号 ticketcode 为主键
 */
@Table(name = "BillOtherEntity")
public class BillOtherEntity {
    /**
     * Supplied by the caller; a second record with the same number addresses the same row.
     */
    @Column(name = "ticketcode", isId = true, autoGen = false)
    private String ticketcode;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "branchcode")
    private String branchcode;
    @Column(name = "saletime")
    private String saletime;
    @Column(name = "cashierid")
    private String cashierid;
    @Column(name = "ordertype")
    private String ordertype;
    @Column(name = "orderno")
    private String orderno;
    @Column(name = "assistantname")
    private String assistantname;
    @Column(name = "cashiername")
    private String cashiername;
    @Column(name = "membercode")
    private String membercode;
    @Column(name = "membername")
    private String membername;
    @Column(name = "returncode")
    private String returncode;
    @Column(name = "username")
    private String username;
    private List<PayDetailsOtherEntity> paydetails;
    private List<BillOtherCommodityEntity> commoditys;

    public String getTicketcode() {
        return ticketcode;
    }

    public String getShopcode() {
        return shopcode;
    }

    public String getBranchcode() {
        return branchcode;
    }

    public String getSaletime() {
        return saletime;
    }

    public String getCashierid() {
        return cashierid;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public String getAssistantname() {
        return assistantname;
    }

    public String getCashiername() {
        return cashiername;
    }

    public String getMembercode() {
        return membercode;
    }

    public String getMembername() {
        return membername;
    }

    public String getReturncode() {
        return returncode;
    }

    public String getUsername() {
        return username;
    }

    public List<PayDetailsOtherEntity> getPaydetails() {
        return paydetails;
    }

    public List<BillOtherCommodityEntity> getCommoditys() {
        return commoditys;
    }
}
