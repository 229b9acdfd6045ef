/*
 * Performs a synthetic tap on the texture's WebView at the given view coordinates. It enables
 * clicks and touch, clears clickVisited, schedules TouchResetTask 300 ms later, then dispatches a
 * down event and an up event. Touch must be enabled first because TextureWebView rejects touch
 * events while touchEnabled is false.
 */
package com.alteto.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.WebTexture;

public final class SimulateTouchTask implements Runnable {
    @NonNull
    public final WebTexture        texture;
    public final int               touchX, touchY;

    public SimulateTouchTask(@NonNull WebTexture texture, int x, int y) {
        this.texture = texture;
        this.touchX = x;
        this.touchY = y;
    }

    @Override
    public void run() {
        if (texture.destroyed) return;
        if (texture.webView != null) {
            texture.clickEnabled = true;
            texture.clickVisited = false;
            texture.touchEnabled = true;
            // Posting the reset before dispatching is fine because dispatchTouchEvent runs
            // synchronously on this thread and the reset cannot run sooner than 300 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new TouchResetTask(texture), 300);
            // Simulate a user tap.
            long downTime = SystemClock.uptimeMillis();
            // Both events share the same down time and an event time 100 ms later, and they use
            // the same coordinates, so the pair forms a tap at one point.
            long eventTime = SystemClock.uptimeMillis() + 100;
            texture.webView.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime,
                    MotionEvent.ACTION_DOWN, touchX, touchY, 0));
            texture.webView.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime,
                    MotionEvent.ACTION_UP, touchX, touchY, 0));
        }
    }
}
