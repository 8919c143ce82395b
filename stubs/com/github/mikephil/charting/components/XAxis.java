// Stand-in for MPAndroidChart 2.1's XAxis (a renderer, not served by any registry): the x labels and their settings.
package com.github.mikephil.charting.components;

import java.util.List;

public class XAxis extends AxisBase {

    /** Only every mAxisLabelModulus-th label is drawn. */
    public int mAxisLabelModulus = 1;
    protected List<String> mValues;
    protected XAxisPosition mPosition;
    protected boolean mAvoidFirstLastClipping;

    public enum XAxisPosition {
        BOTTOM
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }
}
