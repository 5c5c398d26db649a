/*
 * Routes social sharing requests to per-platform helpers and keeps a registry of the helpers that
 * were initialized. init reads a JSON config whose keys are platform names. For each key it loads
 * the helper class by reflection through its static getInstance, initializes it with that key's
 * sub-object and stores it in the static SOCIAL_MAP. Each share method then runs through
 * ThreadUtil.runOnUI, picks an IShare with getShare, and wraps the caller's callback so results
 * are posted back through runOnUI. Configured platforms must be initialized before they can share;
 * until then only the built-in Twitter and WhatsApp helpers or EmptyShare answer.
 */
package com.obterex.sdk.plugin.social;

import android.text.TextUtils;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.plugin.social.login.IBase;
import com.obterex.sdk.plugin.social.platform.TwitterShareHelper;
import com.obterex.sdk.plugin.social.platform.WhatsAppShareHelper;
import com.obterex.sdk.plugin.social.share.EmptyShare;
import com.obterex.sdk.plugin.social.share.IShare;
import com.obterex.sdk.plugin.social.share.ShareCallback;
import com.obterex.sdk.plugin.social.share.ShareInfo;
import com.obterex.sdk.plugin.social.upload.UploadImageHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SocialManager {

    private static SocialManager manager;

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls cannot
     * create two.
     */
    public synchronized static SocialManager getInstance() {
        if (manager == null) {
            manager = new SocialManager();
        }
        return manager;
    }

    /**
     * Static and concurrent: it is filled inside init's runOnUI task and read by the share and
     * query methods. It holds only helpers whose init did not throw.
     */
    private final static Map<Constant.SocialPlatform, IBase> SOCIAL_MAP = new ConcurrentHashMap<>();

    static {
        // Logs the version of the core social module once, when the class is loaded.
        FunLog.logVersion("fp.social.core", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    }

    /**
     * A null config is ignored, and an empty key is skipped.
     */
    public void init(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        ThreadUtil.runOnUI(() -> {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String name = it.next();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // A name that matches nothing resolves to Unknown and its class name, and a null
                // result from the reflective getInstance skips the key. The keys "System" and
                // "contacts" both map to System, so whichever is processed later replaces the
                // earlier one in the map.
                Constant.SocialPlatform socialPlatform = Constant.SocialPlatform.findByName(name);
                IBase social = FunReflect.callStatic(socialPlatform.getClassName()
                        , "getInstance");
                if (social == null) {
                    continue;
                }
                try {
                    // The helper is registered only after its init returns without throwing.
                    // Otherwise the error is logged and the key is skipped.
                    social.init(FunJson.optJObject(jsonObject, name));
                    SOCIAL_MAP.put(socialPlatform, social);
                } catch (Exception e) {
                    FunLog.w("SocialManager init " + name + ",err:" + e.getMessage());
                }
            }
        });
    }

    /**
     * A null shareInfo is reported straight to the caller's callback with FAIL. An exception
     * during dispatch is only logged and never reaches the callback.
     */
    public void shareText(Constant.SocialPlatform shareType, ShareInfo shareInfo, ShareCallback shareCallback) {
        ThreadUtil.runOnUI(() -> {
            try {
                if (shareInfo == null) {
                    shareCallback.callback(Constant.ErrCode.FAIL, "shareInfo is null");
                    return;
                }
                getShare(shareType).shareText(shareInfo, getCallback(shareCallback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareText shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    /**
     * Same flow as shareText, but calls the helper's shareUrl.
     */
    public void shareUrl(Constant.SocialPlatform shareType, ShareInfo shareInfo, ShareCallback shareCallback) {
        ThreadUtil.runOnUI(() -> {
            try {
                if (shareInfo == null) {
                    shareCallback.callback(Constant.ErrCode.FAIL, "shareInfo is null");
                    return;
                }
                getShare(shareType).shareUrl(shareInfo, getCallback(shareCallback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareUrl shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    /**
     * Same flow as shareText, but calls the helper's shareImages.
     */
    public void shareImages(Constant.SocialPlatform shareType, ShareInfo shareInfo, ShareCallback shareCallback) {
        ThreadUtil.runOnUI(() -> {
            try {
                if (shareInfo == null) {
                    shareCallback.callback(Constant.ErrCode.FAIL, "shareInfo is null");
                    return;
                }
                getShare(shareType).shareImages(shareInfo, getCallback(shareCallback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareImages shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    /**
     * Same flow as shareText, but calls the helper's shareVideo.
     */
    public void shareVideo(Constant.SocialPlatform shareType, ShareInfo shareInfo, ShareCallback shareCallback) {
        ThreadUtil.runOnUI(() -> {
            try {
                if (shareInfo == null) {
                    shareCallback.callback(Constant.ErrCode.FAIL, "shareInfo is null");
                    return;
                }
                getShare(shareType).shareVideo(shareInfo, getCallback(shareCallback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareVideo shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    /**
     * Turns images into a URL share. It checks the input, confirms the platform has a real helper
     * and that the upload helper is configured, then uploads and shares the returned URL through
     * the same helper.
     */
    public void shareImageUrl(Constant.SocialPlatform shareType, final ShareInfo shareInfo, ShareCallback shareCallback) {
        ThreadUtil.runOnUI(() -> {
            if (shareInfo == null) {
                shareCallback.callback(Constant.ErrCode.FAIL, "shareInfo is null");
                return;
            }
            final ShareCallback callback = getCallback(shareCallback);
            // Only a missing or empty image list fails here. The null-shareInfo case above goes to
            // the raw callback, and every later result goes through the wrapped one.
            if (shareInfo.getImages() == null || shareInfo.getImages().isEmpty()) {
                callback.callback(Constant.ErrCode.FAIL, "images is null");
                return;
            }
            try {
                //区别于 EmptyShare 判断 UploadImageHelper 是否已初始化
                final IShare share = getShare(shareType);
                // EmptyShare means no helper is available for this platform, and a null upload
                // config means uploading was never set up. Either one rejects the request.
                if (share instanceof EmptyShare || UploadImageHelper.getInstance().getConfig() == null) {
                    callback.callback(Constant.ErrCode.FAIL, "not support ImageUrl type");
                    return;
                }
                final JSONObject uploadData = new JSONObject();
                FunJson.put(uploadData, "imageFilePath", shareInfo.getImages().get(0));
                UploadImageHelper.getInstance().getShareUrl(shareInfo, new IFPCallback<String, Integer>() {
                    @Override
                    public void onSuccess(String url) {
                        // The URL is written into the caller's ShareInfo before the platform's
                        // shareUrl runs with it.
                        shareInfo.setUrl(url);
                        share.shareUrl(shareInfo, callback);
                    }

                    @Override
                    public void onFail(Integer code, FunException e) {
                        // The upload's own code and message are forwarded unchanged.
                        callback.callback(code, e.getMessage());
                    }
                });
            } catch (Exception e) {
                // Unlike the other share methods, an exception here is also reported to the caller
                // as FAIL.
                callback.callback(Constant.ErrCode.FAIL, e.getMessage());
                FunLog.w("SocialManager shareImages shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    /**
     * 获取所有社交类渠道，包括第三方登录渠道
     *
     * @return set of all initialized social platforms
     */
    public Set<Constant.SocialPlatform> getAllShareChannel() {
        // Starts from every registered platform, login-only ones included, then adds the platform
        // each sharing helper reports. The set removes duplicates and is a new copy, separate from
        // the map.
        Set<Constant.SocialPlatform> set = new HashSet<>(SOCIAL_MAP.keySet());
        for (IBase i : SOCIAL_MAP.values()) {
            if (i instanceof IShare) {
                set.add(i.getSocialPlatform());
            }
        }
        return set;
    }

    public Set<Constant.SocialPlatform> getSupportShareType(Constant.ShareType shareType) {
        Set<Constant.SocialPlatform> set = new HashSet<>();
        // When uploading is configured, IMAGE_TO_URL is treated as URL, because shareImageUrl
        // turns images into a URL share. Otherwise it stays IMAGE_TO_URL, and a helper must list
        // that type itself.
        if (shareType == Constant.ShareType.IMAGE_TO_URL && UploadImageHelper.getInstance().getConfig() != null) {
            shareType = Constant.ShareType.URL;
        }
        Constant.ShareType finalShareType = shareType;
        // A helper that returns a null list is skipped.
        for (IBase i : SOCIAL_MAP.values()) {
            if (i instanceof IShare) {
                List<Constant.ShareType> shareTypes = ((IShare)i).getSupportShareType();
                if(shareTypes != null && shareTypes.contains(finalShareType)) {
                    set.add(i.getSocialPlatform());
                }
            }
        }
        // The built-in Twitter and WhatsApp helpers are asked even if init never registered them,
        // which matches getShare's fallback.
        if (TwitterShareHelper.getShareInstance().getSupportShareType().contains(shareType)) {
            set.add(Constant.SocialPlatform.Twitter);
        }
        if (WhatsAppShareHelper.getInstance().getSupportShareType().contains(shareType)) {
            set.add(Constant.SocialPlatform.WhatsApp);
        }
        return set;
    }

    private SocialManager() {
    }

    /**
     * Lookup order is a registered helper that implements IShare, then the built-in Twitter or
     * WhatsApp helper, then EmptyShare. A registered helper without IShare is treated as absent.
     */
    private IShare getShare(Constant.SocialPlatform shareType) {
        IBase base = SOCIAL_MAP.get(shareType);
        if (base instanceof IShare) {
            return (IShare) base;
        }
        switch (shareType) {
            case Twitter:
                return TwitterShareHelper.getShareInstance();
            case WhatsApp:
                return WhatsAppShareHelper.getInstance();
            default:
                return EmptyShare.getInstance();
        }
    }

    private ShareCallback getCallback(ShareCallback shareCallback) {
        // With a null caller callback, every result is dropped; otherwise each result is posted
        // through runOnUI.
        return (code, mst) -> {
            if (shareCallback == null) {
                return;
            }
            ThreadUtil.runOnUI(() -> shareCallback.callback(code, mst));
        };
    }

    /**
     * Resolves the helper instance of the platform by its name via reflection.
     */
    public IBase getSocialPlatform(String platform) {

        // Resolves a fresh instance by reflection instead of reading SOCIAL_MAP, so it does not
        // depend on init having run. The result is returned unchecked and can be null, as init's
        // null check on the same call allows.
        Constant.SocialPlatform socialPlatform = Constant.SocialPlatform.findByName(platform);
        IBase social = FunReflect.callStatic(socialPlatform.getClassName()
                , "getInstance");
        return social;
    }
}
