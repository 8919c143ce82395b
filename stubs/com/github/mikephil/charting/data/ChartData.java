// Stand-in for MPAndroidChart 2.1's ChartData (a renderer, not served by any registry): x labels plus the data sets drawn over them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> mXVals;
    private final List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /** The largest value of all sets, or 0 when there is none. */
    public float getYMax() {
        Float max = null;
        for (T set : mDataSets) {
            for (Entry entry : set.getYVals()) {
                max = max == null ? entry.getVal() : Math.max(max, entry.getVal());
            }
        }
        return max == null ? 0 : max;
    }

    /** The setters below apply to every set. */
    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) {
            set.setValueTextColor(color);
        }
    }
}
