/*
 * Opens the xUtils business database and the public database through one shared open routine, and
 * forwards schema upgrades to listeners registered on the singleton. It also stores string
 * key/value pairs as CacheEntity rows in the business database. The upgrade callback reads the
 * listener captured when open runs, so listeners must be set before the open that triggers an
 * upgrade. Each cache call opens the business database through creatDBManger, and logs DbException
 * instead of throwing it, so reads return null both for a missing key and for a failure.
 */
package com.LanlaVia.LS.util;

import com.LanlaVia.LS.entity.response.CacheEntity;
import com.example.mylibrary.application.ApplicationHelper;
import com.example.mylibrary.utils.L;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库工具：业务库、公共库，以及基于 CacheEntity 的键值缓存
 */
public class DBUtils {
    private static final String TAG = "DBUtils";
    /**
     * 业务库版本，升级步骤见 SampleApplicationLike
     */
    public static final int DB_VERSION = 11;
    /**
     * Raising this value runs listener2's upgrade step the next time public.db is opened.
     */
    public static final int PUBLIC_DB_VERSION = 1;

    private static DBUtils instance;
    private DBUpdateListener listener;
    private DBUpdateListener listener2;
    private DBUpdateListener listener3;

    /**
     * Receives the DbManager with the old and new versions, e.g. 10 and 11 when DB_VERSION goes
     * from 10 to 11.
     */
    public interface DBUpdateListener {
        void onUpdate(DbManager db, int oldVersion, int newVersion);
    }

    private DBUtils() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build one.
     */
    public static synchronized DBUtils getInstance() {
        if (instance == null) {
            instance = new DBUtils();
        }
        return instance;
    }

    public void setListener(DBUpdateListener listener) {
        this.listener = listener;
    }

    public void setListener2(DBUpdateListener listener2) {
        this.listener2 = listener2;
    }

    public void setListener3(DBUpdateListener listener3) {
        this.listener3 = listener3;
    }

    /**
     * 业务库
     */
    public DbManager creatDBManger() {
        return open("DB", DB_VERSION, listener);
    }

    /**
     * 公共库（下载缓存等）
     */
    public DbManager creatPublicDBManger() {
        return open("public.db", PUBLIC_DB_VERSION, listener2);
    }

    /**
     * The directory comes from getDatabasePath(name).getParentFile(), so the file sits in the
     * app's standard database folder while the name is set separately.
     */
    private DbManager open(String name, int version, final DBUpdateListener updateListener) {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbDir(ApplicationHelper.getInstance().getApplicationContext().getDatabasePath(name).getParentFile())
                .setDbName(name)
                .setDbVersion(version)
                .setAllowTransaction(true)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // Without a listener no migration step runs on a version change.
                        if (updateListener != null) {
                            updateListener.onUpdate(db, oldVersion, newVersion);
                        }
                    }
                });
        try {
            // Returns null when opening fails, so callers must handle a null manager.
            return x.getDb(config);
        } catch (DbException e) {
            L.e(TAG, e.getMessage());
            return null;
        }
    }

    public void setDataToCache(String key, String value) {
        CacheEntity entity = new CacheEntity();
        entity.setKey(key);
        entity.setValue(value);
        try {
            // saveOrUpdate matches on the entity id, so writing an existing key replaces its value
            // instead of adding a second row.
            creatDBManger().saveOrUpdate(entity);
        } catch (DbException e) {
            L.e(TAG, e.getMessage());
        }
    }

    public Object getDataToCache(String key) {
        // Same lookup as getDataToCaches, returned as Object.
        return getDataToCaches(key);
    }

    public String getDataToCaches(String key) {
        try {
            CacheEntity entity = creatDBManger().findById(CacheEntity.class, key);
            // A missing row and a stored null value both come back as null.
            return entity == null ? null : entity.getValue();
        } catch (DbException e) {
            L.e(TAG, e.getMessage());
            return null;
        }
    }

    public void delDataToCache(String key) {
        try {
            creatDBManger().deleteById(CacheEntity.class, key);
        } catch (DbException e) {
            L.e(TAG, e.getMessage());
        }
    }

    /**
     * Shift-change settings share the cache table and key space with setDataToCache, so keys must
     * not clash.
     */
    public String getChangeDutyConfig(String key) {
        return getDataToCaches(key);
    }

    public void setChangeDutyConfig(String key, String value) {
        setDataToCache(key, value);
    }
}
