/*
 * Pairs a VisibilityCheckTask with a main-looper Handler and a fixed 1000 ms delay, so
 * ShowWebViewTask can cancel and re-post that same check on the same handler.
 */
package com.alteto.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class ScheduledTask {
    @NonNull
    public final VisibilityCheckTask         task;
    public final int                       delayMillis;
    @NonNull
    public final Handler           handler = new Handler(Looper.getMainLooper());

    public ScheduledTask(@NonNull VisibilityCheckTask task) {
        this.task = task;
        this.delayMillis = 1000;
    }
}
