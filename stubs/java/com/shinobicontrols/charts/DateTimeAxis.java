/*
 * Stand-in for com.shinobicontrols.charts.DateTimeAxis
 * (ShinobiCharts for Android, a commercial library not served by any registry): an axis of dates, with five evenly spaced ticks.
 */
package com.shinobicontrols.charts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimeAxis extends Axis<Date, Long> {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public DateTimeAxis() {
    }

    @Override
    double toAxisValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return Double.NaN;
    }

    @Override
    double[] paddedDataRange(boolean withMargin) {
        if (!Double.isNaN(dataMinimum) && dataMaximum - dataMinimum <= 0) {
            return new double[]{dataMinimum - DAY_MS, dataMaximum + DAY_MS};
        }
        return super.paddedDataRange(withMargin);
    }

    @Override
    Range<Date> makeRange(double minimum, double maximum) {
        return new DateRange(minimum, maximum);
    }

    @Override
    List<Tick> ticks(double minimum, double maximum) {
        List<Tick> ticks = new ArrayList<>();
        double span = maximum - minimum;
        if (!(span > 0)) {
            return ticks;
        }
        SimpleDateFormat format = new SimpleDateFormat(span > 2 * DAY_MS ? "dd/MM/yy" : "dd/MM HH:mm",
                Locale.getDefault());
        for (int i = 0; i <= 4; i++) {
            double value = minimum + span * i / 4;
            ticks.add(new Tick(value, format.format(new Date((long) value))));
        }
        return ticks;
    }
}
