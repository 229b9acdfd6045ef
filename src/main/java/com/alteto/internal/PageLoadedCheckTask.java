/*
 * Runs one second after a load starts and decides whether to report pageLoaded for that load. It
 * snapshots the texture's flags under its lock, reports only if the load id still matches, and
 * then marks the page loaded.
 */
package com.alteto.internal;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Plugin;
import com.alteto.nativeplugin.WebTexture;

public final class PageLoadedCheckTask implements Runnable {
    @NonNull
    public final WebTexture        texture;
    public final int               loadId;

    public PageLoadedCheckTask(@NonNull WebTexture texture, int loadId) {
        this.texture = texture;
        this.loadId = loadId;
    }

    @Override
    public void run() {
        if (texture.destroyed) return;
        boolean loadedOnce;
        boolean failed;
        boolean finished;
        int latestLoadId;
        synchronized (texture) {
            loadedOnce = texture.pageLoadedOnce;
            failed = texture.pageFailed;
            finished = texture.pageFinished;
            latestLoadId = texture.currentLoadId;
        }
        // Only the latest load reports completion.
        if ((!loadedOnce || (finished && !failed)) && latestLoadId == loadId) {
            synchronized (texture) {
                texture.pageLoadedOnce = true;
                texture.pageLoaded = true;
            }
            Plugin.SendMessage("WebTexture", texture.instanceId, "pageLoaded");
        }
    }
}
