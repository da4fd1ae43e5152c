/*
 * Sale bill stored as an xUtils row keyed by ticketcode, with cashier, assistant, status, trade
 * type, times, totals, member data and shift code. The lists of commodity lines, payment details
 * and discount details carry @Expose but no @Column. They are included in Gson output, but they
 * are not columns of this table, so they must be loaded and set separately. Every field has
 * @Expose, which matters only when Gson is configured to exclude fields that lack it.
 */
package com.LanlaVia.LS.entity.response;

import com.google.gson.annotations.Expose;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * 销售单据，以单号 ticketcode 为主键（原生 SQL 取第 0 列为单号）
 */
@Table(name = "BillEntity")
public class BillEntity {
    @Expose
    @Column(name = "ticketcode", isId = true, autoGen = false)
    private String ticketcode;
    @Expose
    @Column(name = "shopcode")
    private String shopcode;
    @Expose
    @Column(name = "branchcode")
    private String branchcode;
    @Expose
    @Column(name = "cashierid")
    private String cashierid;
    @Expose
    @Column(name = "cashiername")
    private String cashiername;
    @Expose
    @Column(name = "assistantname")
    private String assistantname;
    @Expose
    @Column(name = "ticketstatue")
    private String ticketstatue;//cached / updated / hangup
    @Expose
    @Column(name = "orderstatus")
    private String orderstatus;
    @Expose
    @Column(name = "tradeid")
    private String tradeid;//1 销售 2 退货
    @Expose
    @Column(name = "saletime")
    private String saletime;
    /**
     * A numeric long set through setInsertTime, unlike saletime, which is text.
     */
    @Expose
    @Column(name = "insertTime")
    private long insertTime;
    @Expose
    @Column(name = "changedutycode")
    private String changedutycode;
    /**
     * paytotal and molinmoney are strings, so any arithmetic on them needs parsing first.
     */
    @Expose
    @Column(name = "paytotal")
    private String paytotal;
    @Expose
    @Column(name = "molinmoney")
    private String molinmoney;
    @Expose
    @Column(name = "orderno")
    private String orderno;
    @Expose
    @Column(name = "memberno")
    private String memberno;
    @Expose
    @Column(name = "membercode")
    private String membercode;
    @Expose
    @Column(name = "cardno")
    private String cardno;
    @Expose
    @Column(name = "returnflag")
    private String returnflag;
    @Expose
    @Column(name = "membertype")
    private String membertype;
    /**
     * Not stored by xUtils; fill it through setCommoditys, for example with BillCommodityEntity
     * rows that share this ticketcode.
     */
    @Expose
    private List<BillCommodityEntity> commoditys;
    @Expose
    private List<PayDetailEntity> paydetails;
    @Expose
    private List<DisCountDetailEntity> discountdetails;

    public String getTicketcode() {
        return ticketcode;
    }

    public String getCashiername() {
        return cashiername;
    }

    public String getAssistantname() {
        return assistantname;
    }

    public String getTicketstatue() {
        return ticketstatue;
    }

    public void setTicketstatue(String ticketstatue) {
        this.ticketstatue = ticketstatue;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public String getSaletime() {
        return saletime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setChangedutycode(String changedutycode) {
        this.changedutycode = changedutycode;
    }

    public String getPaytotal() {
        return paytotal;
    }

    public void setPaytotal(String paytotal) {
        this.paytotal = paytotal;
    }

    public String getMolinmoney() {
        return molinmoney;
    }

    public List<BillCommodityEntity> getCommoditys() {
        return commoditys;
    }

    public void setCommoditys(List<BillCommodityEntity> commoditys) {
        this.commoditys = commoditys;
    }

    public List<PayDetailEntity> getPaydetails() {
        return paydetails;
    }

    public void setPaydetails(List<PayDetailEntity> paydetails) {
        this.paydetails = paydetails;
    }

    public List<DisCountDetailEntity> getDiscountdetails() {
        return discountdetails;
    }

    public void setDiscountdetails(List<DisCountDetailEntity> discountdetails) {
        this.discountdetails = discountdetails;
    }
}
