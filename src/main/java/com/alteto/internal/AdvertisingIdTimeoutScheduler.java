/*
 * Carries one lookup's done flag and callback id to the timeout path. When run, it hops to the UI
 * thread, so the timeout reply is checked against the flag on the same thread as the success and
 * error replies.
 */
package com.alteto.internal;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdvertisingIdTimeoutScheduler implements Runnable {
    @NonNull
    public final AtomicBoolean     done;
    public final int        callbackId;

    public AdvertisingIdTimeoutScheduler(@NonNull AtomicBoolean done, int callbackId) {
        this.done = done;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // Posts the timeout task on the main thread.
        UnityPlayer.currentActivity.runOnUiThread(new AdvertisingIdTimeoutTask(this));
    }
}
