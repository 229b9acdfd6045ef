/*
 * Hosts an ad's media in a view whose drawn children can be clipped to rounded corners, and
 * forwards loading, listener lookup and settings to the MediaViewImpl built by createViewImpl.
 * Radii come from XML attributes at construction or from setCornerRadius, are clamped to zero or
 * more, and take effect in dispatchDraw. Each media method casts getViewImpl() to MediaViewImpl,
 * so it relies on that object being the one createViewImpl returned.
 */
package com.talmevex.adsdk.api.adview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmevex.adsdk.R;
import com.talmevex.adsdk.base.request.AdRequest;
import com.talmevex.adsdk.inner.view.AbstractViewImpl;
import com.talmevex.adsdk.inner.view.MediaViewImpl;
import com.talmevex.adsdk.inner.placement.AdPlacement;
import com.talmevex.adsdk.inner.tracking.event.AdEventTracker;
import com.talmevex.adsdk.inner.response.model.AdResponse;

public class AdMediaView extends BaseAdView {
    /**
     * Corner radii in pixels, never negative after setCornerRadii; all four at zero means no
     * clipping.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private final RectF bounds = new RectF();
    private final Path clipPath = new Path();

    public AdMediaView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AdMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void setCornerRadii(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        // Negative input becomes 0, so a corner given -4 is drawn square; invalidate() then
        // schedules a redraw so dispatchDraw uses the new clip.
        this.topLeftRadius = Math.max(0.0F, topLeftRadius);
        this.topRightRadius = Math.max(0.0F, topRightRadius);
        this.bottomLeftRadius = Math.max(0.0F, bottomLeftRadius);
        this.bottomRightRadius = Math.max(0.0F, bottomRightRadius);
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Without attributes, as in the one-argument constructor, all radii stay at their default
        // of 0.
        if (attrs == null) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MediaView);
        try {
            float radius = typedArray.getDimension(R.styleable.MediaView_talmevex_radius, 0f);
            // A positive uniform radius overrides the per-corner attributes: radius 8 gives all
            // four corners 8 even if topLeftRadius is 12, and the four corner values are read only
            // when it is 0 or absent.
            if (radius > 0f) {
                setCornerRadius(radius);
            } else {
                setCornerRadii(typedArray.getDimension(R.styleable.MediaView_talmevex_topLeftRadius, 0f),
                        typedArray.getDimension(R.styleable.MediaView_talmevex_topRightRadius, 0f),
                        typedArray.getDimension(R.styleable.MediaView_talmevex_bottomLeftRadius, 0f),
                        typedArray.getDimension(R.styleable.MediaView_talmevex_bottomRightRadius, 0f));
            }
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected final AbstractViewImpl createViewImpl() {
        return new MediaViewImpl(this);
    }

    public final void loadAd(AdPlacement adPlacement, AdRequest adRequest) {
        MediaViewImpl vi = (MediaViewImpl) getViewImpl();
        vi.loadAd(adPlacement, adRequest);
    }

    public final void loadAdWithConfig(AdPlacement adPlacement, AdResponse adResponse, AdEventTracker eventTracker) {
        MediaViewImpl vi = (MediaViewImpl) getViewImpl();
        vi.loadAdWithConfig(adPlacement, adResponse, eventTracker);
    }

    /**
     * Assumes the view implementation also implements MediaListener; otherwise the cast throws
     * ClassCastException.
     */
    public final MediaListener getListener() {
        return (MediaListener) getViewImpl();
    }

    public final void release() {
        MediaViewImpl vi = (MediaViewImpl) getViewImpl();
        // Clears the bitmap before calling release on the image view, then drops each reference so
        // a later call skips these null-guarded steps.
        if (vi.imageView != null) {
            vi.imageView.setImageBitmap(null);
            vi.imageView.release();
            vi.imageView = null;
        }
        if (vi.blurImageView != null) {
            vi.blurImageView.setImageDrawable(null);
            vi.blurImageView = null;
        }

        vi.refreshCount++;
        if (vi.videoPlayer != null) {
            vi.videoPlayer.destroy();
            vi.videoPlayer = null;
        }

        // Removes every child view last, after the image and video objects have been released.
        vi.container.removeAllViews();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With all radii at 0 the children draw unclipped and the canvas is left untouched.
        boolean hasRadius = topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0;
        if (!hasRadius) {
            super.dispatchDraw(canvas);
            return;
        }
        // The save count lets restoreToCount undo the clip, so it affects only this view's
        // children and not later drawing on the same canvas.
        int saveCount = canvas.save();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Path.addRoundRect takes x,y radius pairs clockwise from top-left, so bottom-right comes
        // before bottom-left; topLeft 10 with the rest 0 rounds only the upper left corner.
        clipPath.addRoundRect(bounds, new float[]{
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius
        }, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);

    }

    /**
     * Can return null, for example after release has cleared imageView.
     */
    public View getImage() {
        MediaViewImpl vi = (MediaViewImpl) getViewImpl();
        return vi.imageView;
    }

    public VideoController getVideoController() {
        MediaViewImpl viewImpl = (MediaViewImpl) getViewImpl();
        return viewImpl.videoController;
    }

    public void setCornerRadius(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    public void setImageBlurBorder(boolean imageBlurBorder) {
        MediaViewImpl vi = (MediaViewImpl) getViewImpl();
        vi.imageBlurBorder = imageBlurBorder;
    }

    public void setMediaAreaClickable(boolean clickable) {
        MediaViewImpl vi = (MediaViewImpl) getViewImpl();
        vi.mediaAreaClickable = clickable;
    }

    public void setOtherClickAreaClick(boolean clickable) {
        MediaViewImpl vi = (MediaViewImpl) getViewImpl();
        vi.otherClickAreaClickable = clickable;
    }

    public interface MediaListener {
        void onStateChanged(boolean state);

        void onClicked();

        void onClosed();
    }
}
