// Stand-in for MPAndroidChart 2.1's YAxis (a renderer, not served by any registry): a value axis, its range and labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    /** The largest value of the chart's data, set by the chart with its data. */
    public float mAxisMaximum;
    protected float mCustomAxisMax = Float.NaN;
    /**
     * Starts false, unlike MPAndroidChart 2.1, whose y axis starts at zero.
     */
    protected boolean mStartAtZero;
    protected YAxisValueFormatter mValueFormatter;

    public enum AxisDependency {
        LEFT
    }

    /** The fixed maximum once set, else the data's largest value. */
    public float getAxisMaxValue() {
        return Float.isNaN(mCustomAxisMax) ? mAxisMaximum : mCustomAxisMax;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
