/*
 * Maps a supported printer by type, pid and vid under a caller-built uid. Only uid has a setter;
 * the other three fields are read through getters.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 支持的打印机，主键 uid = type_pid_vid
 */
@Table(name = "SupportPrinterEntity")
public class SupportPrinterEntity {
    /**
     * Not generated, so setUid must run before saving. With the noted format, type usb, pid 1 and
     * vid 2 give usb_1_2, so there is one row per combination.
     */
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "type")
    private String type;
    @Column(name = "pid")
    private String pid;
    @Column(name = "vid")
    private String vid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public String getPid() {
        return pid;
    }

    public String getVid() {
        return vid;
    }
}
