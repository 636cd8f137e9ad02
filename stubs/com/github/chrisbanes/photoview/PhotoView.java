// Project stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), written from the
// app's calls; the real library is not available in this build.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x around the fingers) and pans with one finger
 * while zoomed. While zoomed the scale type is MATRIX; back at 1x the original scale type returns.
 * A plain tap still reaches the OnClickListener; a pinch or pan does not count as a click.
 */
public class PhotoView extends ImageView {

    /**
     * Zoom stops at 4x here. The real PhotoView's default maximum is 3x, and it also zooms on a
     * double tap, which this stub does not.
     */
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final int touchSlop;
    private ScaleType restoreType;
    private boolean zoomed;
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean gesture;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            gesture = false;
            downX = lastX = ev.getX();
            downY = lastY = ev.getY();
        }
        if (!gesture && (ev.getPointerCount() > 1 || scaleDetector.isInProgress())) {
            beginGesture(ev);
        }
        if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            float x = ev.getX();
            float y = ev.getY();
            if (!gesture && scale > 1f
                    && Math.hypot(x - downX, y - downY) > touchSlop) {
                beginGesture(ev);
            }
            if (gesture && scale > 1f) {
                matrix.postTranslate(x - lastX, y - lastY);
                fixBounds();
                setImageMatrix(matrix);
            }
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // Continue the pan from the finger that stays down without a jump.
            int keep = ev.getActionIndex() == 0 ? 1 : 0;
            lastX = ev.getX(keep);
            lastY = ev.getY(keep);
        }
        if (gesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                gesture = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** From here until the last finger lifts, events are a zoom/pan, so the pending tap is cancelled. */
    private void beginGesture(MotionEvent ev) {
        gesture = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!zoomed) {
            // Start from the picture as it is shown now.
            restoreType = getScaleType();
            matrix.set(getImageMatrix());
            if (restoreType == ScaleType.FIT_XY) {
                matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
            }
            scale = 1f;
            zoomed = true;
            super.setScaleType(ScaleType.MATRIX);
        }
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        scale = target;
        matrix.postScale(applied, applied, focusX, focusY);
        if (scale <= 1.0001f) {
            resetZoom();
            return;
        }
        fixBounds();
        setImageMatrix(matrix);
    }

    /** Keeps the picture centred when smaller than the view and edge-to-edge when larger. */
    private void fixBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private void resetZoom() {
        // Runs from the ImageView constructor too, before this class's fields are set.
        if (matrix == null) {
            return;
        }
        scale = 1f;
        if (!zoomed) {
            return;
        }
        zoomed = false;
        matrix.reset();
        if (restoreType == ScaleType.MATRIX) {
            setImageMatrix(matrix);
        } else {
            super.setScaleType(restoreType);
        }
        restoreType = null;
    }
}
