/*
 * A plain data holder for privacy settings: an app id, a server URL, channel, sub-channel, package
 * and company ids, a default version string and a set of local privacy terms. The two-argument
 * constructor sets only appId and serverUrl. The five-argument constructor chains to it and then
 * adds the channel, sub-channel and package ids. Every other field stays null until its setter is
 * called. Nothing is checked or copied, so each getter returns exactly what was last stored.
 */
package com.obterex.sdk.privacy.bean;

public class FPPrivacyConfig {
    private String defVersion;
    private String appId;
    private String serverUrl;
    private String companyId;
    private String packageId;
    private String subChannelId;
    private String channelId;
    private FPLocalPrivacyTerms terms;

    public FPPrivacyConfig() {
    }

    public FPPrivacyConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /**
     * The argument order is channelId, then subChannelId, then packageId, which differs from the
     * order the fields are declared in, so callers must match this signature rather than the field
     * list.
     */
    public FPPrivacyConfig(String appId, String serverUrl, String channelId, String subChannelId, String packageId) {
        this(appId, serverUrl);
        this.channelId = channelId;
        this.subChannelId = subChannelId;
        this.packageId = packageId;
    }

    public String getDefVersion() {
        return defVersion;
    }

    public void setDefVersion(String defVersion) {
        this.defVersion = defVersion;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public FPLocalPrivacyTerms getTerms() {
        return terms;
    }

    public void setTerms(FPLocalPrivacyTerms terms) {
        this.terms = terms;
    }
}
