/*
 * Stores, reads back and removes ReportCacheEvent rows through a DbManager opened with the BICACHE
 * config, shared as one lazily created instance. If opening the database throws, dbManager stays
 * null and each data method then returns an empty list or does nothing. getLastEvent and delete
 * share the same event type, so a batch that was read can be passed straight back for removal.
 */
package com.obterex.sdk.bi.internal.db;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.core.orm.DbManager;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;

import java.util.ArrayList;
import java.util.List;

public class CacheDBHelper {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile CacheDBHelper helper;
    private DbManager dbManager;

    public CacheDBHelper() {
        // Throwable is caught rather than Exception, so errors while opening the database are
        // logged and leave dbManager null instead of escaping to the caller.
        try {
            dbManager = DbManagerImpl.getInstance(DbConfigs.BICACHE.getConfig());
        } catch (Throwable e) {
            FunLog.e(e.getMessage(), e);
        }
    }

    public static CacheDBHelper getInstance() {
        if (helper == null) {
            synchronized (CacheDBHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a helper.
                if (helper == null) {
                    helper = new CacheDBHelper();
                }
            }
        }
        return helper;
    }

    public List<ReportCacheEvent> getLastEvent(int size) {
        if (dbManager == null) {
            return new ArrayList<>();
        }
        try {
            // Any failure becomes an empty list, so callers cannot tell an empty table from a read
            // error.
            return dbManager.findLast(ReportCacheEvent.class, "id", size);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void delete(List<ReportCacheEvent> events) {
        if (dbManager == null) {
            return;
        }
        try {
            // An exception on one event ends the loop, so the later events stay stored and the
            // error is only logged.
            for (ReportCacheEvent event : events) {
                dbManager.delete(event);
            }
        } catch (Exception e) {
            FunLog.e("CacheDBHelper|delete", e);
        }
    }

    public void insert(ReportCacheEvent event) {
        if (dbManager == null) {
            return;
        }
        try {
            dbManager.saveOrUpdate(event);
            // Logged only when saveOrUpdate did not throw.
            FunLog.v("CacheDBHelper insert event: {0}", event.getDetail());
        } catch (Exception e) {
            FunLog.e("CacheDBHelper|insert", e);
        }

    }

    public void exec(Runnable task) {
        if (dbManager == null) {
            return;
        }
        // Tasks are dropped without notice when the database failed to open.
        ThreadUtil.exec(task);
    }

}
