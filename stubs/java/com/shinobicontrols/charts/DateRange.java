/*
 * Stand-in for com.shinobicontrols.charts.DateRange
 * (ShinobiCharts for Android, a commercial library not served by any registry): a range of a date axis.
 */
package com.shinobicontrols.charts;

import java.util.Date;

class DateRange extends Range<Date> {

    DateRange(double minimumMillis, double maximumMillis) {
        super(minimumMillis, maximumMillis);
    }

    @Override
    public Date getMinimum() {
        return new Date((long) minimum);
    }

    @Override
    public Date getMaximum() {
        return new Date((long) maximum);
    }
}
