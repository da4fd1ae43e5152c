/*
 * Sums payments over a time range: an overall total as a string, an overall count as a long, and a
 * list of per-pay-method totals using the nested type. All state goes in through setters, so the
 * object is built in code and read reflectively.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * 时间段内按支付方式的合计
 */
public class TotalBillVM {
    private String totalpay;
    private long totalnum;
    private List<PayTypeEntity> paytypes;

    public void setTotalpay(String totalpay) {
        this.totalpay = totalpay;
    }

    public void setTotalnum(long totalnum) {
        this.totalnum = totalnum;
    }

    public void setPaytypes(List<PayTypeEntity> paytypes) {
        this.paytypes = paytypes;
    }

    /**
     * Inside TotalBillVM this nested type hides the top-level PayTypeEntity of the same name. Its
     * totalnum is a string, while the outer totalnum is a long.
     */
    public static class PayTypeEntity {
        private String payname;
        private String totalpay;
        private String totalnum;

        public void setPayname(String payname) {
            this.payname = payname;
        }

        public void setTotalpay(String totalpay) {
            this.totalpay = totalpay;
        }

        public void setTotalnum(String totalnum) {
            this.totalnum = totalnum;
        }
    }
}
