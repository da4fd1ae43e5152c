/*
 * Holds one sale activity as flat string fields plus five lists of nested records, each nested
 * type being another bean of string fields with one getter and one setter per field. No method
 * computes, validates or converts anything: each getter returns the field as stored and each
 * setter overwrites it, so null stays null and a list setter keeps the caller's list object rather
 * than a copy. Dates, amounts, counts and yes/no style values all travel as text, so any code that
 * compares them or does arithmetic on them must parse them itself and decide what blank or
 * malformed text means.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so a fresh instance has every field null, the
 * five lists included; code that loops over a list must check for null first, since an absent list
 * is never turned into an empty one.
 */
public class SaleActivityEntity {

    /**
     * The outer shopcode and activitycode are independent of the same-named fields inside
     * CommodityListBean and HierarchyListBean; nothing here copies one into the other or checks
     * that they match.
     */
    private String shopcode;
    private String saleactivitytypecode;
    private String activityname;
    private String activitycode;
    private String activitytimetype;
    /**
     * Start and end are kept as separate unparsed strings, so no check keeps the end after the
     * start, and comparing them as text orders them correctly only if both use the same
     * fixed-width format.
     */
    private String activitydatestarttime;
    private String activitydateendtime;
    /**
     * timecycle and weekdetail are free text that sits beside the structured activitycycletime
     * list; the class does not keep the two in step.
     */
    private String timecycle;
    private String weekdetail;
    private String activitycommodity;
    private String activitycrowd;
    /**
     * A limit held as text: compared as strings, 10 sorts before 9, so parse to a number before
     * any comparison; null means the field was never set.
     */
    private String buyrestrictnum;
    /**
     * isallowcredit, ismemberpriceshare and iswholeordershare are String rather than boolean, so
     * testing them is a string comparison and the accepted values are not fixed by this class.
     */
    private String isallowcredit;
    private String activityexplain;
    private String thenpiecetype;
    private String ismemberpriceshare;
    /**
     * This salediscount and the salediscount in each HierarchyListBean are separate values; this
     * class does not choose between them.
     */
    private String salediscount;
    private String iswholeordershare;
    /**
     * discountcommodityindex and discountcommodity are stored side by side with no link enforced,
     * so updating one leaves the other unchanged.
     */
    private String discountcommodityindex;
    private String discountcommodity;
    private String activityflag;
    /**
     * Every list field starts as null and is assigned by reference in its setter.
     */
    private List<ActivitycycletimeBean> activitycycletime;
    private List<CommodityListBean> commodityList;
    private List<HierarchyListBean> hierarchyList;
    private List<MemberlevelBean> memberlevel;
    private List<RpcategoryBean> rpcategory;

