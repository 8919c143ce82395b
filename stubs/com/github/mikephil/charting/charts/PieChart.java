// Stand-in for MPAndroidChart 2.1's PieChart (a renderer, not served by any registry): keeps its slices and settings, drawing nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Each setter only records its value, while MPAndroidChart uses these values to lay out the hole,
 * centre text and slice labels.
 */
public class PieChart extends Chart<PieData> {

    private int mDescriptionColor;
    private boolean mDrawHole;
    private boolean mHoleTransparent;
    private float mHoleRadius;
    private boolean mDrawCenterText;
    private boolean mDrawSliceText;
    private boolean mRotationEnabled;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescriptionColor(int color) {
        mDescriptionColor = color;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        mHoleTransparent = enabled;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }
}
