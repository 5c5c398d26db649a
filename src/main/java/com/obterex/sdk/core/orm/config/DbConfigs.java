package com.obterex.sdk.core.orm.config;

import com.obterex.sdk.core.orm.DbManager;

/**
 * The SDK's databases: BI holds the events to upload, BICACHE the events traced before the log
 * agent was initialised.
 */
public enum DbConfigs {
    BI(new DbManager.DaoConfig("fp_bi.db")),
    BICACHE(new DbManager.DaoConfig("fp_bi_cache.db"));

    private final DbManager.DaoConfig config;

    DbConfigs(DbManager.DaoConfig config) {
        this.config = config;
    }

    public DbManager.DaoConfig getConfig() {
        return config;
    }
}
