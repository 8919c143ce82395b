// Stand-in for MPAndroidChart 2.1's LineData (a renderer, not served by any registry): the line series of a LineChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
