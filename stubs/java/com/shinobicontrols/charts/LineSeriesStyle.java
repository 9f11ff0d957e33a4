/*
 * Stand-in for com.shinobicontrols.charts.LineSeriesStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): the style of a line series (line width in dp); a fill other than NONE fills the area under the line.
 */
package com.shinobicontrols.charts;

public class LineSeriesStyle extends SeriesStyle {
    float lineWidth = 1f;

    public LineSeriesStyle() {
        fillStyle = FillStyle.NONE;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
