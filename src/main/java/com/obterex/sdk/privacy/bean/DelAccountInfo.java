package com.obterex.sdk.privacy.bean;

/**
 * The account whose deletion the delete-account page asks for.
 */
public class DelAccountInfo {
    public String sessionKey;
    public String serverId;
}
