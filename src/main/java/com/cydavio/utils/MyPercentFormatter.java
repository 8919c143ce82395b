/*
 * Chart value formatter that labels each value with its integer part, truncated toward zero by the
 * int cast: 42.9 shows "42", -3.7 shows "-3".
 */
package com.cydavio.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyPercentFormatter implements ValueFormatter {

    protected DecimalFormat mFormat;
    public MyPercentFormatter() {
        mFormat = new DecimalFormat("###,###,##");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return  (int)value+"";
    }
}
