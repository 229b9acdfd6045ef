/*
 * Stand-in for the Unity engine's player class, which only a Unity game supplies. It holds the
 * game's activity and, in place of the engine's message delivery to a game object, logs each
 * message under the tag "UnityPlayer" so that a run or a test can read what the game would get.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
