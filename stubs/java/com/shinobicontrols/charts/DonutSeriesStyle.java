/*
 * Stand-in for com.shinobicontrols.charts.DonutSeriesStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): the style of a donut series.
 */
package com.shinobicontrols.charts;

public class DonutSeriesStyle extends PieDonutSeriesStyle {
}
