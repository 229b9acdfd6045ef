/*
 * Adds a listener to the registry's list of weak references only if that same instance is not
 * already in it.
 */
package com.talmevex.adsdk.api.base;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class AddListenerTask implements Runnable {
    final AdListenerRegistry registry;
    final AdListenerRegistry.AdListener listener;

    public AddListenerTask(AdListenerRegistry adListenerRegistry, AdListenerRegistry.AdListener adListener) {
        this.registry = adListenerRegistry;
        this.listener = adListener;
    }

    @Override
    public final void run() {
        boolean registered = false;
        Iterator it = this.registry.listeners.iterator();
        while (it.hasNext()) {
            AdListenerRegistry.AdListener adListener = (AdListenerRegistry.AdListener) ((WeakReference) it.next()).get();
            // Compared by identity; references whose listener has been collected yield null and
            // are skipped but left in the list.
            if (adListener != null && adListener == this.listener) {
                registered = true;
                break;
            }
        }
        if (!registered) {
            this.registry.listeners.add(new WeakReference(this.listener));
        }
    }
}
