/*
 * Maps a payment or refund line for xUtils. Shop, branch, cashier, sale time and order type are
 * written through setters, and the pay details are read back through getters. The string key is
 * built by the caller. All amounts and times are text.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 支付退款记录支付行，主键 id = apiordercode_ticketcode
 */
@Table(name = "PayDetailsOtherEntity")
public class PayDetailsOtherEntity {
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "apiordercode")
    private String apiordercode;
    @Column(name = "ticketcode")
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
    /**
     * Stored as text, so compare it as a string, for example "60000".equals(paycode), not as a
     * number.
     */
    @Column(name = "paycode")
    private String paycode;//60000 现金
    @Column(name = "payname")
    private String payname;
    @Column(name = "paytypename")
    private String paytypename;
    @Column(name = "subpaytypename")
    private String subpaytypename;
    /**
     * paytotal is text and must be parsed before several lines can be summed.
     */
    @Column(name = "paytotal")
    private String paytotal;
    @Column(name = "tradetype")
    private String tradetype;
    /**
     * ispay is a string flag; the codes it holds are not restricted by this class.
     */
    @Column(name = "ispay")
    private String ispay;
    @Column(name = "paytime")
    private String paytime;

    public void setId(String id) {
        this.id = id;
    }

    public String getApiordercode() {
        return apiordercode;
    }

    public String getTicketcode() {
        return ticketcode;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public void setBranchcode(String branchcode) {
        this.branchcode = branchcode;
    }

    public void setSaletime(String saletime) {
        this.saletime = saletime;
    }

    public void setCashierid(String cashierid) {
        this.cashierid = cashierid;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getPaytypename() {
        return paytypename;
    }

    public String getSubpaytypename() {
        return subpaytypename;
    }

    public String getPaytotal() {
        return paytotal;
    }

    public String getTradetype() {
        return tradetype;
    }

    public String getIspay() {
        return ispay;
    }

    public String getPaytime() {
        return paytime;
    }
}
