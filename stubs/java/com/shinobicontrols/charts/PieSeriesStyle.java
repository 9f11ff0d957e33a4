/*
 * Stand-in for com.shinobicontrols.charts.PieSeriesStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): the style of a pie series.
 */
package com.shinobicontrols.charts;

public class PieSeriesStyle extends PieDonutSeriesStyle {
}
