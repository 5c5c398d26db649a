package com.obterex.sdk.bi.component;

import java.util.UUID;

/**
 * The ids that tie a process's events together: mLaunchId names this launch of the app,
 * mSessionId the session of its events.
 */
public class CoreComponent {

    private static final CoreComponent sInstance = new CoreComponent();

    public final String mLaunchId = UUID.randomUUID().toString();
    public final String mSessionId = UUID.randomUUID().toString();

    public static CoreComponent getInstance() {
        return sInstance;
    }

    private CoreComponent() {
    }
}
