package com.obterex.sdk.push;

/**
 * A local notification: shown delaySeconds from now, and every intervalSeconds when repeat.
 */
public class FPNotification {
    public int id;
    public String title;
    public String subTitle;
    public String message;
    /** JSON object text, handed back to the game as custom_data. */
    public String data;
    public String soundName;
    public int delaySeconds;
    public boolean repeat;
    public int intervalSeconds;
    public String imageUrl;
}
