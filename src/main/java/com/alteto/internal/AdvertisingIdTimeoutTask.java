/*
 * Sends the timeout reply "$$timeout" for a lookup unless a success or error reply has already
 * claimed the shared done flag. If the timeout wins, any later reply for the same lookup is
 * dropped.
 */
package com.alteto.internal;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Plugin;

public final class AdvertisingIdTimeoutTask implements Runnable {
    @NonNull
    public final AdvertisingIdTimeoutScheduler     owner;

    public AdvertisingIdTimeoutTask(@NonNull AdvertisingIdTimeoutScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Execution guard to make sure only one response is sent
        if (owner.done.getAndSet(true)) return;
        Plugin.SendMessage("AdvertisingIdentifier", owner.callbackId, "$$timeout");
    }
}
