package com.alteto.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alteto.nativeplugin.WebTexture;

/**
 * A web view that renders into its texture and takes no input except during simulated taps.
 */
@SuppressLint("ViewConstructor")
public final class TextureWebView extends WebView {
    public final WebTexture textureRef;

    public TextureWebView(@NonNull WebTexture texture, @NonNull Context context) {
        super(context);
        this.textureRef = texture;
    }

    // Draws into the texture's own canvas instead of the given one.
    @Override
    public void onDraw(Canvas canvas) {
        synchronized (textureRef) {
            // drawState 1 marks drawing in progress. It is reset to 0 afterwards only if no other
            // thread changed it meanwhile.
            textureRef.drawState = 1;
        }
        // The canvas is guarded by drawLock rather than the texture lock, so state flags can
        // change while drawing is underway.
        synchronized (textureRef.drawLock) {
            super.onDraw(textureRef.canvas);
        }
        synchronized (textureRef) {
            textureRef.drawn = true;
            if (textureRef.drawState == 1) {
                textureRef.drawState = 0;
            }
        }
    }

    // Touch events are handled only while touch is enabled.
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // touchEnabled is set only inside the short simulated-tap window, so real input is
        // dropped.
        if (textureRef.touchEnabled) return super.onTouchEvent(ev);
        return false;
    }

    // Generic motion events are ignored.
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    // Touch events are filtered out unless touch is enabled.
    @Override
    public boolean onFilterTouchEventForSecurity(@NonNull MotionEvent event) {
        return textureRef.touchEnabled;
    }

    // Hover events are ignored.
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    // No pointer icon is shown.
    @Nullable
    @Override
    public PointerIcon onResolvePointerIcon(@NonNull MotionEvent event, int pointerIndex) {
        return null;
    }
}
