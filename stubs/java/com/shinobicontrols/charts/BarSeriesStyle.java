/*
 * Stand-in for com.shinobicontrols.charts.BarSeriesStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): the style of a bar series.
 */
package com.shinobicontrols.charts;

public class BarSeriesStyle extends SeriesStyle {
}
