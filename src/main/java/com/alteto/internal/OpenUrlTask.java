/*
 * Opens a URL in whichever app handles a browsable VIEW intent. The first time after clickVisited
 * was cleared, it also tells the plugin the click was visited. SimulateTouchTask clears
 * clickVisited before each tap, so several opens after one tap report only once.
 */
package com.alteto.internal;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Plugin;
import com.alteto.nativeplugin.WebTexture;
import com.unity3d.player.UnityPlayer;

public final class OpenUrlTask implements Runnable {
    @NonNull
    public final WebTexture        texture;
    @NonNull
    public final String            url;

    public OpenUrlTask(@NonNull WebTexture texture, @NonNull String url) {
        this.texture = texture;
        this.url = url;
    }

    @Override
    public void run() {
        if (texture.destroyed) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // If startActivity throws, for example because no app handles the URI, the exception
            // is swallowed, clickVisited is left unchanged and no visit is reported.
            UnityPlayer.currentActivity.startActivity(intent);
            if (!texture.clickVisited) {
                texture.clickVisited = true;
                Plugin.SendMessage("WebTexture", texture.instanceId, "pageClickVisited");
            }
        } catch (Throwable ignored) {}
    }
}
