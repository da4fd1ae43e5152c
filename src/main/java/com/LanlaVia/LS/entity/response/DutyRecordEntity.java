/*
 * Maps rows of the xUtils table DutyRecordEntity, each holding a generated id and shopcode,
 * branchcode and userid text columns. These three strings have getters but no setters, so they are
 * filled only when xUtils reads a row; on a freshly constructed instance each getter returns null.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 上下班记录
 */
@Table(name = "DutyRecordEntity")
public class DutyRecordEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "branchcode")
    private String branchcode;
    @Column(name = "userid")
    private String userid;

    public String getShopcode() {
        return shopcode;
    }

    public String getBranchcode() {
        return branchcode;
    }

    public String getUserid() {
        return userid;
    }
}
