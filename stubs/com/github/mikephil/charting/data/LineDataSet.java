// Stand-in for MPAndroidChart 2.1's LineDataSet (a renderer, not served by any registry): a line series and its line style.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private float[] mDashPathEffect;
    private float mLineWidth;
    private boolean mDrawCubic;
    private boolean mDrawCircles;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new float[]{lineLength, spaceLength, phase};
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }
}
