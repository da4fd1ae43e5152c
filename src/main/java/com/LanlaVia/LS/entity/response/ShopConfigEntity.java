/*
 * Stores shop settings keyed by a caller-built string id. The registration channel and server time
 * are set through setters.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 门店配置，主键 id = branchcode + shopcode
 */
@Table(name = "ShopConfigEntity")
public class ShopConfigEntity {
    /**
     * Not generated, so setId must run first. Concatenated as the note gives, branch B1 and shop
     * S1 yield B1S1, with no separator between them.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "regchannel")
    private String regchannel;
    @Column(name = "servertime")
    private String servertime;

    public void setId(String id) {
        this.id = id;
    }

    public void setRegchannel(String regchannel) {
        this.regchannel = regchannel;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }
}
