/*
 * Stand-in for com.shinobicontrols.charts.AxisStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): how an axis line, its title and its tick labels are drawn (line width in dp).
 */
package com.shinobicontrols.charts;

import android.graphics.Color;

public class AxisStyle {
    float lineWidth = 1f;
    int lineColor = Color.GRAY;
    AxisTitleStyle titleStyle = new AxisTitleStyle();
    TickStyle tickStyle = new TickStyle();

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public AxisTitleStyle getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(AxisTitleStyle titleStyle) {
        this.titleStyle = titleStyle;
    }

    public TickStyle getTickStyle() {
        return tickStyle;
    }

    public void setTickStyle(TickStyle tickStyle) {
        this.tickStyle = tickStyle;
    }
}
