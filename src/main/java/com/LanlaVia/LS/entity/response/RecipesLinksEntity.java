/*
 * Maps rows of the xUtils table RecipesLinksEntity, each holding spucode, shopcode and recipeid
 * strings beside a generated id; of these, only recipeid can be read back from outside the class.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品与做法（配方）的关联
 */
@Table(name = "RecipesLinksEntity")
public class RecipesLinksEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "spucode")
    private String spucode;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "recipeid")
    private String recipeid;

    public String getRecipeid() {
        return recipeid;
    }
}
