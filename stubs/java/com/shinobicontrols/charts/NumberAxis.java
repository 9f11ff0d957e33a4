/*
 * Stand-in for com.shinobicontrols.charts.NumberAxis
 * (ShinobiCharts for Android, a commercial library not served by any registry): an axis of numbers, with ticks at round steps.
 */
package com.shinobicontrols.charts;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NumberAxis extends Axis<Double, Double> {

    public NumberAxis() {
    }

    @Override
    double toAxisValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    @Override
    Range<Double> makeRange(double minimum, double maximum) {
        return new NumberRange(minimum, maximum);
    }

    @Override
    List<Tick> ticks(double minimum, double maximum) {
        List<Tick> ticks = new ArrayList<>();
        double span = maximum - minimum;
        if (!(span > 0)) {
            return ticks;
        }
        double rough = span / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double step;
        if (rough / magnitude >= 5) {
            step = 5 * magnitude;
        } else if (rough / magnitude >= 2) {
            step = 2 * magnitude;
        } else {
            step = magnitude;
        }
        DecimalFormat format = new DecimalFormat(step >= 1 ? "#,##0" : "#,##0.##");
        for (double value = Math.ceil(minimum / step) * step; value <= maximum + step * 1e-9; value += step) {
            ticks.add(new Tick(value, format.format(Math.abs(value) < step * 1e-9 ? 0 : value)));
        }
        return ticks;
    }
}
