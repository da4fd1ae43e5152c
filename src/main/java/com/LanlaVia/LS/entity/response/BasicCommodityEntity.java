/*
 * One page of SPUEntity results with page index, page size, total and search keyword. Only the
 * list has a getter.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * 商品分页结果
 */
public class BasicCommodityEntity {
    private List<SPUEntity> list;
    private int pageindex;
    private int pagesize;
    /**
     * A boxed Long, so total stays null if never set, while the int page fields default to 0.
     */
    private Long total;
    private String keyword;

    public List<SPUEntity> getList() {
        return list;
    }

    public void setList(List<SPUEntity> list) {
        this.list = list;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
