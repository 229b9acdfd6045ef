/*
 * Runs the blocking advertising-ID lookup off the UI thread and posts either a success task or an
 * error task back to the UI thread, where the shared done flag lets only one reply through. The
 * callback id and that flag reach those tasks through this object.
 */
package com.alteto.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdvertisingIdTask implements Runnable {
    @NonNull
    public final AtomicBoolean     done;
    public final int               callbackId;
    @NonNull
    public final ExecutorService   executor;

    public AdvertisingIdTask(@NonNull AtomicBoolean done, int callbackId, @NonNull ExecutorService executor) {
        this.done = done;
        this.callbackId = callbackId;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            // Uses the current Unity activity as context. Any exception, including one thrown by
            // this call, becomes an error reply that carries exc.toString().
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
            UnityPlayer.currentActivity.runOnUiThread(new AdvertisingIdSuccessTask(this, adInfo));
        } catch (Exception exc) {
            UnityPlayer.currentActivity.runOnUiThread(new AdvertisingIdErrorTask(this, exc.toString()));
        }
        // Shuts down the executor that was passed in once the single lookup ends, whether it
        // succeeded or failed. The posted reply runs on the main thread, so it does not depend on
        // this executor.
        executor.shutdown();
    }
}
