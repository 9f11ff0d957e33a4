/*
 * Stand-in for com.shinobicontrols.charts.Range
 * (ShinobiCharts for Android, a commercial library not served by any registry): a span of an axis, from a minimum to a maximum.
 */
package com.shinobicontrols.charts;

public abstract class Range<T> {
    final double minimum;
    final double maximum;

    Range(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public abstract T getMinimum();

    public abstract T getMaximum();

    public double getSpan() {
        return maximum - minimum;
    }
}
