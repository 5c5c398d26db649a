package com.obterex.sdk.privacy;

import com.obterex.sdk.privacy.bean.DelAccountInfo;
import com.obterex.sdk.privacy.bean.FPPrivacyConfig;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.listener.FPrivacyCallback;

/**
 * The privacy library: consent at start, the policy documents and the delete-account page.
 */
public final class FPPrivacy {
    /** The view group of the library's views. */
    public static final String VIEW_GROUP = "fp.obterex.privacy";

    private FPPrivacy() {
    }

    public static void init(FPPrivacyConfig cfg) {
        PrivacyInternal.Impl.init(cfg);
    }

    /**
     * Asks for consent unless the user agreed to the current version before; onResult gets the
     * answer (true at once when nothing is asked). The popup is the SDK's, or the game's when
     * uiCallback.showPrivacyView() is true.
     */
    public static void showPrivacy(FPCallback<Boolean> onResult, FPrivacyCallback uiCallback) {
        PrivacyInternal.Impl.showPrivacy(onResult, uiCallback);
    }

    /**
     * Opens the document of that type: privacyPolicy, userAgreement, subscriptionTerm, children,
     * thirdSDK or secrecy.
     */
    public static void openPrivacy(String type) {
        PrivacyInternal.Impl.openPrivacy(type);
    }

    /**
     * Opens the delete-account page; the callback gets 1 when the account was deleted.
     */
    public static void deleteAccountWithAccount(DelAccountInfo info, FPCallback<Integer> callback) {
        PrivacyInternal.Impl.deleteAccount(info, callback);
    }
}