    public String getShopcode() {
        return shopcode;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public String getSaleactivitytypecode() {
        return saleactivitytypecode;
    }

    public void setSaleactivitytypecode(String saleactivitytypecode) {
        this.saleactivitytypecode = saleactivitytypecode;
    }

    public String getActivityname() {
        return activityname;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public String getActivitycode() {
        return activitycode;
    }

    public void setActivitycode(String activitycode) {
        this.activitycode = activitycode;
    }

    public String getActivitytimetype() {
        return activitytimetype;
    }

    public void setActivitytimetype(String activitytimetype) {
        this.activitytimetype = activitytimetype;
    }

    public String getActivitydatestarttime() {
        return activitydatestarttime;
    }

    public void setActivitydatestarttime(String activitydatestarttime) {
        this.activitydatestarttime = activitydatestarttime;
    }

    public String getActivitydateendtime() {
        return activitydateendtime;
    }

    public void setActivitydateendtime(String activitydateendtime) {
        this.activitydateendtime = activitydateendtime;
    }

    public String getTimecycle() {
        return timecycle;
    }

    public void setTimecycle(String timecycle) {
        this.timecycle = timecycle;
    }

    public String getWeekdetail() {
        return weekdetail;
    }

    public void setWeekdetail(String weekdetail) {
        this.weekdetail = weekdetail;
    }

    public String getActivitycommodity() {
        return activitycommodity;
    }

    public void setActivitycommodity(String activitycommodity) {
        this.activitycommodity = activitycommodity;
    }

    public String getActivitycrowd() {
        return activitycrowd;
    }

    public void setActivitycrowd(String activitycrowd) {
        this.activitycrowd = activitycrowd;
    }

    public String getBuyrestrictnum() {
        return buyrestrictnum;
    }

    public void setBuyrestrictnum(String buyrestrictnum) {
        this.buyrestrictnum = buyrestrictnum;
    }

    public String getIsallowcredit() {
        return isallowcredit;
    }

    public void setIsallowcredit(String isallowcredit) {
        this.isallowcredit = isallowcredit;
    }

    public String getActivityexplain() {
        return activityexplain;
    }

    public void setActivityexplain(String activityexplain) {
        this.activityexplain = activityexplain;
    }

    public String getThenpiecetype() {
        return thenpiecetype;
    }

    public void setThenpiecetype(String thenpiecetype) {
        this.thenpiecetype = thenpiecetype;
    }

    public String getIsmemberpriceshare() {
        return ismemberpriceshare;
    }

    public void setIsmemberpriceshare(String ismemberpriceshare) {
        this.ismemberpriceshare = ismemberpriceshare;
    }

    public String getSalediscount() {
        return salediscount;
    }

    public void setSalediscount(String salediscount) {
        this.salediscount = salediscount;
    }

    public String getIswholeordershare() {
        return iswholeordershare;
    }

    public void setIswholeordershare(String iswholeordershare) {
        this.iswholeordershare = iswholeordershare;
    }

    public String getDiscountcommodityindex() {
        return discountcommodityindex;
    }

    public void setDiscountcommodityindex(String discountcommodityindex) {
        this.discountcommodityindex = discountcommodityindex;
    }

    public String getDiscountcommodity() {
        return discountcommodity;
    }

    public void setDiscountcommodity(String discountcommodity) {
        this.discountcommodity = discountcommodity;
    }

    public String getActivityflag() {
        return activityflag;
    }

    public void setActivityflag(String activityflag) {
        this.activityflag = activityflag;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the returned list changes this
     * object's contents.
     */
    public List<ActivitycycletimeBean> getActivitycycletime() {
        return activitycycletime;
    }

    /**
     * Stores the given reference without copying; later changes the caller makes to that list show
     * up here, and passing null clears the field.
     */
    public void setActivitycycletime(List<ActivitycycletimeBean> activitycycletime) {
        this.activitycycletime = activitycycletime;
    }

    public List<CommodityListBean> getCommodityList() {
        return commodityList;
    }

    public void setCommodityList(List<CommodityListBean> commodityList) {
        this.commodityList = commodityList;
    }

    public List<HierarchyListBean> getHierarchyList() {
        return hierarchyList;
    }

    public void setHierarchyList(List<HierarchyListBean> hierarchyList) {
        this.hierarchyList = hierarchyList;
    }

    public List<MemberlevelBean> getMemberlevel() {
        return memberlevel;
    }

    public void setMemberlevel(List<MemberlevelBean> memberlevel) {
        this.memberlevel = memberlevel;
    }

    public List<RpcategoryBean> getRpcategory() {
        return rpcategory;
    }

    public void setRpcategory(List<RpcategoryBean> rpcategory) {
        this.rpcategory = rpcategory;
    }

    /**
     * One element of activitycycletime: a start time and an end time as text, with nothing
     * checking that both are present or that the start comes first.
     */
    public static class ActivitycycletimeBean {

        private String activitystarttime;
        private String activityendtime;

        public String getActivitystarttime() {
            return activitystarttime;
        }

        public void setActivitystarttime(String activitystarttime) {
            this.activitystarttime = activitystarttime;
        }

        public String getActivityendtime() {
            return activityendtime;
        }

        public void setActivityendtime(String activityendtime) {
            this.activityendtime = activityendtime;
        }
    }

    /**
     * Buy price, sale price, discount and discount price are four independent strings;
     * discountprice is not derived from saleprice and discount here, so a caller that changes one
     * must update the others itself for them to agree.
     */
    public static class CommodityListBean {

        private String shopcode;
        private String activitycode;
        private String spucode;
        private String barcode;
        private String commodityname;
        private String buyprice;
        private String saleprice;
        private String discount;
        private String discountprice;

        public String getShopcode() {
            return shopcode;
        }

        public void setShopcode(String shopcode) {
            this.shopcode = shopcode;
        }

        public String getActivitycode() {
            return activitycode;
        }

        public void setActivitycode(String activitycode) {
            this.activitycode = activitycode;
        }

        public String getSpucode() {
            return spucode;
        }

        public void setSpucode(String spucode) {
            this.spucode = spucode;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getCommodityname() {
            return commodityname;
        }

        public void setCommodityname(String commodityname) {
            this.commodityname = commodityname;
        }

        public String getBuyprice() {
            return buyprice;
        }

        public void setBuyprice(String buyprice) {
            this.buyprice = buyprice;
        }

        public String getSaleprice() {
            return saleprice;
        }

        public void setSaleprice(String saleprice) {
            this.saleprice = saleprice;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getDiscountprice() {
            return discountprice;
        }

        public void setDiscountprice(String discountprice) {
            this.discountprice = discountprice;
        }
    }

    /**
     * One entry of hierarchyList; hierarchy is text, so sorting entries by it as strings puts 10
     * before 2, and numeric order needs parsing first.
     */
    public static class HierarchyListBean {
        /**
         * meetamount:满足金额
         * meetreduceamount:满足减少金额
         * meetnum:满足件数
         * meetnumdiscount:满足件数折扣
         */

        private String id;
        private String shopcode;
        private String activitycode;
        private String hierarchy;
        private String salediscount;
        private String meetamount;
        private String meetreduceamount;
        private String meetnum;
        private String meetnumdiscount;
        /**
         * Another text flag; no method here reads it, so entries marked disabled are still
         * returned by getHierarchyList with the rest.
         */
        private String disabled;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getShopcode() {
            return shopcode;
        }

        public void setShopcode(String shopcode) {
            this.shopcode = shopcode;
        }

        public String getActivitycode() {
            return activitycode;
        }

        public void setActivitycode(String activitycode) {
            this.activitycode = activitycode;
        }

        public String getHierarchy() {
            return hierarchy;
        }

        public void setHierarchy(String hierarchy) {
            this.hierarchy = hierarchy;
        }

        public String getSalediscount() {
            return salediscount;
        }

        public void setSalediscount(String salediscount) {
            this.salediscount = salediscount;
        }

        public String getMeetamount() {
            return meetamount;
        }

        public void setMeetamount(String meetamount) {
            this.meetamount = meetamount;
        }

        public String getMeetreduceamount() {
            return meetreduceamount;
        }

        public void setMeetreduceamount(String meetreduceamount) {
            this.meetreduceamount = meetreduceamount;
        }

        public String getMeetnum() {
            return meetnum;
        }

        public void setMeetnum(String meetnum) {
            this.meetnum = meetnum;
        }

        public String getMeetnumdiscount() {
            return meetnumdiscount;
        }

        public void setMeetnumdiscount(String meetnumdiscount) {
            this.meetnumdiscount = meetnumdiscount;
        }

        public String getDisabled() {
            return disabled;
        }

        public void setDisabled(String disabled) {
            this.disabled = disabled;
        }
    }

    /**
     * Keeps key and label next to levelcode and levelname as four unrelated strings; setting one
     * pair never updates the other.
     */
    public static class MemberlevelBean {

        private String key;
        private String label;
        private String levelcode;
        private String levelname;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLevelname() {
            return levelname;
        }

        public void setLevelname(String levelname) {
            this.levelname = levelname;
        }

        public String getLevelcode() {
            return levelcode;
        }

        public void setLevelcode(String levelcode) {
            this.levelcode = levelcode;
        }
    }

    /**
     * A category code and name pair, one per element of rpcategory, with no lookup or validation
     * between the two.
     */
    public static class RpcategoryBean {

        private String categorycode;
        private String categoryname;

        public String getCategorycode() {
            return categorycode;
        }

        public void setCategorycode(String categorycode) {
            this.categorycode = categorycode;
        }

        public String getCategoryname() {
            return categoryname;
        }

        public void setCategoryname(String categoryname) {
            this.categoryname = categoryname;
        }
    }
}
