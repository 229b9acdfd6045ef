/*
 * Wraps WebView.loadUrl: logs the call and URL, passes both to NetworkBridge, then performs the
 * real load on the given WebView.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class TwitterNetworkBridge {
    //region Partials
    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("TwitterNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/TwitterNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        Logger.d("SafeDKNetwork", "webviewLoadUrl. " + "url: " + url);
        NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
        // The load runs only after the bridge call returns, so the bridge receives the URL first.
        targetInstance.loadUrl(url);
    }

    //endregion
}
