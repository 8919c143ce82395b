/*
 * Draws a faint full ring and then a green arc over it, sized by progress as a share of max;
 * setMax and setProgress each trigger a redraw.
 */
package com.cydavio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc, starting at the top and going clockwise, shows progress of max.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels with the display density.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // For example, 150 with a max of 100 stores 100.
        mProgress = Math.min(progress, mMax);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke, because the stroke is centred on the oval's edge;
        // this keeps the ring inside the padding.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
                getHeight() - getPaddingBottom() - half);
        mPaint.setColor(0x55FFFFFF);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFF4CAF50);
        // The arc starts at -90 degrees, the top; a progress of 25 of 100 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
