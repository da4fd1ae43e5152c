/*
 * Bundles a shop's base lists for commodities into one object. Only id and shopcode are Column
 * fields, so xUtils stores just those two, and the six lists live only on the object or in JSON.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * 商品基础资料：分类、分类树、规格、单位、关联、供应商
 */
@Table(name = "CommodityInfoVM")
public class CommodityInfoVM {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "shopcode")
    private String shopcode;
    /**
     * The lists have no Column annotation and are never written to the table. categorys and
     * categoryTree both hold CategoryEntity items, and each setter keeps the passed list itself.
     */
    private List<CategoryEntity> categorys;
    private List<CategoryEntity> categoryTree;
    private List<SpecEntity> specs;
    private List<UnitEntity> units;
    private List<LinkEntity> links;
    private List<SupplierEntity> suppliers;

    public void setCategorys(List<CategoryEntity> categorys) {
        this.categorys = categorys;
    }

    public void setCategoryTree(List<CategoryEntity> categoryTree) {
        this.categoryTree = categoryTree;
    }

    public void setSpecs(List<SpecEntity> specs) {
        this.specs = specs;
    }

    public void setUnits(List<UnitEntity> units) {
        this.units = units;
    }

    public void setLinks(List<LinkEntity> links) {
        this.links = links;
    }

    public void setSuppliers(List<SupplierEntity> suppliers) {
        this.suppliers = suppliers;
    }
}
