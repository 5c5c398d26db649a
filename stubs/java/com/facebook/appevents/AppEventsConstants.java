package com.facebook.appevents;

/**
 * Stand-in for the Facebook SDK's app event parameter names (see com.facebook.FacebookSdk).
 */
public final class AppEventsConstants {
    public static final String EVENT_PARAM_NUM_ITEMS = "fb_num_items";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";

    private AppEventsConstants() {
    }
}
