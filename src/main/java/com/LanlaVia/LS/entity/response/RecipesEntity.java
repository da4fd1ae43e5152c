/*
 * Maps a recipe row with a caller-supplied uid, filled through setters before saving. content is a
 * list of RecipesContentEntity items and has no Column annotation, so it is never written with the
 * row.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * 做法（配方）；列顺序 uid, recipeid, recipename, shopcode（按下标读取）
 */
@Table(name = "RecipesEntity")
public class RecipesEntity {
    /**
     * Not generated, so setUid must run before saving. Since rows are read by column index, adding
     * or reordering a Column field here shifts the indexes those readers rely on.
     */
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "recipeid")
    private String recipeid;
    @Column(name = "recipename")
    private String recipename;
    @Column(name = "shopcode")
    private String shopcode;
    /**
     * Kept only on the object; the setter stores the passed list itself.
     */
    private List<RecipesContentEntity> content;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRecipeid() {
        return recipeid;
    }

    public void setRecipeid(String recipeid) {
        this.recipeid = recipeid;
    }

    public void setRecipename(String recipename) {
        this.recipename = recipename;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public void setContent(List<RecipesContentEntity> content) {
        this.content = content;
    }
}
