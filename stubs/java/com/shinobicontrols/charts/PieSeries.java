/*
 * Stand-in for com.shinobicontrols.charts.PieSeries
 * (ShinobiCharts for Android, a commercial library not served by any registry): a pie.
 */
package com.shinobicontrols.charts;

public class PieSeries extends PieDonutSeries<PieSeriesStyle> {

    public PieSeries() {
        super(new PieSeriesStyle(), new PieSeriesStyle(), 0f);
    }
}
