package com.obterex.sdk.fpx.platform.view;

import android.app.Activity;
import android.view.View;

/**
 * The platform module's dialogs for its plugins.
 */
public class PlatformViewHelper {

    private static final PlatformViewHelper sInstance = new PlatformViewHelper();

    private PlatformViewHelper() {
    }

    public static PlatformViewHelper getInstance() {
        return sInstance;
    }

    /**
     * The exit dialog: confirm runs the listener, then the app ends; cancel only closes it.
     */
    public void showExitView(Activity activity, View.OnClickListener listener) {
        PlatformDialogHelp.getDialogSingleButton(activity, listener).show();
    }
}
