package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayer (the host of FPXBridge; Unity ships the real one in
 * its classes.jar). It only prints what the bridge sends to the game.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
