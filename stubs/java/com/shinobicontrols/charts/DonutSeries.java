/*
 * Stand-in for com.shinobicontrols.charts.DonutSeries
 * (ShinobiCharts for Android, a commercial library not served by any registry): a donut: a pie with a hole of half its radius.
 */
package com.shinobicontrols.charts;

public class DonutSeries extends PieDonutSeries<DonutSeriesStyle> {

    public DonutSeries() {
        super(new DonutSeriesStyle(), new DonutSeriesStyle(), 0.5f);
    }
}
