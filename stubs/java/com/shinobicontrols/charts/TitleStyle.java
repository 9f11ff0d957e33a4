/*
 * Stand-in for com.shinobicontrols.charts.TitleStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): how the chart title is drawn (sizes in sp and dp).
 */
package com.shinobicontrols.charts;

import android.graphics.Typeface;

public class TitleStyle {
    Title.Position position = Title.Position.CENTER;
    Typeface typeface = Typeface.DEFAULT;
    float margin = 4f;
    float padding = 4f;
    float textSize = 16f;

    public void setPosition(Title.Position position) {
        this.position = position;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
