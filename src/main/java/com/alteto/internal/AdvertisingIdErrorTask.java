/*
 * Reports a failed advertising-ID lookup to the plugin on the UI thread. It shares the owner's
 * done flag with the success and timeout tasks, so whichever of them runs first is the only one to
 * reply.
 */
package com.alteto.internal;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Plugin;

public final class AdvertisingIdErrorTask implements Runnable {
    @NonNull
    public final AdvertisingIdTask owner;
    @NonNull
    public final String            errorMessage;

    public AdvertisingIdErrorTask(@NonNull AdvertisingIdTask owner, @NonNull String errorMessage) {
        this.owner = owner;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // Execution guard to make sure only one response is sent
        if (owner.done.getAndSet(true)) return;
        // The "$$" prefix gives the error reply the same shape as the timeout reply "$$timeout":
        // nothing appears before the separators, where a success reply puts the id.
        Plugin.SendMessage("AdvertisingIdentifier", owner.callbackId, "$$" + errorMessage);
    }
}
