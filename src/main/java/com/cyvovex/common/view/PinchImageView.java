/*
 * Draws the picture through its own matrix: fit() resets it to the centred whole-picture scale
 * whenever the drawable or the view size changes, and touches then edit it. The scale detector
 * zooms about the pinch focus between the fit scale and four times it, a move pans by the shift of
 * the fingers' mean point, and keepInView recentres or clamps after each.
 */
package com.cyvovex.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 手势缩放图片：shows the picture fitted to the view; two fingers zoom (up to four times the
 * fitted size) and one or two fingers pan the zoomed picture.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    /**
     * Scale at which the whole picture fits; zoom is kept between it and MAX_ZOOM times it.
     */
    private float mFitScale = 1f;
    private float mLastX, mLastY;
    private ScaleGestureDetector mScaleDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Example: fit 0.5, current 1.8 and factor 1.25 give 2.25, clamped to 2.0;
                // postScale then multiplies by 2.0 / 1.8 about the focus.
                float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the whole picture in the view, at the largest size that fits. */
    private void fit() {
        Drawable drawable = getDrawable();
        // ImageView's constructor can call setImageDrawable before this class's field initialisers
        // run, and then mMatrix is still null.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // Example: a 2000×1000 picture in a 1080×1920 view gives min(0.54, 1.92) = 0.54, so
        // 1080×540 on screen, moved down 690 to centre it.
        mFitScale = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2f, (getHeight() - dh * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float currentScale() {
        mMatrix.getValues(mValues);
        // Only MSCALE_X is read, since fit and onScale scale both axes alike.
        return mValues[Matrix.MSCALE_X];
    }

    /** Centres a picture narrower than the view; keeps a wider one's edges outside the view. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // Example: with size 1080, a picture from 100 to 640 is 540 wide, so the shift is 270
            // - 100 = 170, which centres it.
            return (size - (end - start)) / 2f - start;
        }
        // A larger picture whose left edge has moved inside is pulled back by -start; one ending
        // before the far edge is pushed on by size - end.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // the focus is the mean of the fingers staying down
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as scrolling containers from taking the gesture once it has
                // started.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepInView();
                break;
        }
        // The focus is stored after every event, including a finger going down or up, so the jump
        // of the mean when the finger count changes doesn't pan the picture.
        mLastX = x;
        mLastY = y;
        return true;
    }
}
