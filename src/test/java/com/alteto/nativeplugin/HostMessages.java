package com.alteto.nativeplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Unity host has received, as "type|id|message", read from the UnityPlayer stand-in's log.
 */
final class HostMessages {
    private HostMessages() {}

    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Cuts "AltetoNativePlugin.OnNativeMessage: " off each entry, which leaves
            // "type|id|message".
            messages.add(item.msg.substring((Plugin.GAME_OBJECT + "." + Plugin.METHOD + ": ").length()));
        }
        return messages;
    }

    /** Runs what the main thread has due within the given time. */
    static void idle(long millis) {
        // idleFor runs the tasks due within the time and moves the looper's clock on by it; 0 runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
