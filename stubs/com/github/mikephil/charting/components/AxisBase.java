// Stand-in for MPAndroidChart 2.1's AxisBase (a renderer, not served by any registry): the line and grid settings of an axis.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawAxisLine;
    protected boolean mDrawGridLines;
    protected int mAxisLineColor;
    protected float[] mGridDashPathEffect;

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new float[]{lineLength, spaceLength, phase};
    }
}
