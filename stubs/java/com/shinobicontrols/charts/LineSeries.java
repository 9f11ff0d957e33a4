/*
 * Stand-in for com.shinobicontrols.charts.LineSeries
 * (ShinobiCharts for Android, a commercial library not served by any registry): a line through the points, in the order of the data adapter.
 */
package com.shinobicontrols.charts;

public class LineSeries extends CartesianSeries<LineSeriesStyle> {

    public LineSeries() {
        super(new LineSeriesStyle(), new LineSeriesStyle());
    }
}
