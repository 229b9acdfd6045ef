package com.alteto.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.WebTexture;

/**
 * Runs while a load's visibility check is on: once the view has drawn the check ends, otherwise the
 * view is hidden and shown again so that it draws, and ShowWebViewTask restarts the check.
 */
public final class VisibilityCheckTask implements Runnable {
    @NonNull
    public final WebTexture        texture;

    public VisibilityCheckTask(@NonNull WebTexture texture) {
        this.texture = texture;
    }

    @Override
    public void run() {
        if (texture.destroyed) return;
        synchronized (texture) {
            // A check that was dropped or ended after this was posted does nothing.
            if (!texture.visibilityChecking) return;
            // drawn is read under the texture's lock, which resetState and onLoadStarted also
            // take.
            if (texture.drawn) {
                texture.visibilityChecking = false;
                return;
            }
        }
        // webView is null when the bitmap could not be made. The view is shown again by a
        // separately posted task.
        if (texture.webView != null) {
            texture.webView.setVisibility(View.INVISIBLE);
            new Handler(Looper.getMainLooper()).post(new ShowWebViewTask(texture));
        }
    }
}
