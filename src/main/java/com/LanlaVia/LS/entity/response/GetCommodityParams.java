/*
 * Holds commodity search options parsed from page JSON: paging, level, model and four string
 * filters. Only getters exist, so a reflective parser fills the fields. A missing numeric key
 * stays 0 and a missing string stays null, so a caller that omits pagesize gets 0, not a default
 * page size.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 商品查询参数（页面 JSON）
 */
public class GetCommodityParams {
    private int pageindex;
    private int pagesize;
    private int level;
    private int model;
    private String keyword;
    private String searchtype;
    private String categorycode;
    private String commoditytype;

    public int getPageindex() {
        return pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getLevel() {
        return level;
    }

    public int getModel() {
        return model;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSearchtype() {
        return searchtype;
    }

    public String getCategorycode() {
        return categorycode;
    }

    public String getCommoditytype() {
        return commoditytype;
    }
}
