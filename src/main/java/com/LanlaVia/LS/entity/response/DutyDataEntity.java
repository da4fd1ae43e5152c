package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 交接班数据上传队列
 */
@Table(name = "DutyDataEntity")
public class DutyDataEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "status")
    private String status;//cached / updated
    /**
     * The whole log is kept as one string, and nothing here checks its format.
     */
    @Column(name = "dutylog")
    private String dutylog;
    /**
     * Plain text code, read and written through the getter and setter below.
     */
    @Column(name = "changedutyshopcode")
    private String changedutyshopcode;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDutylog() {
        return dutylog;
    }

    public void setDutylog(String dutylog) {
        this.dutylog = dutylog;
    }

    public String getChangedutyshopcode() {
        return changedutyshopcode;
    }

    public void setChangedutyshopcode(String changedutyshopcode) {
        this.changedutyshopcode = changedutyshopcode;
    }
}
