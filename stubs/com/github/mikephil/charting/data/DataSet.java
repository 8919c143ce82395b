// Stand-in for MPAndroidChart 2.1's DataSet (a renderer, not served by any registry): a labelled series of entries and its style.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Collections;
import java.util.List;

/**
 * Keeps entries and style only; setColor stores an unmodifiable one-colour list, unlike
 * MPAndroidChart, which clears its own list and adds the colour.
 */
public abstract class DataSet<T extends Entry> {

    private final List<T> mYVals;
    private final String mLabel;
    protected List<Integer> mColors;
    protected int mValueTextColor;
    protected float mValueTextSize;
    protected ValueFormatter mValueFormatter;
    protected YAxis.AxisDependency mAxisDependency;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
