// Stand-in for MPAndroidChart 2.1's PieDataSet (a renderer, not served by any registry): the slices of a pie.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    private float mSelectionShift;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }
}
