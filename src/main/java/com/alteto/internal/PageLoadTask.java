/*
 * Loads an HTML string into the texture's WebView on the UI thread. It clears the load flags,
 * resets the texture, injects the bridge script on the first load that has one, shows the view and
 * loads the page. It then schedules a PageLoadedCheckTask one second later, tied to the current
 * load id. Without a WebView it reports pageError, but only when reportErrors is set.
 */
package com.alteto.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Plugin;
import com.alteto.nativeplugin.WebTexture;

public final class PageLoadTask implements Runnable {
    @NonNull
    public final WebTexture        texture;
    @NonNull
    public final String            html;

    public PageLoadTask(@NonNull WebTexture texture, @NonNull String html) {
        this.texture = texture;
        this.html = html;
    }

    @Override
    public void run() {
        if (texture.destroyed) return;
        if (texture.webView != null) {
            // The flags are cleared under the texture's lock because PageLoadedCheckTask reads
            // them under the same lock.
            synchronized (texture) {
                texture.pageLoaded = false;
                texture.pageFinished = false;
                texture.visibilityChecking = false;
            }
            WebTexture.resetState(texture);
            String html = this.html;
            // The bridge script is placed right after the head tag, once per texture.
            if (!texture.scriptInjected && WebTexture.injectedScript != null) {
                // The flag is set before the head tag is searched for, so it counts as injected
                // even when no head tag is found.
                texture.scriptInjected = true;
                if (WebTexture.injectedScript != null) {
                    String content = WebTexture.injectedScript;
                    // Host info is prepended only when both the SDK name and the SDK version are
                    // non-empty.
                    if (WebTexture.hostSdkName != null && WebTexture.hostSdkName.length() > 0
                            && WebTexture.hostSdkVersion != null && WebTexture.hostSdkVersion.length() > 0) {
                        content = WebTexture.hostInfoScript() + " " + content;
                    }
                    // Finds the start of the head tag, then the '>' that closes it, and inserts
                    // the script right after it. For example, in "<head lang=x><title>" the script
                    // lands just before "<title>". With no head tag, the page loads without the
                    // script.
                    int headStart = WebTexture.indexOfHeadTag(html);
                    if (headStart != -1) {
                        int headEnd = html.indexOf('>', headStart);
                        if (headEnd != -1) {
                            StringBuilder withScript = new StringBuilder(html);
                            withScript.insert(headEnd + 1, "<script type=\"text/javascript\">" + content + "</script>");
                            html = withScript.toString();
                        }
                    }
                }
            }
            texture.webView.setVisibility(View.VISIBLE);
            texture.webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);

            // The check captures currentLoadId as read after onLoadStarted. It reports only if the
            // texture's id is still the same when it runs one second later.
            WebTexture.onLoadStarted(texture);
            new Handler(Looper.getMainLooper()).postDelayed(new PageLoadedCheckTask(texture, texture.currentLoadId), 1000);
        } else if (texture.reportErrors) {
            Plugin.SendMessage("WebTexture", texture.instanceId, "pageError");
        }
    }
}
