/*
 * Maps the xUtils table AssistantsEntity, whose only column is an id that the database generates
 * on insert.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 营业员表（启动时清空）
 */
@Table(name = "AssistantsEntity")
public class AssistantsEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
}
