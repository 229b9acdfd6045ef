/*
 * Sends a successful advertising-ID result to the plugin on the UI thread, unless the error or
 * timeout task has already claimed the shared done flag taken from the owner.
 */
package com.alteto.internal;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Plugin;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdSuccessTask implements Runnable {
    @NonNull
    public final AdvertisingIdTask owner;
    @NonNull
    public final AdvertisingIdClient.Info                     info;

    public AdvertisingIdSuccessTask(@NonNull AdvertisingIdTask owner, @NonNull AdvertisingIdClient.Info info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        // Execution guard to make sure only one response is sent
        if (owner.done.getAndSet(true)) return;
        // The reply is the id, then "$", then "2" when limit-ad-tracking is on or "3" when it is
        // off. For example, id "abc" with tracking limited sends "abc$2".
        Plugin.SendMessage("AdvertisingIdentifier", owner.callbackId, info.getId() + "$" + (info.isLimitAdTrackingEnabled() ? "2" : "3"));
    }
}
