/*
 * Pairs a BillEntity list with a long count; both fields have setters only.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * 单据列表与总数
 */
public class BillAndCountEntity {
    private long count;
    private List<BillEntity> billEntityList;

    public void setCount(long count) {
        this.count = count;
    }

    public void setBillEntityList(List<BillEntity> billEntityList) {
        this.billEntityList = billEntityList;
    }
}
