/*
 * Stand-in for com.shinobicontrols.charts.AxisTitleStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): how an axis title is drawn (sizes in sp and dp).
 */
package com.shinobicontrols.charts;

import android.graphics.Typeface;

public class AxisTitleStyle {
    float textSize = 12f;
    float margin = 4f;
    Typeface typeface = Typeface.DEFAULT;
    Title.Orientation orientation = Title.Orientation.HORIZONTAL;

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setOrientation(Title.Orientation orientation) {
        this.orientation = orientation;
    }
}
