/*
 * Maps rows of the xUtils table RecipesContentEntity, each holding a generated id plus recipeid
 * and shopcode strings; its recipeid column has the same name and type as the one in
 * RecipesLinksEntity.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 做法（配方）内容
 */
@Table(name = "RecipesContentEntity")
public class RecipesContentEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "recipeid")
    private String recipeid;
    @Column(name = "shopcode")
    private String shopcode;
}
