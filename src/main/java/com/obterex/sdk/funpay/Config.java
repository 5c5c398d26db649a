/*
 * Holds the settings the payment module reads: the product list and pay page base URLs, a game
 * project id, and the AES key and IV used to encrypt the player id. Every setter except
 * setNeedPortrait returns the same instance, so calls can be chained.
 */
package com.obterex.sdk.funpay;

public class Config {
    /**
     * Sent as the source field of product-list requests; the pay URL writes the same text
     * directly.
     */
    public static final String SOURCE = "app";
    private String payUrl;
    private String productUrl;
    private String gameProject;
    private String apiIV;
    private String apiKey;

    public String getPayUrl() {
        return payUrl;
    }

    public Config setPayUrl(String payUrl) {
        this.payUrl = payUrl;
        return this;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public Config setProductUrl(String productUrl) {
        this.productUrl = productUrl;
        return this;
    }

    public String getGameProject() {
        return gameProject;
    }

    public Config setGameProject(String gameProject) {
        this.gameProject = gameProject;
        return this;
    }

    public String getApiIV() {
        return apiIV;
    }

    public Config setApiIV(String apiIV) {
        this.apiIV = apiIV;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Config setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * true 打开页面上下屏
     * false 不需要上下屏
     */
    public boolean isNeedPortrait() {
        return needPortrait;
    }

    public void setNeedPortrait(boolean needPortrait) {
        this.needPortrait = needPortrait;
    }

    /**
     * Defaults to false, so the pay page keeps the activity's current orientation unless this is
     * turned on.
     */
    private boolean needPortrait = false;

    @Override
    public String toString() {
        // Key and IV are masked, so logging the config, as init does, never prints them.
        return "Config{" + "payUrl='" + payUrl + '\'' + ", productUrl='" + productUrl + '\'' + ", gameProject='" + gameProject + '\'' + ", apiIV='***'" + ", apiKey='***'" + ", needPortrait=" + needPortrait + '}';
    }
}
