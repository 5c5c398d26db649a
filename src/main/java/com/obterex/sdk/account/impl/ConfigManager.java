/*
 * Keeps, in one process-wide instance, the build info that request code reads, a sandbox flag, and
 * the current passport config. config starts as an empty FPConfig and setConfig ignores null, so
 * getConfig never returns null. Saved strings in shared preferences outlive the process.
 * saveConfig stores the raw get_config data, which getFpConfigCache parses again, and the
 * country-code list is stored and returned as a raw string.
 */
package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPConfig;

import org.json.JSONObject;

/**
 * Holds the build information the host passed to init and the passport's config
 * (/api/get_config), with the last good config and country-code list kept for the next start.
 */
public class ConfigManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ConfigManager sInstance = new ConfigManager();

    /**
     * Stays null until setBuildInfo is called. FPRequestHelper and FPXAPI read its fields without
     * checking for null.
     */
    private FPInfo buildInfo;
    private FPConfig config = new FPConfig();
    private boolean sandbox;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public FPInfo getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(FPInfo buildInfo) {
        this.buildInfo = buildInfo;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public FPConfig getConfig() {
        return config;
    }

    public void setConfig(FPConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * The config saved by the last successful get_config, parsed anew; null when none was saved.
     */
    public FPConfig getFpConfigCache() {
        String saved = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP, "");
        JSONObject data = FunJson.toJObject(saved);
        // A null parse result and an empty object both count as no cache, so only a saved config
        // with at least one field is parsed.
        if (data == null || data.length() == 0) {
            return null;
        }
        return new FPConfig().parseFromResponseBodyData(data);
    }

    public void saveConfig(String dataJson) {
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP, dataJson);
    }

    public void saveCscList(String jsonArray) {
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, jsonArray);
    }

    public String getFpCscList() {
        return FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, "");
    }

    public ConstantInternal.LoginType getDefaultLoginType() {
        return ConstantInternal.LoginType.getByCode(config.defaultLoginType);
    }

    public boolean isKorea() {
        // A config without a location reads as false. The country compare ignores case, so "kr"
        // and "KR" both match.
        return config.location != null && "KR".equalsIgnoreCase(config.location.country);
    }
}
