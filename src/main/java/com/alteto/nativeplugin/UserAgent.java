package com.alteto.nativeplugin;

import android.app.Activity;
import android.webkit.WebSettings;

import com.alteto.internal.UserAgentTask;
import com.unity3d.player.UnityPlayer;

/**
 * The web views' user agent, read once from the WebView settings and cached.
 */
public final class UserAgent {
    public static String userAgent;

    private UserAgent() {}

    public static void request(int callbackId) {
        Activity activity = UnityPlayer.currentActivity;
        // The cache is filled on the UI thread, so two requests cannot both read the default.
        activity.runOnUiThread(() -> {
            // The first value stays; a later change of the default agent is not seen.
            if (userAgent == null) userAgent = WebSettings.getDefaultUserAgent(activity);
            new UserAgentTask(callbackId).run();
        });
    }
}
