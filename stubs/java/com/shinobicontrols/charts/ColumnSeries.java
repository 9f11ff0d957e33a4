/*
 * Stand-in for com.shinobicontrols.charts.ColumnSeries
 * (ShinobiCharts for Android, a commercial library not served by any registry): vertical columns: the x axis holds the categories, the y axis the values.
 */
package com.shinobicontrols.charts;

public class ColumnSeries extends CartesianSeries<ColumnSeriesStyle> {

    public ColumnSeries() {
        super(new ColumnSeriesStyle(), new ColumnSeriesStyle());
    }

    public void setStackId(int stackId) {
        this.stackId = stackId;
        changed();
    }
}
