package com.alteto.internal;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.WebTexture;

/**
 * Ends a simulated tap's window: touches and page commands are ignored again.
 */
public final class TouchResetTask implements Runnable {
    @NonNull
    public final WebTexture        texture;

    public TouchResetTask(@NonNull WebTexture texture) {
        this.texture = texture;
    }

    @Override
    public void run() {
        // A destroyed texture is left as it is, like in the other queued tasks.
        if (texture.destroyed) return;
        texture.clickEnabled = false;
        texture.touchEnabled = false;
    }
}
