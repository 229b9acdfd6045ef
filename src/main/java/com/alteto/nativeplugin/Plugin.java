package com.alteto.nativeplugin;

import com.alteto.internal.AdvertisingIdTask;
import com.alteto.internal.AdvertisingIdTimeoutScheduler;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry points between the plugin and the Unity host. Every message goes to one game object as
 * "type|id|message".
 */
public final class Plugin {
    public static final String GAME_OBJECT = "AltetoNativePlugin";
    public static final String METHOD = "OnNativeMessage";
    public static final long ADVERTISING_ID_TIMEOUT_MILLIS = 5000;

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    private Plugin() {}

    public static void SendMessage(String type, int id, String message) {
        // For example, ("UserAgent", 5, "agent/1") sends "UserAgent|5|agent/1".
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, type + "|" + id + "|" + message);
    }

    /**
     * Answers the advertising id to callbackId once: the id, the lookup's error, or a timeout.
     */
    public static void requestAdvertisingId(int callbackId) {
        // The lookup and the timeout share this flag. Whichever sets it first answers, and the
        // other sends nothing.
        AtomicBoolean done = new AtomicBoolean(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new AdvertisingIdTask(done, callbackId, executor));
        // One shared timer thread serves every request. After 5000 ms it answers "$$timeout"
        // unless the lookup has answered.
        timer.schedule(new AdvertisingIdTimeoutScheduler(done, callbackId),
                ADVERTISING_ID_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }
}
