/*
 * Maps one payment line of a sale ticket for xUtils. Its string key is built by the caller, and
 * amounts, balance and pay time are all stored as text.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 销售单据支付行，主键 id = ticketcode_apiordercode
 */
@Table(name = "PayDetailEntity")
public class PayDetailEntity {
    /**
     * autoGen is false, so setId must run before saving. With the key format in the class note,
     * two lines that share both ticketcode and apiordercode collide on one row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "ticketcode")
    private String ticketcode;
    @Column(name = "apiordercode")
    private String apiordercode;
    @Column(name = "changedutycode")
    private String changedutycode;
    /**
     * A string flag, so compare it to text codes with equals, not as an integer.
     */
    @Column(name = "ispay")
    private String ispay;//1 已支付 3 未支付
    @Column(name = "payname")
    private String payname;
    @Column(name = "paytypename")
    private String paytypename;
    @Column(name = "paytypecode")
    private String paytypecode;
    @Column(name = "businesscode")
    private String businesscode;
    @Column(name = "paytime")
    private String paytime;
    /**
     * payamount and balance are text; a value such as 12.50 must be parsed to a number before it
     * is summed.
     */
    @Column(name = "payamount")
    private String payamount;
    @Column(name = "balance")
    private String balance;

    public void setId(String id) {
        this.id = id;
    }

    public String getTicketcode() {
        return ticketcode;
    }

    public String getApiordercode() {
        return apiordercode;
    }

    public void setChangedutycode(String changedutycode) {
        this.changedutycode = changedutycode;
    }
}
