// Stand-in for MPAndroidChart 2.1's YAxisValueFormatter (a renderer, not served by any registry): turns a y-axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
