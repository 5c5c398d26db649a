/*
 * Holds the notice module's configuration in a lazily created singleton and uses it to decide
 * whether a notice of a given type should show, then displays it in an H5 view. Callers first run
 * initWithBaseUrl, because getUrl and FPNoticeApi read the URLs, ids and context it stores. The
 * check methods ask the server for the notice state and keep the returned announce_md5 per type,
 * where "1" is login and any other string is game. open later writes that digest to preferences,
 * so canOpenNoticeWithType compares the newest server digest with the last one shown. Preloading
 * keeps a ready view in h5View, and open reuses it instead of creating a new one.
 */
package com.obterex.fpsdk.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsdk.notice.api.FPNoticeApi;
import com.obterex.fpsdk.notice.interfaces.LoadCallback;
import com.obterex.fpsdk.notice.view.FPH5View;
import com.obterex.fpsdk.notice.view.FPLoadingView;
import com.obterex.sdk.h5.FunH5SDK;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class FPNoticeSDK {
    private static final String TAG = "FPNoticeSDK";

    public static final String VERSION = "1.0.0";
    /**
     * Preference keys holding the announce_md5 of the last shown login and game notice; open
     * writes them and canOpenNoticeWithType reads them.
     */
    private static final String ANNOUNCE_MD5_LOGIN = "announce_md5_login";
    private static final String ANNOUNCE_MD5_GAME = "announce_md5_game";

    static {
        FunLog.logVersion("fp.fp-notice", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    }
    /**
     * Created by the first getInstance call and then returned by every later call.
     */
    private static FPNoticeSDK instance;

    public Context mContext;
    /**
     * Preloaded view set by the preLoad methods; open shows it when it is non-null and clears it
     * when that view reports closing.
     */
    public FPH5View h5View;
    public String apiUrl;
    public String noticeUrl;
    public String appId;
    public String channel;
    public String subChannel;
    public String packageId;
    public Map<String, Object> parameter;
    public String finalUrl;

    /**
     * Latest server digest per notice type. Both start empty and only the two check methods set
     * them, so an open before any check stores an empty digest.
     */
    public String announceMd5Login = "";
    public String announceMd5Game = "";

    public static FPNoticeSDK getInstance() {
        if (instance == null) {
            instance = new FPNoticeSDK();
        }
        return instance;
    }

    /**
     * Must run before the other methods: getUrl reads mContext for resources and the version name,
     * and the API request reads apiUrl, appId, channel, subChannel and packageId.
     */
    public void initWithBaseUrl(Context context, String baseUrl, String noticeBaseUrl, String appId, String channel, String subChannel, String packageId, Map<String, Object> parameter) {
        mContext = context;
        apiUrl = baseUrl;
        noticeUrl = noticeBaseUrl;
        this.appId = appId;
        this.channel = channel;
        this.subChannel = subChannel;
        this.packageId = packageId;
        this.parameter = parameter;

        FunLog.d(TAG, "start init  version:" + VERSION);
        FunH5SDK.getInstance().init(context);
    }

    public void noticeIsShowWithType(String type, String lang, OnIsShowCallback callback) {
        noticeIsShowWithType(type, lang, "", "", "", callback);
    }

    public void noticeIsShowWithType(String type, String lang, String accountId, String serverId, String role_id, OnIsShowCallback callback) {
        noticeIsShowWithType(type, lang, accountId, serverId, role_id, "", callback);
    }

    /**
     * Reports the server's own open flag. Code 0 with a data object yields data.open and also
     * stores that object's announce_md5 for the type. Any other code, including the -1000 that
     * FPNoticeApi builds on HTTP failure, or a missing data object yields false.
     */
    public void noticeIsShowWithType(String type, String lang, String accountId, String serverId, String role_id, String role_level, OnIsShowCallback callback) {
        FPNoticeApi fpNoticeApi = new FPNoticeApi();
        fpNoticeApi.isShowWithType(type, accountId, serverId, role_id, lang, role_level, new LoadCallback<JSONObject>() {
            @Override
            public void onCallback(JSONObject data) {
                int code = data.optInt("code", -1);
                if (code == 0) {
                    JSONObject jsonObject = data.optJSONObject("data");
                    if (jsonObject != null) {
                        boolean open = jsonObject.optBoolean("open");
                        String md5 = jsonObject.optString("announce_md5");
                        // Only "1" updates the login digest; every other type string updates the
                        // game digest.
                        if (type.equals("1")) {
                            announceMd5Login = md5;
                        } else {
                            announceMd5Game = md5;
                        }
                        if (callback != null) {
                            callback.callback(open);
                        }
                    } else {
                        if (callback != null) {
                            callback.callback(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.callback(false);
                    }
                }
            }
        });
    }

    /**
     * Sends the same request as noticeIsShowWithType but ignores the open flag and answers whether
     * the fresh digest differs from the stored one. Server "b" against stored "a" gives true. A
     * type never opened compares against the "-1" default and gives true.
     */
    public void noticeIsNetData(String type, String lang, String accountId, String serverId, String role_id, String role_level, OnIsShowCallback callback) {
        FPNoticeApi fpNoticeApi = new FPNoticeApi();
        fpNoticeApi.isShowWithType(type, accountId, serverId, role_id, lang, role_level, new LoadCallback<JSONObject>() {
            @Override
            public void onCallback(JSONObject data) {
                int code = data.optInt("code", -1);
                if (code == 0) {
                    JSONObject jsonObject = data.optJSONObject("data");
                    if (jsonObject != null) {
                        String md5 = jsonObject.optString("announce_md5");
                        if (type.equals("1")) {
                            announceMd5Login = md5;
                        } else {
                            announceMd5Game = md5;
                        }
                        if (callback != null) {
                            callback.callback(canOpenNoticeWithType(type));
                        }
                    } else {
                        if (callback != null) {
                            callback.callback(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.callback(false);
                    }
                }
            }
        });
    }

    public void open(String type, String trackKey, FPNoticeCallback callback) {
        open(type, "", "", "", trackKey, callback);
    }

    public void open(String type, String accountId, String serverId, String roleId, String trackKey, FPNoticeCallback callback) {
        open(type, accountId, serverId, roleId, trackKey, false, callback);
    }

    public void open(String type, String accountId, String serverId, String roleId, String trackKey, boolean isCanOpen, FPNoticeCallback callback) {
        open(type, accountId, serverId, roleId, trackKey, isCanOpen, null, callback);
    }

    public void open(String type, String accountId, String serverId, String roleId, String trackKey, boolean isCanOpen, String lang, FPNoticeCallback callback) {
        open(type, accountId, serverId, roleId, trackKey, isCanOpen, lang, "", callback);
    }

    /**
     * With isCanOpen set, a notice whose digest matches the stored one is skipped and onClosed
     * fires at once on the calling thread. Otherwise the view work is posted to the UI thread.
     */
    public void open(String type, String accountId, String serverId, String roleId, String trackKey, boolean isCanOpen, String lang, String roleLevel, FPNoticeCallback callback) {
        if (isCanOpen) {
            if (!canOpenNoticeWithType(type)) {
                if (callback != null) {
                    callback.onClosed();
                }
                return;
            }
        }
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                String url = noticeUrl;
                // An empty notice base URL leaves nothing to load, so the caller is told the
                // notice closed.
                if (url.isEmpty()) {
                    if (callback != null) {
                        callback.onClosed();
                    }
                    return;
                }
                String requestUrl = getUrl(url, type, trackKey, accountId, serverId, roleId, roleLevel, lang);
                if (h5View != null) {
                    // The preloaded view gets a wrapper callback that forwards JavaScript calls.
                    // On close the wrapper drops h5View, so the next open creates a fresh view
                    // instead of reusing a closed one.
                    h5View.setFpNoticeCmsCallback(new FPNoticeCallback() {
                        @Override
                        public void onJavaScriptCallback(String call, Map<String, String> params) {
                            if (callback != null) {
                                callback.onJavaScriptCallback(call, params);
                            }
                        }

                        @Override
                        public void onClosed() {
                            h5View = null;
                            if (callback != null) {
                                callback.onClosed();
                            }
                        }
                    });
                    // A repeated open while the preloaded view is on screen only logs and does not
                    // add the view again.
                    if (!h5View.isShown()) {
                        FunViewManager.showView(h5View);
                    } else {
                        FunLog.d(TAG, "fp-notice is showing");
                    }
                } else {
                    // Without a preload, a new view gets the caller's callback directly and a
                    // loading indicator is shown with it; the "fp-notice" group is what close
                    // removes.
                    FunViewManager.showView(FPH5View.create(mContext, requestUrl, callback)
                            .setGroupAndViewId("fp-notice", "notice-h5")
                            .setCancelable(true));
                    FPLoadingView.showView();
                }
                // Storing the current digest marks this notice version as seen. A later
                // canOpenNoticeWithType for the same type then returns false until the server
                // sends a different announce_md5. The write happens as soon as the view is shown,
                // not when the user closes it.
                if (type.equals("1")) {
                    FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, announceMd5Login);
                } else {
                    FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, announceMd5Game);
                }
            }
        });
    }

    /**
     * Compares the in-memory digest from the latest check with the stored one, which defaults to
     * "-1". Before any check the in-memory value is "", which differs from "-1" and yields true.
     */
    private boolean canOpenNoticeWithType(String type) {
        String loginMd5 = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, "-1");
        String gameMd5 = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, "-1");
        if (type.equals("1")) {
            return !announceMd5Login.equals(loginMd5);
        } else {
            return !announceMd5Game.equals(gameMd5);
        }
    }

    /**
     * Removes every view registered in the "fp-notice" group, which covers both created and
     * preloaded notice views.
     */
    public void close() {
        FunViewManager.closeAllView("fp-notice");
    }

    /**
     * Builds the view ahead of time with empty account, server, role and level and the device
     * language, then keeps it in h5View unshown; the next open displays this instance.
     */
    public void preLoadNoticeNoLogin(String type, String trackKey) {
        String url = getUrl(noticeUrl, type, trackKey, "", "", "", "", "");
        h5View = FPH5View.createPreLoad(mContext, url)
                .setGroupAndViewId("fp-notice", "notice-h5")
                .setCancelable(true);
    }

    /**
     * Same as preLoadNoticeNoLogin, but the page URL carries the player's account, server, role
     * and level.
     */
    public void preLoadNoticeLogin(String type, String trackKey, String accountId, String serverId, String roleId, String roleLevel) {
        String url = getUrl(noticeUrl, type, trackKey, accountId, serverId, roleId, roleLevel, "");
        h5View = FPH5View.createPreLoad(mContext, url)
                .setGroupAndViewId("fp-notice", "notice-h5")
                .setCancelable(true);
    }

    /**
     * Appends the query parameters to the base URL in a fixed order. An empty or null lang falls
     * back to the device locale language, and topSafe and bottomSafe are always 0. On a 1080x2340
     * px display with type "1", the URL ends "&type=1&screen_width=1080&screen_height=2340".
     */
    private String getUrl(String url, String type, String trackKey, String accountId, String serverId, String roleId, String roleLevel, String lang) {
        String requestUrl = url + "?" + "game_project=" + appId;
        requestUrl = requestUrl + "&" + "os=" + "android";
        requestUrl = requestUrl + "&" + "channel=" + channel;
        requestUrl = requestUrl + "&" + "sub_channel=" + subChannel;
        requestUrl = requestUrl + "&" + "package_id=" + packageId;
        requestUrl = requestUrl + "&" + "country=" + Locale.getDefault().getCountry();
        String lan = lang;
        if (TextUtils.isEmpty(lan)) {
            lan = FunLanguageUtils.getLocaleLang();
        }
        requestUrl = requestUrl + "&" + "lang=" + lan;
        requestUrl = requestUrl + "&" + "topSafe=" + "0";
        requestUrl = requestUrl + "&" + "bottomSafe=" + "0";
        requestUrl = requestUrl + "&" + "track_key=" + trackKey;
        requestUrl = requestUrl + "&" + "account_id=" + accountId;
        requestUrl = requestUrl + "&" + "server_id=" + serverId;
        requestUrl = requestUrl + "&" + "role_id=" + roleId;
        requestUrl = requestUrl + "&" + "role_level=" + roleLevel;
        requestUrl = requestUrl + "&" + "version=" +  AppUtils.getVersionName(mContext);
        requestUrl = requestUrl + "&" + "type=" + type;

        // 获取屏幕宽度和高度
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Screen size in pixels from the context's display metrics, appended as the last two
        // parameters.
        int screenWidth = displayMetrics.widthPixels;   // px
        int screenHeight = displayMetrics.heightPixels; // px

        requestUrl = requestUrl + "&" + "screen_width=" + screenWidth;
        requestUrl = requestUrl + "&" + "screen_height=" + screenHeight;

        return requestUrl;
    }
}
