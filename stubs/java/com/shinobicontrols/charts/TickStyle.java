/*
 * Stand-in for com.shinobicontrols.charts.TickStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): how the tick labels of an axis are drawn (sizes in sp).
 */
package com.shinobicontrols.charts;

import android.graphics.Typeface;

public class TickStyle {
    boolean labelsShown = true;
    float labelTextSize = 10f;
    Typeface labelTypeface = Typeface.DEFAULT;
    TickMark.Orientation labelOrientation = TickMark.Orientation.HORIZONTAL;

    public void setLabelsShown(boolean labelsShown) {
        this.labelsShown = labelsShown;
    }

    public void setLabelTextSize(float labelTextSize) {
        this.labelTextSize = labelTextSize;
    }

    public void setLabelTypeface(Typeface labelTypeface) {
        this.labelTypeface = labelTypeface;
    }

    public void setLabelOrientation(TickMark.Orientation labelOrientation) {
        this.labelOrientation = labelOrientation;
    }
}
