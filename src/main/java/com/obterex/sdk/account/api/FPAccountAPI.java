/*
 * Sends requests to the account server and turns its replies into typed results for the SDK's
 * account screens and flows. Each public call starts from a JSON object, fills in the shared
 * device and app fields through setBaseParams, adds its own fields, and hands the object to send
 * or straight to FunHttpHelper. The request goes to the configured server with backup URLs. A
 * handler from one of the obtain*ApiCallback factories reads code, msg and data, or turns a
 * transport failure into a result through handleFailureResponse. Most handlers post the result to
 * the UI thread. Login, sendCode and socialLogin wrap their callback so the result can resend the
 * same request with extra parameters.
 */
package com.obterex.sdk.account.api;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPReplyResult;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.ReplayApiCallback;
import com.obterex.sdk.account.callback.ReplayRunnable;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.FPLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class FPAccountAPI {

  /**
   * Each path is appended to the build's ServerUrl and to each backup URL in buildAccountRequest.
   * Requests that go through send also pass the path to FPHelper.getService_name to name the
   * monitoring event.
   */
  private static final String GET_GAME_LIST              = "/rolesapi/get_fp_game_list";
  private static final String GET_ROLE_LIST              = "/rolesapi/get_fp_game_role_list";
  private static final String PWD_LOGIN                  = "/api/password_login";
  private static final String LOGIN                      = "/api/login";
  private static final String SOCIAL_BIND                = "/api/social_bind";
  private static final String SOCIAL_UNBIND              = "/api/social_unbind";
  private static final String SESSION_LOGIN              = "/api/session_login";
  private static final String CONFIG                     = "/api/get_config";
  private static final String GUEST_LOGIN                = "/api/device_login";
  private static final String SEND_CODE                  = "/api/send_code";
  private static final String SEND_CODE_SESSION           = "/api/send_code_session";
  private static final String GET_USER_LOGIN_TYPE_LIST   = "/api/get_user_login_type_list";
  private static final String VERIFY_CAPTCHA             = "/api/behavior_verify";
  private static final String SOCIAL_CHECK               = "/api/social_check";
  private final static String BIND_ACCOUNT               = "/api/bind";
  private final static String SWITCH_BIND_CHECKED        = "/api/switch_check";
  private final static String SWITCH_BIND                = "/api/switch_bind";
  private final static String GET_QUICK_LOGIN_INFO       = "/api/mobile_quick_login";
  private final static String RESET_LOGIN_BY_SOCIAL      = "/api/reset_login_by_social";
  private final static String GET_LOGIN_INFO             = "/api/get_login_info";
  private final static String SEND_CODE_TO_OTHER_EMAIL   = "/api/send_code_to_parent";
  private final static String RESET_LOGIN_BY_CODE        = "/api/reset_login_by_code";
  private final static String CHECK_CODE_BY_USER_ID      = "/api/code_check";
  private final static String SEND_CODE_BY_USER_ID       = "/api/send_code_fpuid";
  private final static String UID_LOGIN                  = "/api/fpuid_login";
  private final static String SOCIAL_LOGIN               = "/api/social_login";



  /**
   * 获取配置
   */
  public static void getConfig(ApiCallback<FPConfig> callback) {
    JSONObject jb = new JSONObject();
    FunJson.put(jb, "country_code", getCountryCode());
    setBaseParams(jb);
    send(CONFIG, jb, obtainConfigApiCallback(callback));
  }

  /**
   * The reply is parsed into an FPConfig whatever the code is. The callback gets the code and msg,
   * with code -1 when the body has no code. Config is saved only on code 0, but the CSC list fetch
   * always starts.
   */
  private static FunCallback obtainConfigApiCallback(final ApiCallback<FPConfig> callback) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FunLog.i("[FPAccountAPI|obtainConfigApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        JSONObject data = FunJson.optJObject(resultJson, "data");
        final FPConfig cus = new FPConfig().parseFromResponseBodyData(data);
        if (callback != null) {
          // The result is posted to the UI thread before the CSC list is fetched and before
          // saveConfig runs, so the caller may read the config before it is saved.
          ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<>(code, msg).setData(cus)));
        }
        // This runs for every parsed reply, including non-zero codes, using whatever URL the
        // parsed config carries.
        getCscList(cus.mobileCscUrl);

        // 保存配置
        if (code == 0) {
          // Only a successful reply is saved, so a failed config call leaves the last good saved
          // config in place.
          ConfigManager.getInstance().saveConfig(data.toString());
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FunLog.e("[FPAccountAPI|obtainConfigApiCallback] failure, {0}", e.httpInfo(), e);
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(result));
        }
      }
    };
  }

  /**
   * Fetches the country calling-code list with a GET and an 8000 ms timeout, delivered on the UI
   * thread. A non-empty array replaces the in-memory cscList and is saved as raw JSON. An empty
   * array changes nothing.
   */
  public static void getCscList(String url) {
    FunHttpHelper.send(
        new FunRequest.Builder().url(url).toUIThread().get().timeout(8000).build(),
        new FunCallback() {
          @Override public void onResponse(FunResponse response) {
            FunLog.i("[FPAccountAPI|getCscList] body:[{0}]", response.bodyString());

            // The body must be a top-level array of objects with csc and name, e.g.
            // [{"csc":"x","name":"y"}] becomes one CscCountry("x","y").
            JSONArray data = FunJson.toJArray(response.bodyString());

            if (data.length() > 0) {
              List<FPConfig.CscCountry> contacts = new ArrayList<>();
              for (int i = 0; i < data.length(); i++) {
                JSONObject jb = data.optJSONObject(i);
                contacts.add(new FPConfig.CscCountry(jb.optString("csc"), jb.optString("name")));
              }
              //使用新的
              ConfigManager.getInstance().getConfig().cscList = contacts;
              //保持最新的
              ConfigManager.getInstance().saveCscList(data.toString());
            }
          }

          @Override public void onFailure(FunHttpException e) {
            FunLog.e("[FPAccountAPI|getCscList] fail, {0}", e.httpInfo(), e);
            //使用缓存的
            JSONArray data = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
            if (data.length() > 0) {
              List<FPConfig.CscCountry> contacts = new ArrayList<>();
              for (int i = 0; i < data.length(); i++) {
                JSONObject jb = data.optJSONObject(i);
                contacts.add(new FPConfig.CscCountry(jb.optString("csc"), jb.optString("name")));
              }
              ConfigManager.getInstance().getConfig().cscList = contacts;
            }
          }
        }
    );
  }

  /**
   * Starts a send-code request with no extra parameters.
   */
  public static void sendCode(
      ConstantInternal.LoginType loginType,
      String content,
      String csc,
      int codeType,
      ApiCallback<String> callback
  ) {
    sendCode(loginType, content, csc, codeType, new JSONObject(), callback);
  }

  /**
   * fpParams may hold extra fields from a replay, and null is treated as an empty object. Base
   * fields, bind_type, the address fields and code_type are written into it each time. A phone
   * login type sends mobile plus csc, and any other type sends the content as email.
   */
  public static void sendCode(
      final ConstantInternal.LoginType loginType,
      final String content,
      final String csc,
      final int codeType,
      JSONObject fpParams,
      final ApiCallback<String> callback
  ) {
    fpParams = fpParams == null ? new JSONObject() : fpParams;
    setBaseParams(fpParams);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
      FunJson.put(fpParams, "mobile", content);
      FunJson.put(fpParams, "csc", csc);
    }
    else {
      FunJson.put(fpParams, "email", content);
    }
    FunJson.put(fpParams, "code_type", codeType);
    // A final alias is needed so the anonymous replay class can capture the object that was
    // actually sent.
    final JSONObject fp = fpParams;
    send(
        SEND_CODE,
        fp,
        obtainSendCodeApiCallback(new ReplayApiCallback<String>(callback) {
          // Combines the caller's extra parameters with the object just sent into a new object,
          // then calls sendCode again. The shared and type-specific fields are written once more
          // before the new request goes out.
          @Override public void replay(JSONObject parameters) {
            JSONObject p = FunJson.mergeNewJObject(parameters, fp);
            sendCode(loginType, content, csc, codeType, p, callback);
          }
        })
    );
  }

  /**
   * 发送邮件或者短信进行session验证
   */
  public static void sendCodeSession(
      ConstantInternal.LoginType loginType,
      int codeType,
      final String sessionKey,
      ApiCallback<String> callback
  ) {
    // Names the account by session key instead of an address. The callback is not wrapped, so its
    // result carries no replay hook.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "session_key", sessionKey);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    FunJson.put(fpParams, "code_type", codeType);
    send(
        SEND_CODE_SESSION,
        fpParams,
        obtainSendCodeApiCallback(callback)
    );
  }

  /**
   * Shared handler for send-code calls. The data is an empty string, so callers act on code and
   * msg only. When the callback can replay, the result is wrapped in FPReplyResult so the caller
   * can resend with more parameters.
   */
  private static FunCallback obtainSendCodeApiCallback(final ApiCallback<String> callback) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FunLog.i("[FPAccountAPI|obtainSendCodeApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> {
            final FPResult result = new FPResult<>(code, msg).setData("");
            callback.onResult(
                callback instanceof ReplayRunnable
                    ? new FPReplyResult<>(result, (ReplayRunnable) callback)
                    : result);
          });
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FunLog.e("[FPAccountAPI|obtainSendCodeApiCallback] failure, {0}", e.httpInfo(), e);
        // Failures also become FPResult through handleFailureResponse. The replay wrapping below
        // is chosen by whether the callback is a ReplayApiCallback.
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> {
            if (callback instanceof ReplayApiCallback) {
              callback.onResult(new FPReplyResult<>(result, (ReplayRunnable) callback));
            }
            else {
              callback.onResult(result);
            }
          });
        }
      }
    };
  }

  /**
   * 通过uid获取账号的绑定类型列表
   */
  public static void getUserBindTypeList(
      final ConstantInternal.LoginType loginType,
      final long fpUid,
      ApiCallback<FPUser> callback
  ) {
    // Uses the login handler, so the bind-type list arrives inside an FPUser. loginType is used
    // only to fill a missing login type and to pick the displayName.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "fp_uid", fpUid);
    send(
        GET_USER_LOGIN_TYPE_LIST,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * 通过当前用户uid校验验证码
   */
  public static void codeCheckByUserId(
      final ConstantInternal.LoginType loginType,
      final String code,
      ApiCallback<FPUser> callback
  ) {
    // Reads fp_uid from the user currently held by AccountManager, so a current user must be
    // present before this is called.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "fp_uid", AccountManager.getInstance().getFpUser().fpUid);
    FunJson.put(fpParams, "code", code);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    send(
        CHECK_CODE_BY_USER_ID,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * social授权验证
   */
  public static void socialCheck(
      final ConstantInternal.LoginType loginType,
      SocialInfo socialInfo,
      ApiCallback<FPUser> callback
  ) {
    // Same identity source as codeCheckByUserId. The social fields come from addSocialInfo, which
    // adds nothing when socialInfo is null.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "fp_uid", AccountManager.getInstance().getFpUser().fpUid);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    addSocialInfo(fpParams, socialInfo);
    send(
        SOCIAL_CHECK,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * 通过当前用户uid发送验证码
   */
  public static void sendCodeByFPUid(
      final ConstantInternal.LoginType loginType,
      ApiCallback<FPUser> callback
  ) {
    // code_type is fixed to 1 here. The reply goes through the login handler and arrives as an
    // FPUser.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "fp_uid", AccountManager.getInstance().getFpUser().fpUid);
    FunJson.put(fpParams, "code_type", 1);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    send(
        SEND_CODE_BY_USER_ID,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * Starts a code login with no extra parameters.
   */
  public static void login(
      ConstantInternal.LoginType loginType,
      String content,
      String csc,
      String code,
      ApiCallback<FPUser> callback
  ) {
    login(loginType, content, csc, code, new JSONObject(), callback);
  }

  /**
   * Same parameter shape as sendCode plus the verification code. The replay hook calls login again
   * with the merged parameters, so the code and address go out with it.
   */
  public static void login(
      final ConstantInternal.LoginType loginType,
      final String content,
      final String csc,
      final String code,
      JSONObject fpParams,
      final ApiCallback<FPUser> callback
  ) {
    fpParams = fpParams == null ? new JSONObject() : fpParams;
    setBaseParams(fpParams);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
      FunJson.put(fpParams, "mobile", content);
      FunJson.put(fpParams, "csc", csc);
    }
    else {
      FunJson.put(fpParams, "email", content);
    }
    FunJson.put(fpParams, "code", code);
    final JSONObject fp = fpParams;
    send(
        LOGIN,
        fp,
        obtainLoginApiCallback(loginType, new ReplayApiCallback<FPUser>(callback) {
          @Override public void replay(JSONObject parameters) {
            JSONObject p = FunJson.mergeNewJObject(parameters, fp);
            login(loginType, content, csc, code, p, callback);
          }
        })
    );
  }

  /**
   * bind_type and the handler's login type are always the phone type. The token and carrier are
   * passed through unchanged, and no loading view is shown.
   */
  public static void quickLogin(
      ApiCallback<FPUser> callback,
      String quickLoginToken,
      int carrier
  ) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "mobile_quick_login_token", quickLoginToken);
    FunJson.put(fpParams, "carrier", carrier);
    FunJson.put(fpParams, "bind_type", ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE.getCode());
    send(
        GET_QUICK_LOGIN_INFO,
        fpParams,
        obtainLoginApiCallback(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, callback)
    );
  }

  public static void loginPwd(
      String username,
      String pwd,
      ApiCallback<FPUser> callback
  ) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "username", username);
    FunJson.put(fpParams, "password", pwd);
  }

  /**
   * Unlike the calls that read the current user, the account uid comes from the caller, so this
   * works before a user is stored.
   */
  public static void fpUIDLogin(
      final ConstantInternal.LoginType loginType,
      final long fpUid,
      final String code,
      ApiCallback<FPUser> callback
  ) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "code", code);
    FunJson.put(fpParams, "fp_uid", fpUid);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    send(
        UID_LOGIN,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * Defaults to showing the loading view.
   */
  public static void sessionLogin(
      final ConstantInternal.LoginType loginType,
      final String sessionKey,
      ApiCallback<FPUser> callback
  ) {
    sessionLogin(true, loginType, sessionKey, callback);
  }

  public static void sessionLogin(
      boolean showDialog,
      final ConstantInternal.LoginType loginType,
      final String sessionKey,
      ApiCallback<FPUser> callback
  ) {
    // The login handler dismisses the view on both response and failure, so each show here is
    // matched by one dismiss.
    if (showDialog) {
      FPLoadingView.showView();
    }
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "session_key", sessionKey);
    send(
        SESSION_LOGIN,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * Shared handler for every call that returns an FPUser. It dismisses the loading view first on
   * both paths, including for calls that never showed it. The user is parsed even for non-zero
   * codes, so callers must check code before trusting the data.
   */
  private static FunCallback obtainLoginApiCallback(
      final ConstantInternal.LoginType loginType,
      final ApiCallback<FPUser> callback
  ) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FPLoadingView.dismissView();
        FunLog.i("[FPAccountAPI|obtainLoginApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        JSONObject data = FunJson.optJObject(resultJson, "data");
        final FPUser fpUser = new FPUser().parseFromResponseBodyData(data);
        // A login type sent by the server takes precedence, and the requested type only fills the
        // gap.
        if (fpUser.loginType == null) {
          fpUser.loginType = loginType;
        }
        // The loop does not stop at a match, so the last entry with the requested type wins. With
        // entries [phone A, email B, phone C] and a phone login, displayName becomes C.
        if (fpUser.bindInfo != null && !fpUser.bindInfo.isEmpty()) {
          for (int i = 0; i < fpUser.bindInfo.size(); i++) {
            if (fpUser.bindInfo.get(i).bindType == loginType) {
              fpUser.displayName = fpUser.bindInfo.get(i).displayName;
            }
          }
        }
        if (callback != null) {
          ThreadUtil.runOnUI(() -> {
            final FPResult result = new FPResult<>(code, msg).setData(fpUser);
            callback.onResult(
                callback instanceof ReplayRunnable
                    ? new FPReplyResult<>(result, (ReplayRunnable) callback)
                    : result);
          });
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FPLoadingView.dismissView();
        FunLog.e("[FPAccountAPI|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          // The failure is reported to analytics before the UI post, with an empty first argument,
          // the login type's title and the result text. It is skipped when there is no callback.
          BIUtils.loginUserCenter("", loginType.title, false, result.toString());
          ThreadUtil.runOnUI(() -> {
            if (callback instanceof ReplayRunnable) {
              callback.onResult(new FPReplyResult<>(result, (ReplayRunnable) callback));
            }
            else {
              callback.onResult(result);
            }
          });
        }
      }
    };
  }

  /**
   * Lists the games for the session. The reply is parsed by obtainGamesApiCallback.
   */
  public static void getGames(final String sessionKey, ApiCallback<List<FPGame>> callback) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "session_key", sessionKey);
    send(
        GET_GAME_LIST,
        fpParams,
        obtainGamesApiCallback(callback)
    );
  }

  /**
   * The game list is parsed only on code 0, so for any other code the result's data is null.
   */
  private static FunCallback obtainGamesApiCallback(final ApiCallback<List<FPGame>> callback) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FunLog.i("[FPAccountAPI|obtainGamesApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        List<FPGame> games = null;
        if (code == 0) {
          JSONObject data = FunJson.optJObject(resultJson, "data");
          JSONArray ag = data.optJSONArray("games");
          games = FPGame.parseJsonArray(ag);
        }
        if (callback != null) {
          final List<FPGame> game = games;
          ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<>(code, msg).setData(game)));
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FunLog.e("[FPAccountAPI|obtainGamesApiCallback] failure, {0}", e.httpInfo(), e);
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(result));
        }
      }
    };
  }

  /**
   * appId is sent as search_app_id to choose whose roles to list. The app_id field still holds the
   * build's own AppId from setBaseParams.
   */
  public static void getRoles(
      String appId,
      final String sessionKey,
      ApiCallback<List<FPGameRole>> callback
  ) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "session_key", sessionKey);
    FunJson.put(fpParams, "search_app_id", appId);
    send(
        GET_ROLE_LIST,
        fpParams,
        obtainRolesApiCallback(callback)
    );
  }

  private static FunCallback obtainRolesApiCallback(
      final ApiCallback<List<FPGameRole>> callback
  ) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FunLog.i("[FPAccountAPI|obtainRolesApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        // Same rule as the games handler: roles stay null unless the code is 0.
        List<FPGameRole> roles = null;
        if (code == 0) {
          JSONObject data = FunJson.optJObject(resultJson, "data");
          JSONArray ag = data.optJSONArray("roles");
          roles = FPGameRole.parseJsonArray(ag);
        }

        if (callback != null) {
          final List<FPGameRole> role = roles;
          ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<>(code, msg).setData(role)));
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FunLog.e("[FPAccountAPI|obtainRolesApiCallback] failure, {0}", e.httpInfo(), e);
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(result));
        }
      }
    };
  }

  /**
   * Every request builds its shared fields here. Values are read from ConfigManager's build info
   * on each call, so a change to lang or package id affects the next request.
   */
  private static void setBaseParams(JSONObject fpParams) {
    setBaseParams(ConfigManager.getInstance().getBuildInfo().AppId, fpParams);
  }

  private static void setBaseParams(String appId, JSONObject fpParams) {
    FunJson.put(fpParams, "app_id", appId);
    FunJson.put(fpParams, "device_id", DeviceUtils.getAndroidId());
    FunJson.put(fpParams, "from", "sdk");
    FunJson.put(fpParams, "os", "android");
    // Needs FunSdk's current activity for the package name, and getCountryCode below needs it too.
    FunJson.put(fpParams, "bundle_id", DeviceUtils.getPackageName(FunSdk.getActivity()));
    FunJson.put(fpParams, "lang", ConfigManager.getInstance().getBuildInfo().lang);
    FunJson.put(fpParams, "device_uuid", DeviceUtils.getPlayerUUID());
    FunJson.put(fpParams, "fp_device_id", ConfigManager.getInstance().getBuildInfo().fpDeviceId);
    FunJson.put(fpParams, "device_info", FunDevice.obtainApiDeviceInfo());
    FunJson.put(fpParams, "package_id", ConfigManager.getInstance().getBuildInfo().packageId);
    FunJson.put(fpParams, "sdk_version", "25.10.0");
    FunJson.put(fpParams, "country_code", FPAccountAPI.getCountryCode());
    FunJson.put(fpParams, "minor_verification", ConfigManager.getInstance().getBuildInfo().getGlobalMinors());
  }

  /**
   * The captcha rid is nested under verify_data rather than placed at the top level, and the
   * channel is fixed to "sm".
   */
  public static void verifySmCaptcha(String rid, ApiCallback<String> callback) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    JSONObject verifyData = new JSONObject();
    FunJson.put(verifyData, "rid", rid);
    FunJson.put(fpParams, "verify_data", verifyData);
    FunJson.put(fpParams, "captcha_channel", "sm");

    send(
        VERIFY_CAPTCHA,
        fpParams,
        obtainVerifyCaptchaApiCallback(callback)
    );
  }

  /**
   * Returns only code and msg with no data. switchBindChecked reuses it because it also needs only
   * the outcome.
   */
  private static FunCallback obtainVerifyCaptchaApiCallback(final ApiCallback<String> callback) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FunLog.i("[FPAccountAPI|obtainVerifyCaptchaApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<>(code, msg)));
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FunLog.e("[FPAccountAPI|obtainVerifyCaptchaApiCallback] failure, {0}", e.httpInfo(), e);
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(result));
        }
      }
    };
  }

  /**
   * 绑定账号（邮箱或手机号）
   */
  public static void bind(
      String sessionKey,
      final ConstantInternal.LoginType loginType,
      final String content,
      final String csc,
      final String code,
      ApiCallback<FPUser> callback
  ) {
    // Unlike login, the session key comes from the caller, and the reply updates the user through
    // the login handler.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "session_key", sessionKey);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
      FunJson.put(fpParams, "mobile", content);
      FunJson.put(fpParams, "csc", csc);
    }
    else {
      FunJson.put(fpParams, "email", content);
    }
    FunJson.put(fpParams, "code", code);
    send(
        BIND_ACCOUNT,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * 切换绑定前的校验
   */
  public static void switchBindChecked(
      String sessionKey,
      final ConstantInternal.LoginType loginType,
      final String code,
      ApiCallback<String> callback
  ) {
    // A code check before switchBind. The result carries only code and msg.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "session_key", sessionKey);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    FunJson.put(fpParams, "code", code);
    send(
        SWITCH_BIND_CHECKED,
        fpParams,
        obtainVerifyCaptchaApiCallback(callback)
    );
  }

  /**
   * 切换绑定（邮箱或手机号）
   */
  public static void switchBind(
      String sessionKey,
      final ConstantInternal.LoginType loginType,
      final String content,
      final String csc,
      final String code,
      ApiCallback<FPUser> callback
  ) {
    // Same fields as bind, sent to the switch endpoint, with the reply parsed as an FPUser.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "session_key", sessionKey);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
      FunJson.put(fpParams, "mobile", content);
      FunJson.put(fpParams, "csc", csc);
    }
    else {
      FunJson.put(fpParams, "email", content);
    }
    FunJson.put(fpParams, "code", code);
    send(
        SWITCH_BIND,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  public static void socialBind(
      final ConstantInternal.LoginType loginType,
      SocialInfo socialInfo,
      ApiCallback<FPUser> callback
  ) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    // Shown after the base fields are built and dismissed by the login handler.
    FPLoadingView.showView();
    // session_key is sent only when the current user has one, so binding without a session sends
    // the request without it. getFpUser must not return null here.
    if (AccountManager.getInstance().getFpUser().sessionKey != null)
      FunJson.put(fpParams, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    addSocialInfo(fpParams, socialInfo);
    send(
        SOCIAL_BIND,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  public static void socialUnBind(
      final ConstantInternal.LoginType loginType,
      SocialInfo socialInfo,
      ApiCallback<FPUser> callback
  ) {
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    // Here session_key is written even when it is null, unlike socialBind.
    FunJson.put(fpParams, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    addSocialInfo(fpParams, socialInfo);
    send(
        SOCIAL_UNBIND,
        fpParams,
        obtainLoginApiCallback(loginType, callback)
    );
  }

  /**
   * Starts a social login with no extra parameters.
   */
  public static void socialLogin(
      final ConstantInternal.LoginType loginType,
      SocialInfo socialInfo,
      ApiCallback<FPUser> callback
  ) {
    socialLogin(loginType, socialInfo, new JSONObject(), callback);
  }

  public static void socialLogin(
      final ConstantInternal.LoginType loginType,
      final SocialInfo socialInfo,
      JSONObject fpParams,
      final ApiCallback<FPUser> callback
  ) {
    // Shown on every call, replays included. Each show is paired with the login handler's dismiss.
    FPLoadingView.showView();
    fpParams = fpParams == null ? new JSONObject() : fpParams;
    setBaseParams(fpParams);
    FunJson.put(fpParams, "bind_type", loginType.getCode());
    addSocialInfo(fpParams, socialInfo);
    final FPUser fpUser = AccountManager.getInstance().getFpUser();
    // When the current user is a guest, device_id is written again from getAndroidId after the
    // social fields.
    if (fpUser != null && fpUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
      FunJson.put(fpParams, "device_id", DeviceUtils.getAndroidId());
    }
    final JSONObject fp = fpParams;
    send(
        SOCIAL_LOGIN,
        fp,
        obtainLoginApiCallback(loginType, new ReplayApiCallback<FPUser>(callback) {
          @Override public void replay(JSONObject parameters) {
            // Replays keep the same socialInfo and login type, so the token goes out again with
            // the added fields.
            JSONObject p = FunJson.mergeNewJObject(parameters, fp);
            socialLogin(loginType, socialInfo, p, callback);
          }
        })
    );
  }

  /**
   * 获取登录信息
   */
  public static void getLoginInfo(final long fpUid, ApiCallback<FPLoginInfo> callback) {
    // The loading view is dismissed by obtainLoginInfoApiCallback on both paths.
    FPLoadingView.showView();
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "fp_uid", fpUid);
    send(
        GET_LOGIN_INFO,
        fpParams,
        obtainLoginInfoApiCallback(callback)
    );
  }

  /**
   * 向家长邮箱发送验证码
   */
  public static void sendGlobalMinorsParent(String email, JSONObject fpParams, final ApiCallback<Boolean> callback) {
    // Writes into the caller's fpParams, which must not be null because nothing replaces it here.
    // This call skips send, so no monitoring event is emitted, and the result is a Boolean of code
    // == 0.
    setBaseParams(fpParams);
    FunJson.put(fpParams, "parent_email", email);

    FunHttpHelper.send(
        buildAccountRequest(SEND_CODE_TO_OTHER_EMAIL, fpParams),
        obtainSuccessApiCallback(callback)
    );
  }

  /**
   * 根据验证码接口进行重置
   */
  public static void resetLoginByCode(
      final long fpUid,
      final ConstantInternal.LoginType loginType,
      final String code,
      final ApiCallback<FPUser> callback) {

    // This call skips send and its handlers. The callback is called directly, not posted through
    // ThreadUtil.runOnUI, and no monitoring event is emitted.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "code", code);
    FunJson.put(fpParams, "fp_uid", fpUid);
    FunJson.put(fpParams, "bind_type", loginType.code);

    FunHttpHelper.send(
        buildAccountRequest(RESET_LOGIN_BY_CODE, fpParams),
        new FunCallback() {
          @Override
          public void onResponse(FunResponse response) {
            FunLog.i("FPAccountAPI::resetLoginByCode > succ, {0}", response.bodyString());
            // With no callback the reply is only logged and never parsed.
            if (callback == null) return;
            JSONObject respJson = response.bodyJson();
            int resCode = FunJson.optInt(respJson, "code", -1);
            String msg = FunJson.optString(respJson, "msg");
            // An FPUser is attached only on code 0. Other codes return code and msg with no data.
            if (resCode == 0) {
              JSONObject data = FunJson.optJObject(respJson, "data");
              FPUser user = new FPUser();
              user.parseFromResponseBodyData(data);
              callback.onResult(new FPResult<FPUser>(resCode, msg).setData(user));
            } else {
              callback.onResult(new FPResult<>(resCode, msg));
            }
          }

          @Override
          public void onFailure(FunHttpException e) {
            FunLog.e("FPAccountAPI::resetLoginByCode > fail, {0}", e.httpInfo(), e);
            if (callback != null)
              callback.onResult(handleFailureResponse(e));
          }
        }
    );
  }

  /**
   * 根据三方授权进行重置至当前绑定授权账号
   */
  public static void resetLoginBySocial(
      final long fpUid,
      final ConstantInternal.LoginType loginType,
      final SocialInfo socialInfo,
      final ApiCallback<FPUser> callback) {

    // The social fields are written inline, so socialInfo must not be null here, unlike with
    // addSocialInfo.
    JSONObject fpParams = new JSONObject();
    setBaseParams(fpParams);
    FunJson.put(fpParams, "fp_uid", fpUid);
    FunJson.put(fpParams, "bind_type", loginType.code);
    FunJson.put(fpParams, "social_id", socialInfo.getSocialId());
    FunJson.put(fpParams, "access_token", socialInfo.getSocialToken());
    FunJson.put(fpParams, "social_email", socialInfo.getSocialEmail());
    FunJson.put(fpParams, "social_name", socialInfo.getSocialName());
    FunJson.put(fpParams, "social_avatar", socialInfo.getSocialAvatar());
    FunJson.put(fpParams, "social_data", socialInfo.getSocialData());

    FunHttpHelper.send(
        buildAccountRequest(RESET_LOGIN_BY_SOCIAL, fpParams),
        new FunCallback() {
          @Override
          public void onResponse(FunResponse response) {
            FunLog.i("FPAccountAPI::resetLoginBySocial > succ, {0}", response.bodyString());
            // Same delivery rules as resetLoginByCode: no UI-thread post, and the user is attached
            // only on code 0.
            if (callback == null) return;
            JSONObject respJson = response.bodyJson();
            int resCode = FunJson.optInt(respJson, "code", -1);
            String msg = FunJson.optString(respJson, "msg");
            if (resCode == 0) {
              JSONObject data = FunJson.optJObject(respJson, "data");
              FPUser user = new FPUser();
              user.parseFromResponseBodyData(data);
              callback.onResult(new FPResult<FPUser>(resCode, msg).setData(user));
            } else {
              callback.onResult(new FPResult<>(resCode, msg));
            }
          }

          @Override
          public void onFailure(FunHttpException e) {
            FunLog.e("FPAccountAPI::resetLoginBySocial > fail, {0}", e.httpInfo(), e);
            if (callback != null)
              callback.onResult(handleFailureResponse(e));
          }
        }
    );
  }

  /**
   * The login info is parsed whatever the code is, after the loading view opened by getLoginInfo
   * is dismissed.
   */
  private static FunCallback obtainLoginInfoApiCallback(final ApiCallback<FPLoginInfo> callback) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FPLoadingView.dismissView();
        FunLog.i("[FPAccountAPI|obtainLoginInfoApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        JSONObject data = FunJson.optJObject(resultJson, "data");
        final FPLoginInfo info = new FPLoginInfo().parseFromResponseBodyData(data);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPLoginInfo>(code, msg).setData(info)));
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FPLoadingView.dismissView();
        FunLog.e("[FPAccountAPI|obtainLoginInfoApiCallback] failure, {0}", e.httpInfo(), e);
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(result));
        }
      }
    };
  }

  /**
   * The main URL is ServerUrl plus the path, e.g. base S and "/api/login" give S/api/login. Backup
   * URLs are built from passportBackupUrls with the same path. The request is built through
   * FPRequestHelper's AES builder.
   */
  private static FunRequest buildAccountRequest(String api, JSONObject params) {
    FPInfo info = ConfigManager.getInstance().getBuildInfo();
    String url = info.ServerUrl + api;
    String[] bUrls = FPRequestHelper.tryBuildBackupUrls(info.passportBackupUrls, api);
    return FPRequestHelper.buildAesRequestBuilder(url, params)
        .backupUrls(bUrls)
        .build();
  }

  /**
   * data is true only when the code is 0. The loading view is dismissed even when the caller never
   * showed it.
   */
  private static FunCallback obtainSuccessApiCallback(final ApiCallback<Boolean> callback) {
    return new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FPLoadingView.dismissView();
        FunLog.i("[FPAccountAPI|obtainSuccessApiCallback] body:[{0}]", response.bodyString());
        JSONObject resultJson = response.bodyJson();
        final String msg = FunJson.optString(resultJson, "msg");
        final int code = FunJson.optInt(resultJson, "code", -1);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<Boolean>(code, msg).setData(code == 0)));
        }
      }

      @Override public void onFailure(FunHttpException e) {
        FPLoadingView.dismissView();
        FunLog.e("[FPAccountAPI|obtainSuccessApiCallback] failure, {0}", e.httpInfo(), e);
        final FPResult result = handleFailureResponse(e);
        if (callback != null) {
          ThreadUtil.runOnUI(() -> callback.onResult(result));
        }
      }
    };
  }

  /**
   * Only 400, 403 and 500 replies with a JSON-looking body keep the server's code and msg. An HTTP
   * 403 with body {"code":5,"msg":"x"} gives code 5 and msg "x". A timeout or a 502 gives 101000
   * with the localized network error text.
   */
  public static <T> FPResult<T> handleFailureResponse(FunHttpException e) {
    FPResult<T> result = new FPResult<>();
    if (isParseErr(e)) {
      JSONObject body = e.response().bodyJson();
      result.code = FunJson.optInt(body, "code", -1);
      result.msg = FunJson.optString(body, "msg");
    }
    else {
      result.code = 101000;
      result.msg = FunResUtil.getString("fp_account_ui__network_err");
    }
    return result;
  }

  /**
   * Only the first and last characters are checked, not a full parse. A body ending in "}\n" is
   * therefore not treated as a server error object.
   */
  public static boolean isParseErr(FunHttpException e) {
    int httpCode = e.httpCode();
    return (httpCode == 400 || httpCode == 403 || httpCode == 500) && (e.bodyString() != null) && e.bodyString()
        .startsWith("{")
        && e.bodyString().endsWith("}");
  }

  /**
   * Uses the SIM country and falls back to the default locale's country when that is empty or the
   * lookup throws. The two sources can differ in letter case.
   */
  public static String getCountryCode() {
    String cc = "";
    try {
      final TelephonyManager manager =
          (TelephonyManager) FunSdk.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
      cc = manager.getSimCountryIso();
    } catch (Throwable eg) {
      FunLog.e("[FPAccountAPI|getCountryCode|TelephonyManager] failure", eg);
      cc = "";
    }

    cc = cc.isEmpty() ? Locale.getDefault().getCountry() : cc;
    return cc;
  }

  /**
   * Every request through here sends a monitoring event before the real handler runs. Latency
   * comes from the monotonic elapsedRealtime clock, and the timestamps come from wall-clock time.
   */
  private static void send(String api, JSONObject params, FunCallback funCallback) {
    final long elapsedRealtimeStart = SystemClock.elapsedRealtime();
    final long currentTimeStart = System.currentTimeMillis();
    FunRequest request = buildAccountRequest(api, params);
    // Worked out once per request from the path and shared by both outcome branches.
    String service_name = FPHelper.getService_name(api);

    FunHttpHelper.send(request, new FunCallback() {
      @Override public void onResponse(FunResponse response) {
        FunLog.d("FPAccountAPI::send > success, url:{0}\nbody:{1}", response.url(), response.bodyString());

        long http_latency = SystemClock.elapsedRealtime() - elapsedRealtimeStart;
        // The request size is the body's content length, or 0 when there is no body.
        long send_bytes = request.body() != null ? request.body().contentLength() : 0;
        Map<String, Object> detail = new HashMap<>();
        detail.put("service_name", service_name);
        detail.put("protocol", "http");
        detail.put("http_url", response.url());
        detail.put("http_status", response.httpCode());
        detail.put("http_latency", http_latency);
        detail.put("request_size", send_bytes);
        detail.put("response_size", response.bodyContentLength());
        detail.put("request_ts", currentTimeStart);
        // received_ts is the start time plus the measured latency, e.g. a start of 1000 and a
        // latency of 250 give 1250. This keeps the two timestamps consistent even if the wall
        // clock moves.
        detail.put("received_ts", currentTimeStart + http_latency);
        Map<String, Object> params = new HashMap<>();
        params.put("details", detail);
        params.put("eventName", "service_monitoring");
        params.put("tag", "rum");
        FunNotify.SendEvent("traceRum", params);
        // The caller's handler runs only after the monitoring event is sent, so its work follows
        // the event.
        funCallback.onResponse(response);
      }

      @Override public void onFailure(FunHttpException e) {
        FunLog.w("FPAccountAPI::send > fail, url:{0}\ninfo:{1}", e.url(), e.httpInfo(), e);
        long http_latency = SystemClock.elapsedRealtime() - elapsedRealtimeStart;
        long send_bytes = request.body() != null ? request.body().contentLength() : 0;
        Map<String, Object> detail = new HashMap<>();
        detail.put("service_name", service_name);
        detail.put("protocol", "http");
        detail.put("http_url", e.url());
        detail.put("http_status", e.httpCode());
        detail.put("http_latency", http_latency);
        detail.put("request_size", send_bytes);
        // A failed request always reports a response size of 0.
        detail.put("response_size", 0);
        detail.put("request_ts", currentTimeStart);
        detail.put("received_ts", currentTimeStart + http_latency);
        Map<String, Object> params = new HashMap<>();
        params.put("details", detail);
        params.put("eventName", "service_monitoring");
        params.put("tag", "rum");
        FunNotify.SendEvent("traceRum", params);
        funCallback.onFailure(e);
      }
    });
  }

  /**
   * Does nothing when either argument is null. Otherwise it writes the six social fields that
   * socialCheck, socialBind, socialUnBind and socialLogin send.
   */
  public static void addSocialInfo(JSONObject fpParams, SocialInfo socialInfo) {
    if (fpParams == null) return;
    if (socialInfo == null) return;
    FunJson.put(fpParams, "social_id", socialInfo.getSocialId());
    FunJson.put(fpParams, "access_token", socialInfo.getSocialToken());
    FunJson.put(fpParams, "social_email", socialInfo.getSocialEmail());
    FunJson.put(fpParams, "social_name", socialInfo.getSocialName());
    FunJson.put(fpParams, "social_avatar", socialInfo.getSocialAvatar());
    FunJson.put(fpParams, "social_data", socialInfo.getSocialData());
  }
}
