/*
 * Forwards impression data from the page's script to the plugin on the UI thread with callback id
 * 0. The data is dropped once the texture has been destroyed.
 */
package com.alteto.internal;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Plugin;

public final class ImpressionTask implements Runnable {
    @NonNull
    public final JsBridge          bridge;
    @NonNull
    public final String            data;

    public ImpressionTask(@NonNull JsBridge bridge, @NonNull String data) {
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public void run() {
        if (bridge.texture.destroyed) return;
        Plugin.SendMessage("Impression", 0, data);
    }
}
