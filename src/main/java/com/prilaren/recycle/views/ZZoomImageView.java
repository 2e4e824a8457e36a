/*
 * All zoom and pan state lives in mMatrix. onTouchEvent changes it through a ScaleGestureDetector
 * for pinches and a GestureDetector for drags and taps. Every change then goes through
 * applyMatrix, which pulls the image back into the view before setting the image matrix.
 * mBaseScale is the fit scale set by centerImage, and zoom is clamped between it and MAX_ZOOM
 * times it. centerImage returns without effect when there is no drawable or the scale type is not
 * MATRIX, and it is retried only on a size change. moveToCenter therefore belongs after the image
 * and scale type are set.
 */
package com.prilaren.recycle.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag and double-tap zoom while its scale type is MATRIX. A single tap
 * calls the ClickCloseListener (or the click listener when none is set). moveToCenter fits the
 * image into the view and centres it. Inside a ViewPager the pages only swipe once the zoomed
 * image has reached its edge.
 */
public class ZZoomImageView extends ImageView {

    public interface ClickCloseListener {
        void close();
    }

    /**
     * Both limits are multiples of mBaseScale, not absolute scales.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array that getScale reads the matrix into.
     */
    private final float[] mValues = new float[9];
    /**
     * Reused by getImageRect, so callers read the returned rect before the next call.
     */
    private final RectF mRect = new RectF();
    /**
     * Fit scale from centerImage; it stays 1 until the image has been centred.
     */
    private float mBaseScale = 1f;
    /**
     * Set by moveToCenter and never cleared, so every later size change refits the image and drops
     * the zoom.
     */
    private boolean mCenterRequested = false;
    private ClickCloseListener mClickCloseListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZZoomImageView(Context context) {
        this(context, null);
    }

    public ZZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!isMatrixMode()) {
                    return false;
                }
                // getScale reads only MSCALE_X, which is the whole scale because every scale here
                // is uniform and nothing rotates.
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the resulting scale, then scales by the ratio so the matrix lands exactly
                // on the clamped value. Example: base 0.5, scale 1.8 and factor 1.2 give 2.16,
                // which is capped at 2.0, so postScale uses 2.0 / 1.8.
                float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_ZOOM));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning pauses during a pinch, so the two gestures do not both move the matrix.
                if (!isMatrixMode() || mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isMatrixMode()) {
                    return false;
                }
                // 放大与还原之间切换
                float scale = getScale();
                // Any scale above the base, with 1% tolerance for float error, zooms back to the
                // base. At the base it zooms to twice the base around the tap point.
                float target = scale > mBaseScale * 1.01f ? mBaseScale : mBaseScale * DOUBLE_TAP_ZOOM;
                mMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed waits out the double-tap timeout, so a double tap never
                // also closes.
                if (mClickCloseListener != null) {
                    mClickCloseListener.close();
                } else {
                    performClick();
                }
                return true;
            }
        });
    }

    public void setClickCloseListener(ClickCloseListener listener) {
        mClickCloseListener = listener;
    }

    /**
     * Fits the current image into the view and centres it, now or once the view has a size.
     */
    public void moveToCenter() {
        mCenterRequested = true;
        if (getWidth() > 0 && getHeight() > 0) {
            // Without a size the fit cannot be computed, so onSizeChanged does it once a size
            // arrives.
            centerImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mCenterRequested && w > 0 && h > 0) {
            centerImage();
        }
    }

    private void centerImage() {
        Drawable d = getDrawable();
        if (d == null || !isMatrixMode() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Fits the whole image. Example: a 1000x800 view and a 2000x1000 image give min(0.5, 0.8)
        // = 0.5. The image becomes 1000x500 and is centred with 150 px above and below. The reset
        // drops any earlier zoom and pan.
        mBaseScale = Math.min(vw / dw, vh / dh);
        mMatrix.reset();
        mMatrix.postScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((vw - dw * mBaseScale) / 2f, (vh - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. The scale detector runs first, so isInProgress is
        // current when onScroll checks it.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always returning true keeps the whole gesture in this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isMatrixMode() || getDrawable() == null) {
            return false;
        }
        // Lets a parent such as ViewPager ask whether the image can still pan. It can scroll left
        // while its left edge is off the view, and right while its right edge passes the inner
        // width. The 0.5 px margin absorbs float error.
        RectF rect = getImageRect();
        if (direction < 0) {
            return rect.left < -0.5f;
        }
        return rect.right > getWidth() - getPaddingLeft() - getPaddingRight() + 0.5f;
    }

    private boolean isMatrixMode() {
        return getScaleType() == ScaleType.MATRIX;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        return mRect;
    }

    //保持图片在视图内: 小于视图时居中, 大于视图时边缘不留空
    private void applyMatrix() {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getImageRect();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // An image narrower than the view is centred on that axis. A wider one may not show a gap,
        // so an edge inside the view is moved to the view's edge. Example: view width 1000 and an
        // image spanning 100 to 1300 give dx = -100.
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        // The correction is applied after the gesture's own change, so each gesture step ends
        // within bounds.
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
