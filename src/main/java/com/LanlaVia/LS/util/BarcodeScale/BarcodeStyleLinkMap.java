/*
 * Keeps the barcode style rows of one scope in a database table and mirrors them in an in-memory
 * list held by a single enum instance. The scope key (rangecode) is built in init from the user's
 * server code and shop code and the device id. init first gives that key to every row stored
 * without one, then loads all rows under the key into the list. Add, edit and delete write to the
 * xUtils database first and then apply the same change to the list, while the lookups only scan
 * the list. init has to run before the other methods, because they read rangecode and the list.
 */
package com.LanlaVia.LS.util.BarcodeScale;

import com.LanlaVia.LS.entity.response.BarcodeStyleEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.jsBridge.DeviceProvider;
import com.LanlaVia.LS.util.DBUtils;
import com.example.mylibrary.utils.DateUtil;
import com.example.mylibrary.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * @Description: 条码格式单例类
 */
public enum BarcodeStyleLinkMap {
    /**
     * The single enum constant is the one process-wide instance, and all state lives in its
     * fields.
     */
    INSTANCE;
    private final String TAG = "BarcodeStyleLinkMap";

    /**
     * Holds the cached rows whose rangecode equals the current one, assigned by LoadBarcodeStyles
     * and null until init has run.
     */
    private List<BarcodeStyleEntity> barcodeStyleList;
    /**
     * Scope key, e.g. server "S1", shop "05" and device "D9" give "default_S1_05_D9".
     */
    private String rangecode;

    /**
     * @param entity 当前用户
     * @Description: 初始化rangecode和条码格式
     */

    public void init(UserEntity entity) {
        this.rangecode = "default_" + entity.getServercode() + "_" + entity.getShopcode() + "_" + DeviceProvider.getInstance().getDeviceId();
        // Runs before the load so that rows saved with no rangecode are claimed first and appear
        // in the query that follows.
        setRangeCode(rangecode);
        LoadBarcodeStyles();
    }

