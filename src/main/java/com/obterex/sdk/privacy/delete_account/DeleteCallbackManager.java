package com.obterex.sdk.privacy.delete_account;

import com.obterex.sdk.privacy.listener.FPCallback;

/**
 * The pending delete-account request. The page marks success (its deleteAccountSuccess URL);
 * closing a page answers the pending request once, 1 on success, else 0. With none pending a
 * close does nothing.
 */
public final class DeleteCallbackManager {
    private static final DeleteCallbackManager INSTANCE = new DeleteCallbackManager();

    private FPCallback<Integer> pending;
    private boolean success;

    private DeleteCallbackManager() {
    }

    public static DeleteCallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setCallback(FPCallback<Integer> callback) {
        pending = callback;
        success = false;
    }

    public synchronized void setDeleteAccountSuccess() {
        success = true;
    }

    public synchronized boolean getDeleteAccountSuccessState() {
        return success;
    }

    public void callback() {
        FPCallback<Integer> cb;
        int code;
        synchronized (this) {
            cb = pending;
            code = success ? 1 : 0;
            pending = null;
            success = false;
        }
        if (cb != null) {
            cb.onResult(code);
        }
    }
}
