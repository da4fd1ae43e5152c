/*
 * Maps one row of the xUtils table AdvertEntity, keyed by its url string rather than by a
 * generated number; callers set url, filename, path and size, and can read back only path and
 * size.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 已下载文件记录（公共库），以下载地址为主键
 */
@Table(name = "AdvertEntity")
public class AdvertEntity {
    /**
     * Because autoGen is false, the database does not assign this key: url must be set before the
     * row is saved, and two records with the same url share one key.
     */
    @Column(name = "url", isId = true, autoGen = false)
    private String url;
    @Column(name = "filename")
    private String filename;
    @Column(name = "path")
    private String path;
    @Column(name = "size")
    private int size;//文件大小，与本地文件长度比较

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