    public void setRangeCode(String rangecode) {
        //rangecode为空的条码格式全都刷新成当前的rangecode
        DbManager db = DBUtils.getInstance().creatDBManger();
        try {
            // Matches rows that were stored with no rangecode value.
            List<BarcodeStyleEntity> barcodeStyles = db.selector(BarcodeStyleEntity.class).where("rangecode", "=", null).findAll();
            if (barcodeStyles != null && barcodeStyles.size() > 0) {
                for (BarcodeStyleEntity style : barcodeStyles) {
                    style.setRangecode(rangecode);
                    // Each claimed row is written back one by one, and a DbException ends the loop
                    // with only a printed stack trace.
                    db.saveOrUpdate(style);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param oldstyle
     * @param newstyle
     * @param name
     * @Description: 编辑条码格式
     */

    public void editBarcodestyle(String oldstyle, String newstyle, String name) {

        DbManager db = DBUtils.getInstance().creatDBManger();
        try {
            L.i(TAG, "编辑条码格式:" + oldstyle + "--->" + newstyle);
            // Finds the existing row with the old style inside the current scope only; if there is
            // none, neither the database nor the list changes.
            BarcodeStyleEntity oldstyleEntity = db.selector(BarcodeStyleEntity.class)
                    .where("rangecode","=",rangecode)
                    .and("style", "=", oldstyle)
                    .findFirst();
            if (oldstyleEntity!=null) {
                if (barcodeStyleList != null && barcodeStyleList.size() > 0) {
                    // Drops cached entries whose style and rangecode both match the stored row
                    // before the replacement is appended.
                    for (int i = 0; i < barcodeStyleList.size(); i++) {
                        BarcodeStyleEntity entity = barcodeStyleList.get(i);
                        if (entity.getStyle().equals(oldstyleEntity.getStyle()) && entity.getRangecode().equals(oldstyleEntity.getRangecode())) {
                            barcodeStyleList.remove(i);
                        }
                    }
                }

                // BarcodeResolver builds a fresh entity from the display name and the new style
                // text.
                BarcodeStyleEntity newStyleEntity = BarcodeResolver.Resolvestyle(name, newstyle);

                // Carries over the old row's uid, creation time and rangecode so the replacement
                // keeps the old identity and scope.
                newStyleEntity.setUid(oldstyleEntity.getUid());
                newStyleEntity.setCreatetime(oldstyleEntity.getCreatetime());
                newStyleEntity.setRangecode(oldstyleEntity.getRangecode());
                db.saveOrUpdate(newStyleEntity);
                barcodeStyleList.add(newStyleEntity);
            }
        } catch (DbException e) {
            L.e(TAG, "editBarcodestyle:" + e.getMessage());
        }
    }

    /**
     * @param b
     * @Description: 添加新条码
     */
    public void addBarcodestyle(BarcodeStyleEntity b) {
        try {
            L.i(TAG, "添加条码格式:" + b.getName() + "--->" + b.getStyle());
            DbManager db = DBUtils.getInstance().creatDBManger();
            // Stamps the current scope and creation time before saving, so LoadBarcodeStyles finds
            // the row under this rangecode later.
            b.setRangecode(rangecode);
            b.setCreatetime(DateUtil.getTime(System.currentTimeMillis()));
            db.saveOrUpdate(b);
            // The list is appended only after the save succeeds; on a DbException neither the
            // table nor the list changes.
            barcodeStyleList.add(b);
        } catch (DbException e) {
            L.e(TAG, e.getMessage());
        }
    }

    //获得条码格式Style列表
    public List<BarcodeStyleEntity> getBarcodeStyleList() {
        // Returns the live list itself, so changes a caller makes also change the cache.
        return barcodeStyleList;
    }

    /**
     * @param barcode
     * @return BarcodeStyleEntity 条码格式实体
     * @Description: 查询条码格式
     */
    public BarcodeStyleEntity getBarcodeStyle(String barcode) {
        // Scans the cached list only, returning the first entry whose style equals the input
        // exactly, or null when none does.
        BarcodeStyleEntity result = null;
        for (BarcodeStyleEntity entity : barcodeStyleList) {
            if (entity.getStyle().equals(barcode)) {
                result = entity;
                break;
            }
        }
        return result;
    }

    /**
     * @param barcode
     * @return boolean 判断是否存在相同的条码格式
     */
    public boolean hasBarcodeStyle(String barcode) {
        // A null or empty list counts as no match.
        if (barcodeStyleList != null && barcodeStyleList.size() > 0) {
            for (BarcodeStyleEntity b : barcodeStyleList) {
                if (b.getStyle().equals(barcode)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * @param length
     * @param depnum
     * @return boolean 判断是否存在长度和部门号相同的条码格式
     */
    public boolean HasSimilarStyle(String length, String depnum) {
        if (barcodeStyleList != null && barcodeStyleList.size() > 0) {
            for (BarcodeStyleEntity b : barcodeStyleList) {
                // A match needs the department number and the length to agree on the same entry.
                if (b.getDepartmentnum().equals(depnum) && b.getLength().equals(length)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * @param barcode
     * @param guid
     * @return boolean 始终返回false
     */
    public boolean HasSameStyleDevice(String barcode, String guid) {
        return false;
    }

    /**
     * @param barcodeStyle 删除条码格式
     */

    public void DeleteBarStyle(String barcodeStyle) {
        BarcodeStyleEntity barcodeStyleEntity = null;
        // Locates the first cached entry with that style; if none is found, nothing is deleted.
        for (BarcodeStyleEntity b : barcodeStyleList) {
            if (b.getStyle().equals(barcodeStyle)) {
                barcodeStyleEntity = b;
                break;
            }
        }
        if (barcodeStyleEntity != null) {
            try {
                DbManager db = DBUtils.getInstance().creatDBManger();
                L.i(TAG, "删除条码格式" + barcodeStyleEntity.getName() + "<-->" + barcodeStyleEntity.getStyle());
                db.delete(barcodeStyleEntity);
                // The entry leaves the cache only after the database delete succeeds.
                barcodeStyleList.remove(barcodeStyleEntity);
            } catch (DbException e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 重新获取数据
     */
    private void LoadBarcodeStyles() {
        try {
            DbManager db = DBUtils.getInstance().creatDBManger();
            // Replaces the whole cache with the rows of the current scope; a null result or any
            // exception leaves an empty list, so callers can still iterate and add.
            barcodeStyleList = db.selector(BarcodeStyleEntity.class)
                    .where("rangecode","=", rangecode)
                    .findAll();
            if (barcodeStyleList == null) {
                barcodeStyleList = new ArrayList<BarcodeStyleEntity>();
            }
        } catch (Exception e) {
            barcodeStyleList = new ArrayList<BarcodeStyleEntity>();
            L.e(TAG, "LoadBarcodeStyles err：" + e);
        }
    }

    public String getRangecode() {
        return rangecode;
    }

    public void setRangecode(String rangecode) {
        // Changes the scope in memory only, without reloading the list or reassigning any rows.
        this.rangecode = rangecode;
    }
}
