/*
 * Maps a stored order row for xUtils with shop, branch, status and build time. Only buildtime has
 * a setter.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 预存（挂起）订单，主键 uid
 */
@Table(name = "OrderStoredEntity")
public class OrderStoredEntity {
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "orderstatus")
    private String orderstatus;//0 挂单
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "branchcode")
    private String branchcode;
    @Column(name = "buildtime")
    private String buildtime;

    public void setBuildtime(String buildtime) {
        this.buildtime = buildtime;
    }
}
