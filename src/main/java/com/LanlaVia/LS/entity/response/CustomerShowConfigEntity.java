/*
 * Maps the xUtils table CustomerShowConfigEntity, whose only column is an id that the database
 * generates on insert.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 客显配置表
 */
@Table(name = "CustomerShowConfigEntity")
public class CustomerShowConfigEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
}
