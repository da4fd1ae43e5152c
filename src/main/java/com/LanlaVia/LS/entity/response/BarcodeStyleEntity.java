package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 条码秤条码格式（码制）
 */
@Table(name = "BarcodeStyleEntity")
public class BarcodeStyleEntity {
    /**
     * autoGen means the database assigns uid on insert; setUid lets a caller target an existing
     * row.
     */
    @Column(name = "uid", isId = true, autoGen = true)
    private int uid;
    @Column(name = "name")
    private String name;
    @Column(name = "style")
    private String style;//格式串，如 22WWWWWNNNNNEEEEEC
    @Column(name = "departmentnum")
    private String departmentnum;//部门号
    /**
     * Stored as a string like every other column here, so numeric comparisons need parsing first.
     */
    @Column(name = "length")
    private String length;
    @Column(name = "rangecode")
    private String rangecode;//适用范围
    @Column(name = "createtime")
    private String createtime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getDepartmentnum() {
        return departmentnum;
    }

    public void setDepartmentnum(String departmentnum) {
        this.departmentnum = departmentnum;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getRangecode() {
        return rangecode;
    }

    public void setRangecode(String rangecode) {
        this.rangecode = rangecode;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * 按条码格式解析出的条码内容
     */
    public static class BarcodeEntity {
        /**
         * BarcodeEntity has no xUtils annotations, so it is a plain value holder and not a table.
         */
        private String barcode;//商品码
        /**
         * Weight, amount and count stay as strings; no conversion or decimal scaling happens in
         * this class.
         */
        private String weight;
        private String amount;
        private String count;

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
