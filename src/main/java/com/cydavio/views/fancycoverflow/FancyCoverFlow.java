package com.cydavio.views.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose items fade, desaturate, shrink and turn the farther they are from its centre,
 * reaching the unselected values at the action distance.
 */
public class FancyCoverFlow extends Gallery {

    private final Camera mCamera = new Camera();
    private final ColorMatrix mColorMatrix = new ColorMatrix();
    private final Paint mPaint = new Paint();
    private float mUnselectedAlpha = 0.3f;
    private float mUnselectedSaturation = 0f;
    private float mUnselectedScale = 0.75f;
    private int mMaxRotation = 75;
    private float mScaleDownGravity = 0.5f;
    private int mActionDistance = Integer.MAX_VALUE;

    public FancyCoverFlow(Context context) {
        super(context);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Super is not called; the alpha is applied in getChildStaticTransformation.
     */
    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        mUnselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        mUnselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        mUnselectedScale = unselectedScale;
    }

    /** Degrees an item at the action distance is turned about its vertical axis. */
    public void setMaxRotation(int maxRotation) {
        mMaxRotation = maxRotation;
    }

    /** Where items shrink towards: 0 top, 0.5 centre, 1 bottom. */
    public void setScaleDownGravity(float scaleDownGravity) {
        mScaleDownGravity = scaleDownGravity;
    }

    /** Distance from the centre at which the full effect applies; Integer.MAX_VALUE means the
     * distance at which an item leaves the view. */
    public void setActionDistance(int actionDistance) {
        mActionDistance = actionDistance;
    }

    /** -1 to 1: how far the child is left or right of the centre, relative to the action distance. */
    private float effectsAmount(View child) {
        // With a 1000 px view and a 300 px child the distance is 650, where the child's near edge
        // reaches the view's edge.
        int distance = mActionDistance == Integer.MAX_VALUE ? (getWidth() + child.getWidth()) / 2 : mActionDistance;
        // Child centre minus view centre, so negative on the left.
        float offset = child.getLeft() + child.getWidth() / 2f - getWidth() / 2f;
        return Math.max(-1f, Math.min(1f, offset / distance));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float amount = effectsAmount(child);
        float abs = Math.abs(amount);
        t.clear();
        // TYPE_BOTH makes both the alpha and the matrix apply.
        t.setTransformationType(Transformation.TYPE_BOTH);
        // Linear in the amount: halfway, with an unselected alpha of 0.3, gives 0.65.
        t.setAlpha(1 + (mUnselectedAlpha - 1) * abs);
        Matrix matrix = t.getMatrix();
        float pivotX = child.getWidth() / 2f;
        float pivotY = child.getHeight() * mScaleDownGravity;
        mCamera.save();
        // Items on either side of the centre turn opposite ways.
        mCamera.rotateY(-amount * mMaxRotation);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // 0.75 at the action distance, 0.875 halfway, with the default scale.
        float scale = 1 + (mUnselectedScale - 1) * abs;
        // The camera rotates about the child's origin. Shifting to the pivot first and back last
        // makes rotation and scale act about the centre column at the gravity height.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(pivotX, pivotY);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float abs = Math.abs(effectsAmount(child));
        // No layer is used when saturation would not change: a setting of 1, or an item at the
        // centre.
        if (mUnselectedSaturation == 1 || abs == 0) {
            return super.drawChild(canvas, child, drawingTime);
        }
        mColorMatrix.setSaturation(1 + (mUnselectedSaturation - 1) * abs);
        mPaint.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
        // The filter acts when the offscreen layer is drawn back, so it covers all of the child's
        // drawing.
        int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mPaint,
                Canvas.ALL_SAVE_FLAG);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return more;
    }
}
