/*
 * Image view of the magnifier: the image is fitted into the view and can be zoomed with a pinch or
 * a double tap (which toggles between the fitted size and the largest zoom), and dragged while
 * zoomed. The zoom and drag are kept when the image changes, so a looping map stays zoomed.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

    private static final float MIN_ZOOM = 1.0f;

    /**
     * The user's zoom and drag, in view coordinates, applied after fitting the image to the view.
     */
    private final Matrix mZoomMatrix = new Matrix();
    private float mZoom = MIN_ZOOM;
    private float mMaxZoom = 3.0f;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (mZoom > MIN_ZOOM) {
                    reset();
                } else {
                    zoomBy(mMaxZoom, event.getX(), event.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                updateImageMatrix();
                return true;
            }
        });
    }

    /**
     * Back to the whole image fitted into the view.
     */
    public void reset() {
        mZoom = MIN_ZOOM;
        mZoomMatrix.reset();
        updateImageMatrix();
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateImageMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = Math.max(MIN_ZOOM, Math.min(mZoom * factor, mMaxZoom));
        mZoomMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        updateImageMatrix();
    }

    /**
     * Fits the image into the view, applies the zoom, and moves the image so that it covers the
     * view where it is larger than the view and is centred where it is smaller.
     */
    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        // The super constructor can set an image before this class's fields exist.
        if (mZoomMatrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(mZoomMatrix);

        matrix.mapRect(image);
        float dx = shift(image.left, image.right, getWidth());
        float dy = shift(image.top, image.bottom, getHeight());
        mZoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
