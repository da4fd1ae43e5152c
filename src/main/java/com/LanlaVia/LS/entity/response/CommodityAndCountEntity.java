/*
 * Pairs a long count with a list of any element type. List<?> accepts lists of different commodity
 * classes, but elements read back come out as Object.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * 商品列表与总数
 */
public class CommodityAndCountEntity {
    private long count;
    private List<?> commodityEntities;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<?> getCommodityEntities() {
        return commodityEntities;
    }

    public void setCommodityEntities(List<?> commodityEntities) {
        this.commodityEntities = commodityEntities;
    }
}
