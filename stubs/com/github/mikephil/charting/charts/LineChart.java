// Stand-in for MPAndroidChart 2.1's LineChart (a renderer, not served by any registry): keeps its lines, axes and settings, drawing nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * Keeps axes and gesture flags as plain fields; the only range work is the left axis maximum set
 * in setData.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDragEnabled;
    private boolean mScaleEnabled;
    private boolean mDrawGridBackground;
    private boolean mHighlightPerDragEnabled;
    private boolean mPinchZoom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Also sets the left axis maximum to the data's largest value. */
    @Override
    public void setData(LineData data) {
        // The maximum is exactly the largest value, whereas MPAndroidChart adds space above it
        // (ten percent by default); null data throws here.
        mAxisLeft.mAxisMaximum = data.getYMax();
        super.setData(data);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }
}
