/*
 * Holds bill search filters parsed from page JSON: a time range, cashier, shop and branch codes,
 * ticket and trade ids, a keyword, status filters and paging. Only getters exist, so fields are
 * filled reflectively. Absent strings stay null and absent paging numbers stay 0.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 单据查询参数（页面 JSON）
 */
public class QueryBillEntity {
    /**
     * Times are kept as whatever strings the page sends; nothing here parses or checks them.
     */
    private String starttime;
    private String endtime;
    private String cashierid;
    private String shopcode;
    private String branchcode;
    private String requesttime;
    private String ticketcode;
    private String tradeid;
    private String keyword;
    private String ispay;
    private String ticketstatue;
    private String orderstatus;
    private String searchtype;
    /**
     * pageindex and page are separate fields, and this class does not relate one to the other.
     */
    private int pageindex;
    private int pagesize;
    private int page;

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getCashierid() {
        return cashierid;
    }

    public String getShopcode() {
        return shopcode;
    }

    public String getBranchcode() {
        return branchcode;
    }

    public String getRequesttime() {
        return requesttime;
    }

    public String getTicketcode() {
        return ticketcode;
    }

    public String getTradeid() {
        return tradeid;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getIspay() {
        return ispay;
    }

    public String getTicketstatue() {
        return ticketstatue;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public String getSearchtype() {
        return searchtype;
    }

    public int getPageindex() {
        return pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getPage() {
        return page;
    }
}
