/*
 * Does the same work as the cache helper, but for ReportEvent rows in the database opened with the
 * BI config. Callers get the one shared instance from getInstance. A failed open leaves dbManager
 * null. From then on, reads return empty lists and writes, deletes and exec calls do nothing, so
 * callers never see the failure.
 */
package com.obterex.sdk.bi.internal.db;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.core.orm.DbManager;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;

import java.util.ArrayList;
import java.util.List;

public class ReportDBHelper {

    /**
     * Volatile because getInstance reads it outside the lock. Without it, another thread could see
     * a helper whose fields are not yet set.
     */
    private static volatile ReportDBHelper helper;
    private DbManager dbManager;

    public ReportDBHelper() {
        try {
            // If this throws, the error is logged and the helper still exists with a null
            // dbManager.
            dbManager = DbManagerImpl.getInstance(DbConfigs.BI.getConfig());
        } catch (Throwable e) {
            FunLog.e(e.getMessage(), e);
        }
    }

    public static ReportDBHelper getInstance() {
        if (helper == null) {
            synchronized (ReportDBHelper.class) {
                if (helper == null) {
                    helper = new ReportDBHelper();
                }
            }
        }
        return helper;
    }

    public List<ReportEvent> getLastEvent(int size) {
        if (dbManager == null) {
            return new ArrayList<>();
        }
        try {
            // asks findLast for size rows keyed on the id column. Any exception is turned into an
            // empty list rather than thrown.
            return dbManager.findLast(ReportEvent.class, "id", size);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void delete(List<ReportEvent> events) {
        if (dbManager == null) {
            return;
        }
        try {
            for (ReportEvent event : events) {
                // Null entries are skipped, but an exception from delete stops the loop and leaves
                // the remaining events in the table.
                if (event == null) {
                    continue;
                }
                dbManager.delete(event);
            }
        } catch (Exception e) {
            FunLog.e("ReportDBHelper|delete", e);
        }
    }

    public void insert(ReportEvent event) {
        if (dbManager == null) {
            return;
        }
        try {
            dbManager.saveOrUpdate(event);
            // Logs the event data only after a save that did not throw.
            FunLog.v("ReportDBHelper insert event:{0}", event.getEventData());
        } catch (Exception e) {
            FunLog.e("ReportDBHelper|insert", e);
        }
    }

    public void exec(Runnable task) {
        if (dbManager == null) {
            return;
        }
        // Runs the task through ThreadUtil only when the database opened.
        ThreadUtil.exec(task);
    }

}
