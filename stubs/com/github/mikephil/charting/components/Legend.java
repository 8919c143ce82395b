// Stand-in for MPAndroidChart 2.1's Legend (a renderer, not served by any registry): the legend's settings.
package com.github.mikephil.charting.components;

/**
 * The enums hold only a few of MPAndroidChart's values, for example SQUARE but not CIRCLE.
 */
public class Legend extends ComponentBase {

    protected LegendForm mForm;
    protected LegendPosition mPosition;
    protected LegendDirection mDirection;
    protected float mYEntrySpace;

    public enum LegendForm {
        SQUARE
    }

    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_RIGHT
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setDirection(LegendDirection direction) {
        mDirection = direction;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
