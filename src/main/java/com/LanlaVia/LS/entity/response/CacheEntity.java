/*
 * Key-value row in table CacheEntity. The caller supplies the key, which is the primary key, so
 * saving an existing key addresses the same row.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 键值缓存表（DBUtils 的缓存）
 */
@Table(name = "CacheEntity")
public class CacheEntity {
    @Column(name = "key", isId = true, autoGen = false)
    private String key;
    @Column(name = "value")
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
