package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 作废单据上传队列
 */
@Table(name = "CancelledBillEntity")
public class CancelledBillEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "status")
    private String status;//cached / updated
    /**
     * Kept as opaque text; this class does not parse it.
     */
    @Column(name = "dutylog")
    private String dutylog;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDutylog() {
        return dutylog;
    }

    public void setDutylog(String dutylog) {
        this.dutylog = dutylog;
    }
}
