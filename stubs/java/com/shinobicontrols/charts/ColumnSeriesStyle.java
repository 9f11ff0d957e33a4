/*
 * Stand-in for com.shinobicontrols.charts.ColumnSeriesStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): the style of a column series.
 */
package com.shinobicontrols.charts;

public class ColumnSeriesStyle extends SeriesStyle {
}
