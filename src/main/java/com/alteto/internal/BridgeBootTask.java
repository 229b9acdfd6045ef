/*
 * Runs on the UI thread after the page's script calls JsBridge.boot. It marks the texture booted
 * and notifies it, then sends one script that sets the host SDK version when known, the default
 * state, the ready event and the current viewability.
 */
package com.alteto.internal;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.WebTexture;

/**
 * Finishes the bridge handshake on the UI thread. The bridgeBooted flag makes repeated boot calls
 * do nothing.
 */
public final class BridgeBootTask implements Runnable {
    @NonNull
    public final JsBridge          bridge;

    public BridgeBootTask(@NonNull JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // A destroyed texture gets no boot handling, and its bridgeBooted flag stays unset.
        if (bridge.texture.destroyed) return;
        if (!bridge.texture.bridgeBooted) {
            bridge.texture.bridgeBooted = true;
            bridge.texture.onBridgeBooted();
            // When hostSdkVersion is null, the setHostSDKVersion call is left out and the script
            // starts with setState.
            String script = WebTexture.hostSdkVersion != null ? "window.gadsmebridge.setHostSDKVersion('" + WebTexture.hostSdkVersion + "'); " : "";
            script += "window.gadsmebridge.setState('default'); " +
                    "window.gadsmebridge.notifyReadyEvent(); ";
            // Viewability is read once, at boot, from the texture's current flag.
            if (bridge.texture.viewable) {
                script += "window.gadsmebridge.setIsViewable(true);";
            } else {
                script += "window.gadsmebridge.setIsViewable(false);";
            }
            WebView webView = bridge.texture.webView;
            // bridgeBooted is already true at this point, so if the view is gone the script is
            // never sent and later boot calls will not retry it.
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        }
    }
}
