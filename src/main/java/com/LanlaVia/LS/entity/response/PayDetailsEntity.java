/*
 * Holds one summary row of shift-change totals per pay method and order type. Counts and amounts
 * are strings, so callers parse, add and format them before setting them. The real-prefixed
 * columns repeat the sale, return and subtotal group as a second set of figures. Rows are tied to
 * one shift by changedutycode.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 交接班汇总工作表（每次统计前清空）
 */
@Table(name = "PayDetailsEntity")
public class PayDetailsEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "payname")
    private String payname;
    @Column(name = "paycode")
    private String paycode;
    @Column(name = "ordertype")
    private String ordertype;
    /**
     * Amounts and counts here are strings. For example, a sale of 30.00 and a return of 5.00 must
     * be parsed to numbers before any subtotal is worked out and written back as text.
     */
    @Column(name = "saleamount")
    private String saleamount;
    @Column(name = "salenum")
    private String salenum;
    @Column(name = "returnamount")
    private String returnamount;
    @Column(name = "returnnum")
    private String returnnum;
    @Column(name = "subtotal")
    private String subtotal;
    @Column(name = "subnum")
    private String subnum;
    @Column(name = "changedutycode")
    private String changedutycode;
    /**
     * Stored as a string flag, and its values are not checked here.
     */
    @Column(name = "realincome")
    private String realincome;//是否计入实际营业额
    /**
     * A second set of figures mirroring the sale, return and subtotal columns above. The class
     * gives setters for four of them and getters for none.
     */
    @Column(name = "realsaleamount")
    private String realsaleamount;
    @Column(name = "realsalenum")
    private String realsalenum;
    @Column(name = "realreturnamount")
    private String realreturnamount;
    @Column(name = "realreturnnum")
    private String realreturnnum;
    @Column(name = "realsubtotal")
    private String realsubtotal;
    @Column(name = "realsubtotalnum")
    private String realsubtotalnum;

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getPaycode() {
        return paycode;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public void setSaleamount(String saleamount) {
        this.saleamount = saleamount;
    }

    public void setSalenum(String salenum) {
        this.salenum = salenum;
    }

    public String getReturnamount() {
        return returnamount;
    }

    public void setReturnamount(String returnamount) {
        this.returnamount = returnamount;
    }

    public String getReturnnum() {
        return returnnum;
    }

    public void setReturnnum(String returnnum) {
        this.returnnum = returnnum;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setSubnum(String subnum) {
        this.subnum = subnum;
    }

    public void setChangedutycode(String changedutycode) {
        this.changedutycode = changedutycode;
    }

    public String getRealincome() {
        return realincome;
    }

    public void setRealincome(String realincome) {
        this.realincome = realincome;
    }

    public void setRealsaleamount(String realsaleamount) {
        this.realsaleamount = realsaleamount;
    }

    public void setRealsalenum(String realsalenum) {
        this.realsalenum = realsalenum;
    }

    public void setRealreturnamount(String realreturnamount) {
        this.realreturnamount = realreturnamount;
    }

    public void setRealsubtotal(String realsubtotal) {
        this.realsubtotal = realsubtotal;
    }
}
