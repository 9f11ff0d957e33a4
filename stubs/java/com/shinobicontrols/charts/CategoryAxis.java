/*
 * Stand-in for com.shinobicontrols.charts.CategoryAxis
 * (ShinobiCharts for Android, a commercial library not served by any registry): an axis of categories (text values), at 0, 1, 2... in the order they first appear in the data.
 */
package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

public class CategoryAxis extends Axis<Double, Double> {
    final List<String> categories = new ArrayList<>();

    public CategoryAxis() {
    }

    @Override
    double toAxisValue(Object value) {
        String category = String.valueOf(value);
        int index = categories.indexOf(category);
        if (index < 0) {
            categories.add(category);
            index = categories.size() - 1;
        }
        return index;
    }

    @Override
    void resetData() {
        super.resetData();
        categories.clear();
    }

    @Override
    double[] paddedDataRange(boolean withMargin) {
        if (categories.isEmpty()) {
            return new double[]{-0.5, 0.5};
        }
        return new double[]{-0.5, categories.size() - 0.5};
    }

    @Override
    Range<Double> makeRange(double minimum, double maximum) {
        return new NumberRange(minimum, maximum);
    }

    @Override
    List<Tick> ticks(double minimum, double maximum) {
        List<Tick> ticks = new ArrayList<>();
        int first = (int) Math.max(0, Math.ceil(minimum));
        int last = (int) Math.min(categories.size() - 1, Math.floor(maximum));
        for (int i = first; i <= last; i++) {
            ticks.add(new Tick(i, categories.get(i)));
        }
        return ticks;
    }
}
