/*
 * Drives a notice SDK for two notice channels: "1", queried without player identity, and "2",
 * queried with account, server and role ids from FPXData. attachBaseContext reads the preLoad flag
 * and creates the config, which init then fills with the "notice" domain URL before initialising
 * the SDK, optionally preloading channel 1, querying channel 1 on the UI thread and subscribing to
 * platform events. Each query caches its answer in a -1/0/1 field, and open either uses that
 * cached answer or queries first, then a process method decides whether to show a view. Results
 * reach the caller asynchronously through BaseWrapperManager.wrapperCallback under "notice".
 */
package com.obterex.sdk.fpx.notice;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsdk.notice.FPNoticeCallback;
import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

public final class ObterexNotice extends NoticeTemplate {
  private static final ObterexNotice sInstance;

  static {
    FunLog.logVersion("fpx.notice.obterex", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    sInstance = new ObterexNotice();
  }

  /**
   * Created in attachBaseContext and written by init, so attachBaseContext must run before init or
   * init throws NullPointerException at the URL assignment.
   */
  private Config noticeConfig;
  /**
   * True only when the init config holds extr.preLoad equal to 1; it makes init preload channel 1
   * and each enter-game event preload channel 2.
   */
  private boolean preLoad = false;
  /**
   * Set true only after init found a non-empty notice URL; while false, preLoadNotice and
   * isNewData just log and return, and open also reports failure.
   */
  private boolean isInit = false;

  /**
   * 判断所有尝试拉取的公告类型是否有公告 未尝试为 -1 0没有 1有*
   */
  private int isHashNoticeWithNoLogin = -1;
  /**
   * Same -1/0/1 states for channel "2", written by the platform_enter_game query or by open when
   * still -1.
   */
  private int isHashNoticeWithEnterGame = -1;

  public static ObterexNotice getInstance() {
    return sInstance;
  }

  @Override
  public String getName() {
    return "obterex notice";
  }

  @Override
  public String getVersion() {
    return "1.0.1";
  }

  /**
   * Only extr.preLoad is read; a missing extr object, a missing key (optInt gives 0) or unparsable
   * JSON leaves preLoad false. Example: {"extr":{"preLoad":1}} gives true, while preLoad 2 gives
   * false. The config object is created before parsing, so it exists even when parsing fails.
   */
  @Override
  public void attachBaseContext(Context context, String initConfigData) {
    FunLog.v("---------- ObterexNotice | attachBaseContext ----------");
    noticeConfig = new Config();
    try {
      JSONObject configJson = new JSONObject(initConfigData);
      JSONObject extraJson = configJson.optJSONObject("extr");
      if (extraJson != null) {
        int preLoadInt = extraJson.optInt("preLoad");
        preLoad = preLoadInt == 1;
        FunLog.d("---------- ObterexNotice | attachBaseContext | preLoad: " + preLoad);
      }
    } catch (Exception e) {
      FunLog.w("---------- ObterexNotice | attachBaseContext | parse config error: " + e.getMessage());
    }
  }

  /**
   * An empty notice URL returns early, leaving isInit false and skipping SDK setup, preloading,
   * the channel-1 query and event registration.
   */
  @Override
  public void init() {
    super.init();
    FunLog.v("---------- ObterexNotice | init ----------");
    noticeConfig.noticeUrl = ConfigTools.INSTANCE.getHttpDomainUrl("notice");

    if (noticeConfig == null || TextUtils.isEmpty(noticeConfig.noticeUrl)) {
      FunLog.e("ObterexNotice | noticeUrl is empty");
      isInit = false;
      return;
    }
    isInit = true;
    // The same notice URL fills both base-URL arguments, followed by the app, channel, sub-channel
    // and package ids read from FPX config and an empty extra map.
    FPNoticeSDK.getInstance().initWithBaseUrl(FunSdk.getActivity(),
        noticeConfig.noticeUrl, noticeConfig.noticeUrl,
        ConfigTools.INSTANCE.getFpxConfigByKey("app_id").toString(),
        ConfigTools.INSTANCE.getFpxConfigByKey("channel_id").toString(),
        ConfigTools.INSTANCE.getFpxConfigByKey("sub_channel_id").toString(),
        ConfigTools.INSTANCE.getFpxConfigByKey("package_id").toString(),
        new HashMap<>());


    // Runs after isInit is set, so preLoadNotice does not stop at its own init check.
    if (preLoad) {
      preLoadNotice();
    }

    // The channel-1 query runs on the UI thread; its answer is cached as 1 or 0 so a later open of
    // channel 1 can skip querying.
    ThreadUtil.runOnUI(()->{
      FunLog.d("ObterexNotice has notice: type:1 result Handler noticeIsShowWithType");
      FPNoticeSDK.getInstance().noticeIsShowWithType("1",
              FunLanguageUtils.getLocaleLang(), (isIsShow) -> {
                FunLog.d("ObterexNotice has notice: type:1 result:" + isIsShow);
                if (isIsShow) {
                  isHashNoticeWithNoLogin = 1;
                } else {
                  isHashNoticeWithNoLogin = 0;
                }
      });
    });

    // On platform_enter_game, channel 2 is queried with the current account, server and role ids,
    // refreshing the cached flag each time the event arrives; with preLoad set it also preloads
    // channel 2, adding the role level. On platform_logout the SDK's h5View is set to null.
    FPXEventHandler.register((event) -> {
      if (event.tag().equals("platform_enter_game")) {
        FPNoticeSDK.getInstance().noticeIsShowWithType("2",
                FunLanguageUtils.getLocaleLang(), FPXData.getInstance().getUserData().accountId,
                FPXData.getInstance().getGameData().serverId, FPXData.getInstance().getGameData().roleId, (isIsShow) -> {
          FunLog.d("ObterexNotice has notice: type:2 result:" + isIsShow);
          if (isIsShow) {
            isHashNoticeWithEnterGame = 1;
          } else {
            isHashNoticeWithEnterGame = 0;
          }
        });
        if (preLoad) {
          FPNoticeSDK.getInstance().preLoadNoticeLogin("2",
                  getTracKey(), FPXData.getInstance().getUserData().accountId,
                  FPXData.getInstance().getGameData().serverId, FPXData.getInstance().getGameData().roleId, FPXData.getInstance().getGameData().roleLevel);
        }
      }
      if (event.tag().equals("platform_logout")) {
         FPNoticeSDK.getInstance().h5View=null;
      }
    });
  }


  @Override
  public void preLoadNotice() {
    if (!isInit) {
      FunLog.e("ObterexNotice.preLoadNotice | noticeUrl is empty");
      return;
    }
    FPNoticeSDK.getInstance().preLoadNoticeNoLogin("1",getTracKey());
  }

  @Override
  public void open(Map<String, Object> opts) {
    if (!isInit) {
      FunLog.e("ObterexNotice.open | noticeUrl is empty");
      // Code 0 with an empty JSON object gives the caller a result even though nothing opens.
      BaseWrapperManager.getInstance().wrapperCallback("notice", "open", 0, "noticeUrl is empty", new JSONObject());
      return;
    }
    if (opts.containsKey("channel_id") && opts.get("channel_id") != null) {
      String channelId = Objects.requireNonNull(opts.get("channel_id")).toString();
      String forceShowStr = "";
      if (opts.containsKey("is_force_open") &&  opts.get("is_force_open") != null) {
        forceShowStr = Objects.requireNonNull(opts.get("is_force_open")).toString();
      }
      // Effectively final copy so the asynchronous lambdas below can capture it.
      final String forceShowStrA = forceShowStr;
      switch (channelId) {
         case "1":
          // A flag still at -1 means no answer is cached yet, so query now and continue inside the
          // callback; otherwise go straight to the decision with the cached value.
          if (isHashNoticeWithNoLogin==-1) {
            FPNoticeSDK.getInstance().noticeIsShowWithType(channelId,
                    FunLanguageUtils.getLocaleLang(),
                    (isshow) -> {
                      FunLog.d("ObterexNotice has notice: type:1 result:" + isshow);
                      if (isshow) {
                        isHashNoticeWithNoLogin = 1;
                      } else {
                        isHashNoticeWithNoLogin = 0;
                      }
                      processOpenNoticeWithNoLogin(forceShowStrA, channelId);
                    });
            break;
          }
          processOpenNoticeWithNoLogin(forceShowStr, channelId);
          break;
        case "2":
          // Same pattern for channel 2, but the query carries account, server and role ids from
          // FPXData.
          if (isHashNoticeWithEnterGame==-1) {
            FPNoticeSDK.getInstance().noticeIsShowWithType(channelId, FunLanguageUtils.getLocaleLang(),
                    FPXData.getInstance().getUserData().accountId,
                    FPXData.getInstance().getGameData().serverId, FPXData.getInstance().getGameData().roleId,
                    (isIsShow) -> {
                      FunLog.d("ObterexNotice has notice: type:2 result:"+isIsShow);
                      if (isIsShow) {
                        isHashNoticeWithEnterGame =1;
                      }else {
                        isHashNoticeWithEnterGame =0;
                      }
                      processOpenNoticeWithEnterGame(forceShowStrA, channelId);
                    });
            break;
          }
          processOpenNoticeWithEnterGame(forceShowStr,channelId);
          break;
        default:
          break;
      }
    } else {
      BaseWrapperManager.getInstance().wrapperCallback("notice", "open", 0, "channel_id is empty", new JSONObject());
    }

  }

  @Override
  public void isNewData(Map<String, Object> opts) {
    if (!isInit) {
      FunLog.e("ObterexNotice.isNewData | noticeUrl is empty");
      return;
    }
    String typeId = Objects.requireNonNull(opts.get("channel_id")).toString();

    FPNoticeSDK.getInstance().noticeIsNetData(typeId,
            "",
            FPXData.getInstance().getUserData().accountId,
            FPXData.getInstance().getGameData().serverId,
            FPXData.getInstance().getGameData().roleId,
            FPXData.getInstance().getGameData().roleLevel,
            isNew -> {
                JSONObject jObject = new JSONObject();
                FunJson.put(jObject, "isNewData", isNew);
                BaseWrapperManager.getInstance().wrapperCallback(
                    "notice", "isNewData",
                    1, "from Notice", jObject);
        });
  }

  /**
   * Decides from the cached channel-1 flag. Flag 0 with is_force_open "1" opens anyway; flag 0
   * otherwise sends H5ViewDidClose at once. Flag 1 opens, passing true only when is_force_open is
   * "2". Example: flag 1 with is_force_open "1" opens with false.
   */
  private void processOpenNoticeWithNoLogin(String forceShowStr,String channelId) {
    if (isHashNoticeWithNoLogin == 0) {
      if (forceShowStr.equals("1")) {
        FPNoticeSDK.getInstance().open(channelId, getTracKey(), new FPNoticeCallback() {
          @Override
          public void onJavaScriptCallback(String  eventName, Map<String, String> data) {
            // This forced path reports every JavaScript event under the fixed name commonCallBack,
            // while the flag-1 path uses the event's own name.
            JSONObject jObject = new JSONObject(data);
            BaseWrapperManager.getInstance().wrapperCallback("notice", "commonCallBack",
                    1, "from Notice", jObject);
          }
          @Override
          public void onClosed() {
            JSONObject jObject = new JSONObject();
            FunJson.put(jObject, "channel_id", channelId);
            BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose",
                    1, "from Notice", jObject);
          }
        });

      } else {
        // No view is shown, yet H5ViewDidClose is still sent with the channel id, so the caller
        // gets the same completion event as after a real close.
        FunLog.d("ObterexNotice open fail:未配置公告，且非强制打开");
        JSONObject jObject = new JSONObject();
        FunJson.put(jObject, "channel_id", channelId);
        BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose",
                1, "from Notice", jObject);
      }
    } else if (isHashNoticeWithNoLogin == 1) {
      // The three empty strings take the positions that channel 2 fills with account, server and
      // role ids.
      FPNoticeSDK.getInstance().open(channelId,
              "", "", "", getTracKey(),
              forceShowStr.equals("2"), new FPNoticeCallback() {
          @Override
          public void onJavaScriptCallback(String eventName, Map<String, String> data) {
            JSONObject jObject = new JSONObject(data);
            BaseWrapperManager.getInstance().wrapperCallback("notice", eventName,
                    1, "from Notice", jObject);
          }
          @Override
          public void onClosed() {
            JSONObject jObject = new JSONObject();
            FunJson.put(jObject, "channel_id", channelId);
            BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose",
                    1, "from Notice", jObject);
          }
        });
    }
  }

  /**
   * Same decision as the channel-1 method, but both open paths pass account, server and role ids
   * from FPXData and forward JavaScript events under their own names.
   */
  private void processOpenNoticeWithEnterGame(String forceShowStr,String channelId) {
    if (isHashNoticeWithEnterGame == 0) {
      if (forceShowStr.equals("1")) {
        FPNoticeSDK.getInstance().open(
                channelId,
                FPXData.getInstance().getUserData().accountId,
                FPXData.getInstance().getGameData().serverId,
                FPXData.getInstance().getGameData().roleId,
                getTracKey(), new FPNoticeCallback() {

                    @Override
                    public void onJavaScriptCallback(String eventName, Map<String, String> data) {
                        JSONObject jObject = new JSONObject(data);
                        BaseWrapperManager.getInstance().wrapperCallback("notice", eventName,
                                1, "from Notice", jObject);
                    }

                    @Override
                    public void onClosed() {
                        JSONObject jObject = new JSONObject();
                        FunJson.put(jObject, "channel_id", channelId);
                        BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose",
                                1, "from Notice", jObject);
                    }
                });
      } else {
        FunLog.d("ObterexNotice open fail:未配置公告，且非强制打开");
          JSONObject jObject = new JSONObject();
          FunJson.put(jObject, "channel_id", channelId);
          BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose",
                  1, "from Notice", jObject);
      }
    } else if (isHashNoticeWithEnterGame == 1) {
      FPNoticeSDK.getInstance().open(channelId, FPXData.getInstance().getUserData().accountId,
              FPXData.getInstance().getGameData().serverId, FPXData.getInstance().getGameData().roleId,
              getTracKey(), forceShowStr.equals("2"), new FPNoticeCallback() {

                  @Override
                  public void onJavaScriptCallback(String eventName, Map<String, String> data) {
                      JSONObject jObject = new JSONObject(data);
                      BaseWrapperManager.getInstance().wrapperCallback("notice", eventName,
                              1, "from Notice", jObject);
                  }

                  @Override
                  public void onClosed() {
                      JSONObject jObject = new JSONObject();
                      FunJson.put(jObject, "channel_id", channelId);
                      BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose",
                              1, "from Notice", jObject);
                  }
              });
    }
  }

  private String getTracKey() {
      // Appends a random 0 to 9999 to the current epoch milliseconds with no padding. Example:
      // 5000 ms and 42 give "500042", which 50004 ms and 2 also produce, so keys are not
      // guaranteed unique.
      Random random = new Random();
      int ran = random.nextInt(10000);
      return System.currentTimeMillis() + String.valueOf(ran);
  }

  public void close(Map<String, Object> params) {
    // The params are ignored and isInit is not checked; the SDK is asked to close directly, with
    // no callback sent.
    FPNoticeSDK.getInstance().close();
  }

}
