/*
 * Models shift-change statistics in three lists: count details by business, pay details by pay
 * method and order type, and per-SKU sales. Each count detail nests child pay details, and each
 * child nests individual payment lines, which gives a three-level tree. All figures are strings,
 * so totals are parsed, added and written back as text.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * 服务端交接班数据（缓存 querychangedutydata）与本地交接班统计
 */
public class TotalInfoNewEntity {
    /**
     * The top-level lists have getters only, so they are filled reflectively. Any of them stays
     * null when the source omits it, so callers must check before iterating.
     */
    private List<CountdetailBean> countdetail;
    private List<PaydetailBean> paydetail;
    /**
     * Per-SKU sales rows, read only through getSkulist.
     */
    private List<SkuDetailBean> skulist;

    public List<CountdetailBean> getCountdetail() {
        return countdetail;
    }

    public List<PaydetailBean> getPaydetail() {
        return paydetail;
    }

    public List<SkuDetailBean> getSkulist() {
        return skulist;
    }

    /**
     * One business bucket holding sale, return and subtotal figures with their counts, plus a
     * breakdown by pay method in childrenPaydetail.
     */
    public static class CountdetailBean {
        private String businessname;
        private String ordertype;
        private String saleamount;
        private String salenum;
        private String returnamount;
        private String returnnum;
        private String subnum;
        private String subtotal;
        /**
         * The setter keeps the passed list itself, so adding to that list later also changes this
         * bucket.
         */
        private List<ChildrenPaydetailBean> childrenPaydetail;

        public String getBusinessname() {
            return businessname;
        }

        public void setBusinessname(String businessname) {
            this.businessname = businessname;
        }

        public String getOrdertype() {
            return ordertype;
        }

        public void setOrdertype(String ordertype) {
            this.ordertype = ordertype;
        }

        public String getSaleamount() {
            return saleamount;
        }

        /**
         * Amounts stay strings. To add a sale of 8.00 to an existing 12.00, a caller parses both,
         * sums them to 20.00 and sets the text back.
         */
        public void setSaleamount(String saleamount) {
            this.saleamount = saleamount;
        }

        public String getSalenum() {
            return salenum;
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

        /**
         * subnum can be set but has no getter in this bean.
         */
        public void setSubnum(String subnum) {
            this.subnum = subnum;
        }

        public String getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }

        public List<ChildrenPaydetailBean> getChildrenPaydetail() {
            return childrenPaydetail;
        }

        public void setChildrenPaydetail(List<ChildrenPaydetailBean> childrenPaydetail) {
            this.childrenPaydetail = childrenPaydetail;
        }

        /**
         * Per-pay-method totals inside one business bucket, identified by paycode. It has the same
         * figure set as its parent, plus the list of individual payments behind them.
         */
        public static class ChildrenPaydetailBean {
            private String payname;
            private String paycode;
            private String ordertype;
            private String saleamount;
            private String salenum;
            private String returnamount;
            private String returnnum;
            private String subnum;
            private String subtotal;
            /**
             * Holds the single payments behind these totals and stays null until setList is
             * called.
             */
            private List<ListBean> list;

            public void setPayname(String payname) {
                this.payname = payname;
            }

            /**
             * paycode and the figures can be read back, while payname, ordertype, subnum and
             * subtotal can only be written here.
             */
            public String getPaycode() {
                return paycode;
            }

            public void setPaycode(String paycode) {
                this.paycode = paycode;
            }

            public void setOrdertype(String ordertype) {
                this.ordertype = ordertype;
            }

            public String getSaleamount() {
                return saleamount;
            }

            public void setSaleamount(String saleamount) {
                this.saleamount = saleamount;
            }

            public String getSalenum() {
                return salenum;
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

            public void setSubnum(String subnum) {
                this.subnum = subnum;
            }

            public void setSubtotal(String subtotal) {
                this.subtotal = subtotal;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * One payment line with order type, business code, pay code and name, time, total and
             * trade type. There are no getters and no constructor arguments, so each field is set
             * one at a time.
             */
            public static class ListBean {
                private String ordertype;
                private String businesscode;
                private String paycode;
                private String payname;
                private String paytime;
                private String paytotal;
                private String tradetype;

                public void setOrdertype(String ordertype) {
                    this.ordertype = ordertype;
                }

                public void setBusinesscode(String businesscode) {
                    this.businesscode = businesscode;
                }

                public void setPaycode(String paycode) {
                    this.paycode = paycode;
                }

                public void setPayname(String payname) {
                    this.payname = payname;
                }

                public void setPaytime(String paytime) {
                    this.paytime = paytime;
                }

                /**
                 * paytotal is text, so summing several lines into a parent figure means parsing
                 * each one.
                 */
                public void setPaytotal(String paytotal) {
                    this.paytotal = paytotal;
                }

                public void setTradetype(String tradetype) {
                    this.tradetype = tradetype;
                }
            }
        }
    }

    /**
     * Flat totals per pay method and order type, with getters only, so they are filled
     * reflectively. Unlike ChildrenPaydetailBean, it has no nested payment list.
     */
    public static class PaydetailBean {
        private String ordertype;
        private String paycode;
        private String payname;
        private String saleamount;
        private String salenum;
        private String returnamount;
        private String returnnum;
        /**
         * subtotal has no matching count field in this bean.
         */
        private String subtotal;

        public String getOrdertype() {
            return ordertype;
        }

        public String getPaycode() {
            return paycode;
        }

        public String getPayname() {
            return payname;
        }

        public String getSaleamount() {
            return saleamount;
        }

        public String getSalenum() {
            return salenum;
        }

        public String getReturnamount() {
            return returnamount;
        }

        public String getReturnnum() {
            return returnnum;
        }

        public String getSubtotal() {
            return subtotal;
        }
    }

    /**
     * Sales per SKU: code, name, category, three spec values, quantity and paid subtotal. If two
     * entries share a skucode, combining them means parsing salenum and paysubtotal, so counts of
     * 2 and 3 give 5.
     */
    public static class SkuDetailBean {
        private String skucode;
        private String commodityname;
        private String categoryname;
        private String salenum;
        private String paysubtotal;
        /**
         * The three spec values follow the same 01 to 03 numbering as the specvalue columns of
         * SKUEntity.
         */
        private String specvalue01;
        private String specvalue02;
        private String specvalue03;

        public String getSkucode() {
            return skucode;
        }

        public void setSkucode(String skucode) {
            this.skucode = skucode;
        }

        public void setCommodityname(String commodityname) {
            this.commodityname = commodityname;
        }

        public void setCategoryname(String categoryname) {
            this.categoryname = categoryname;
        }

        /**
         * salenum is a string count and must be parsed before it is added.
         */
        public String getSalenum() {
            return salenum;
        }

        public void setSalenum(String salenum) {
            this.salenum = salenum;
        }

        public String getPaysubtotal() {
            return paysubtotal;
        }

        public void setPaysubtotal(String paysubtotal) {
            this.paysubtotal = paysubtotal;
        }

        public void setSpecvalue01(String specvalue01) {
            this.specvalue01 = specvalue01;
        }

        public void setSpecvalue02(String specvalue02) {
            this.specvalue02 = specvalue02;
        }

        public void setSpecvalue03(String specvalue03) {
            this.specvalue03 = specvalue03;
        }
    }
}
