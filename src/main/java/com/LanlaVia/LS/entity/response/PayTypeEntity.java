/*
 * Maps rows of the xUtils table PayTypeEntity, each pairing a paytypecode and paytypename with a
 * suppaytypecode and suppaytypename. All four columns are read through getters; with no setters
 * declared, they hold only what xUtils loads from a row and are null otherwise.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 支付方式与上级支付方式的对应
 */
@Table(name = "PayTypeEntity")
public class PayTypeEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "paytypecode")
    private String paytypecode;
    @Column(name = "paytypename")
    private String paytypename;
    @Column(name = "suppaytypecode")
    private String suppaytypecode;
    @Column(name = "suppaytypename")
    private String suppaytypename;

    public String getPaytypecode() {
        return paytypecode;
    }

    public String getPaytypename() {
        return paytypename;
    }

    public String getSuppaytypecode() {
        return suppaytypecode;
    }

    public String getSuppaytypename() {
        return suppaytypename;
    }
}
