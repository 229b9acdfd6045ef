/*
 * Makes the texture's WebView visible on the UI thread and, while a visibility check is in
 * progress, restarts that check with a full delay. visibilityChecking is read under the texture's
 * lock, the same lock under which PageLoadTask clears it.
 */
package com.alteto.internal;

import android.view.View;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.WebTexture;

public final class ShowWebViewTask implements Runnable {
    @NonNull
    public final WebTexture        texture;

    public ShowWebViewTask(@NonNull WebTexture texture) {
        this.texture = texture;
    }

    @Override
    public void run() {
        if (texture.destroyed) return;
        if (texture.webView != null) {
            texture.webView.setVisibility(View.VISIBLE);
            boolean checking;
            synchronized (texture) {
                checking = texture.visibilityChecking;
            }
            if (checking) {
                ScheduledTask task = texture.visibilityScheduler;
                try {
                    // Restart the pending visibility check.
                    if (task != null && task.handler != null && task.task != null) {
                        // Removing the callback first keeps only one check pending. For example,
                        // with the 1000 ms delay, a show 700 ms into the wait moves the check to
                        // 1000 ms from now. Any failure here is swallowed and the view stays
                        // visible.
                        task.handler.removeCallbacks(task.task);
                        task.handler.postDelayed(task.task, task.delayMillis);
                    }
                } catch (Throwable ignored) {}
            }
        }
    }
}
