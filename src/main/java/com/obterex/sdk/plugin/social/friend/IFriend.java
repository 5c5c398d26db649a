package com.obterex.sdk.plugin.social.friend;

import com.milavia.sdk.base.interfaces.IFPCallback;
import com.obterex.sdk.plugin.social.base.SocialInfo;

import java.util.List;

/**
 * A social platform's friend list.
 */
public interface IFriend {
    /**
     * Asks for the friend list's permission at the next auth.
     */
    void useFriend();

    void getFriends(boolean needAuth, IFPCallback<SocialInfo<List<SocialInfo<Void>>>, Integer> callback);
}
