/*
 * Stand-in for com.shinobicontrols.charts.CartesianSeries
 * (ShinobiCharts for Android, a commercial library not served by any registry): a series drawn against the x and y axes. Series of the same kind with the same stack id are
 * stacked on each other.
 */
package com.shinobicontrols.charts;

public abstract class CartesianSeries<T extends SeriesStyle> extends Series<T> {
    Object stackId;

    CartesianSeries(T style, T selectedStyle) {
        super(style, selectedStyle);
    }
}
