package com.obterex.sdk.plugin.social.share;

import com.obterex.sdk.plugin.social.Constant;

import java.util.List;

/**
 * A social platform's share; each result goes to the callback with a Constant.ErrCode.
 */
public interface IShare {
    void shareText(ShareInfo shareInfo, ShareCallback callback);

    void shareUrl(ShareInfo shareInfo, ShareCallback callback);

    void shareImages(ShareInfo shareInfo, ShareCallback callback);

    void shareVideo(ShareInfo shareInfo, ShareCallback callback);

    List<Constant.ShareType> getSupportShareType();
}
