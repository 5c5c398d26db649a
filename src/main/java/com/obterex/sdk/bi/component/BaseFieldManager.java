package com.obterex.sdk.bi.component;

/**
 * Which property groups an event carries (see BaseComponent.generateProperties): P0 the app,
 * device and channel, P1 the user and game role, P2 the device's state. The SDK names no event
 * that goes without a group, so every event carries all three.
 */
public final class BaseFieldManager {

    private BaseFieldManager() {
    }

    public static boolean isP0(String eventId) {
        return true;
    }

    public static boolean isP1(String eventId) {
        return true;
    }

    public static boolean isP2(String eventId) {
        return true;
    }
}
