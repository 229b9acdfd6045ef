package com.alteto.nativeplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alteto.internal.JsBridge;
import com.alteto.internal.OpenUrlTask;
import com.alteto.internal.PageLoadTask;
import com.alteto.internal.ScheduledTask;
import com.alteto.internal.ShowWebViewTask;
import com.alteto.internal.SimulateTouchTask;
import com.alteto.internal.TextureWebView;
import com.alteto.internal.VisibilityCheckTask;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

/**
 * An HTML page that a web view draws into a texture of the Unity game. The host sets the statics,
 * viewable and reportErrors, and calls the instance methods; the work runs on the UI thread.
 */
public final class WebTexture {
    /** The name under which the page's bridge script finds JsBridge. */
    public static final String BRIDGE_NAME = "AltetoJsBridge";

    /** The host's bridge script, placed into the first page of each texture. */
    @Nullable
    public static String injectedScript;
    @Nullable
    public static String hostSdkName;
    @Nullable
    public static String hostSdkVersion;

    public final int instanceId;
    public final int width, height;
    public volatile boolean reportErrors;
    public volatile boolean viewable;

    @Nullable
    public volatile TextureWebView webView;
    @Nullable
    public Bitmap bitmap;
    @Nullable
    public Canvas canvas;
    public final Object drawLock = new Object();

    public volatile boolean destroyed;
    public volatile boolean bridgeBooted;
    public volatile boolean scriptInjected;
    public volatile boolean clickEnabled;
    public volatile boolean clickVisited;
    public volatile boolean touchEnabled;

    // Guarded by this.
    public boolean pageLoaded;
    public boolean pageLoadedOnce;
    public boolean pageFinished;
    public boolean pageFailed;
    public boolean visibilityChecking;
    public boolean drawn;
    public int drawState;
    public int currentLoadId;
    @Nullable
    public ScheduledTask visibilityScheduler;

    public WebTexture(int instanceId, int width, int height) {
        this.instanceId = instanceId;
        this.width = width;
        this.height = height;
        // webView stays null until createView has run on the UI thread. Called on that thread,
        // createView runs at once.
        UnityPlayer.currentActivity.runOnUiThread(this::createView);
    }

    // A size the bitmap can't take leaves the texture without a web view.
    private void createView() {
        try {
            Activity activity = UnityPlayer.currentActivity;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Swapped under drawLock, which readFrame holds while copying.
            synchronized (drawLock) {
                this.bitmap = bitmap;
                this.canvas = new Canvas(bitmap);
            }
            TextureWebView view = new TextureWebView(this, activity);
            view.getSettings().setJavaScriptEnabled(true);
            // Added before any load; a WebView's pages see an interface only after a load that
            // follows its adding.
            view.addJavascriptInterface(new JsBridge(this), BRIDGE_NAME);
            view.setWebViewClient(new LoadStateClient());
            activity.addContentView(view, new ViewGroup.LayoutParams(width, height));
            // Published last, so a thread that reads the volatile field sees a view with its
            // settings and client in place.
            webView = view;
        } catch (Throwable ignored) {}
    }

    public void loadHtml(@NonNull String html) {
        UnityPlayer.currentActivity.runOnUiThread(new PageLoadTask(this, html));
    }

    public void simulateTouch(int x, int y) {
        UnityPlayer.currentActivity.runOnUiThread(new SimulateTouchTask(this, x, y));
    }

    public void show() {
        UnityPlayer.currentActivity.runOnUiThread(new ShowWebViewTask(this));
    }

    public void destroy() {
        // Set before the post, so tasks already queued see it and return.
        destroyed = true;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Removes the pending check so that it cannot post work for a removed view.
            dropVisibilityCheck(this);
            TextureWebView view = webView;
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) parent.removeView(view);
                view.destroy();
            }
        });
    }

    /**
     * The last drawn frame as RGBA bytes, row by row, or null while the page has not drawn.
     */
    @Nullable
    public byte[] readFrame() {
        synchronized (this) {
            // drawn is guarded by this, the pixels by drawLock; the two locks are never held
            // together.
            if (!drawn) return null;
        }
        synchronized (drawLock) {
            // ARGB_8888 takes 4 bytes a pixel, so a 64 × 32 texture gives 8192 bytes.
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            return pixels.array();
        }
    }

    public void onBridgeBooted() {
        Plugin.SendMessage("WebTexture", instanceId, "bridgeBooted");
    }

    public static void openUrl(@NonNull WebTexture texture, @NonNull String url) {
        UnityPlayer.currentActivity.runOnUiThread(new OpenUrlTask(texture, url));
    }

    /** Puts back the state of one load, so that the next page can boot and report. */
    public static void resetState(@NonNull WebTexture texture) {
        // pageFailed and drawn are guarded by this; bridgeBooted is volatile and set outside the
        // lock.
        synchronized (texture) {
            texture.pageFailed = false;
            texture.drawn = false;
        }
        texture.bridgeBooted = false;
        // The old load's check is removed so that it cannot end or restart the check of the next
        // load.
        dropVisibilityCheck(texture);
    }

    public static void onLoadStarted(@NonNull WebTexture texture) {
        ScheduledTask scheduler = new ScheduledTask(new VisibilityCheckTask(texture));
        synchronized (texture) {
            // Each load gets a new id; the tests show that only the latest load reports
            // pageLoaded.
            texture.currentLoadId++;
            texture.visibilityChecking = true;
            texture.visibilityScheduler = scheduler;
        }
        // Posted after the lock is released.
        scheduler.handler.postDelayed(scheduler.task, scheduler.delayMillis);
    }

    private static void dropVisibilityCheck(@NonNull WebTexture texture) {
        ScheduledTask scheduler;
        synchronized (texture) {
            scheduler = texture.visibilityScheduler;
            texture.visibilityScheduler = null;
        }
        if (scheduler != null) scheduler.handler.removeCallbacks(scheduler.task);
    }

    /** Hands the host's name and version to the page, as-is, before the bridge script runs. */
    @NonNull
    public static String hostInfoScript() {
        // A null field becomes the text null. For example, "game" and "2.1" give
        // window.hostSdkName = 'game'; window.hostSdkVersion = '2.1';
        return "window.hostSdkName = '" + hostSdkName + "'; window.hostSdkVersion = '" + hostSdkVersion + "';";
    }

    /** The start of the first "<head" tag in any case, not "<header", or -1. */
    public static int indexOfHeadTag(@NonNull String html) {
        // i + 5 < length requires a character after "<head", so a "<head" at the very end is not
        // matched.
        for (int i = html.indexOf('<'); i != -1 && i + 5 < html.length(); i = html.indexOf('<', i + 1)) {
            char next = html.charAt(i + 5);
            // "<HEAD\n>" matches; "<header>" does not, since the character after "<head" is 'e'.
            if (html.regionMatches(true, i, "<head", 0, 5) && (next == '>' || Character.isWhitespace(next))) {
                return i;
            }
        }
        return -1;
    }

    // Records how the main frame's load ended, for PageLoadedCheckTask.
    private final class LoadStateClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The callbacks come on the UI thread; the fields are guarded by this.
            synchronized (WebTexture.this) {
                pageFinished = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors in sub-frames leave pageFailed as it is.
            if (request.isForMainFrame()) {
                synchronized (WebTexture.this) {
                    pageFailed = true;
                }
            }
        }
    }
}
