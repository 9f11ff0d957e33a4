/*
 * Stand-in for com.shinobicontrols.charts.BarSeries
 * (ShinobiCharts for Android, a commercial library not served by any registry): horizontal bars: the y axis holds the categories, the x axis the values.
 */
package com.shinobicontrols.charts;

public class BarSeries extends CartesianSeries<BarSeriesStyle> {

    public BarSeries() {
        super(new BarSeriesStyle(), new BarSeriesStyle());
    }

    public void setStackId(int stackId) {
        this.stackId = stackId;
        changed();
    }
}
