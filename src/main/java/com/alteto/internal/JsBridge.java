/*
 * Exposes these methods to the page's JavaScript, which calls them on a WebView background thread.
 * boot and impression therefore hand their work to the UI thread through Unity's activity.
 * runCommand parses its arguments on the calling thread and acts only on an "open" command for a
 * URL.
 */
package com.alteto.internal;

import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.WebTexture;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsBridge {
    @NonNull
    public final WebTexture texture;

    public JsBridge(@NonNull WebTexture texture) {
        this.texture = texture;
    }

    @JavascriptInterface
    public void consoleLog(@NonNull String value) {
        Log.d("ALTETO", "console.log: " + value);
    }

    @JavascriptInterface
    public void boot() {
        UnityPlayer.currentActivity.runOnUiThread(new BridgeBootTask(this));
    }

    @JavascriptInterface
    public void impression(@NonNull String data) {
        UnityPlayer.currentActivity.runOnUiThread(new ImpressionTask(this, data));
    }

    @JavascriptInterface
    public void runCommand(@NonNull String method, @NonNull String args) {
        try {
            JSONArray argsJson = new JSONArray(args);
            // Commands are ignored unless clickEnabled is set, which SimulateTouchTask does before
            // its synthetic tap.
            if (texture.clickEnabled) {
                if ("open".equals(method) && argsJson.length() >= 2) {
                    if ("url".equals(argsJson.getString(0))) {
                        String url = argsJson.getString(1);
                        if (url != null) {
                            WebTexture.openUrl(texture, url);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON only prints a stack trace, and nothing is opened.
            e.printStackTrace();
        }
    }
}
