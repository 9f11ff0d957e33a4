/*
 * Stand-in for com.shinobicontrols.charts.NumberRange
 * (ShinobiCharts for Android, a commercial library not served by any registry): a range of a number axis, or of a category axis, whose categories stand at 0, 1, 2...
 */
package com.shinobicontrols.charts;

public class NumberRange extends Range<Double> {

    public NumberRange(Double minimum, Double maximum) {
        super(minimum, maximum);
    }

    @Override
    public Double getMinimum() {
        return minimum;
    }

    @Override
    public Double getMaximum() {
        return maximum;
    }
}
