// Stand-in for MPAndroidChart 2.1's ComponentBase (a renderer, not served by any registry): what axes and legends share.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /**
     * Starts false, unlike MPAndroidChart, where components start enabled.
     */
    protected boolean mEnabled;
    protected float mTextSize;
    protected int mTextColor;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
