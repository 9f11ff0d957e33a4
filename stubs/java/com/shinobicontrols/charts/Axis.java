/*
 * Stand-in for com.shinobicontrols.charts.Axis
 * (ShinobiCharts for Android, a commercial library not served by any registry): an axis of a chart. Every axis works on numbers: number values as they are, categories by their
 * index (0, 1, 2... in the order they first appear), dates as milliseconds. Its displayed range is the
 * one requested, else the default range, else the data range with a margin; gestures (when enabled) pan
 * and zoom it.
 */
package com.shinobicontrols.charts;

import java.util.List;

public abstract class Axis<T, U> {
    String title = "";
    AxisStyle style = new AxisStyle();
    Range<T> defaultRange;
    double[] requestedRange;
    boolean animation;
    boolean gesturePanning;
    boolean gestureZooming;
    boolean momentumPanning;
    boolean momentumZooming;
    ChartView chart;
    /** Data range as worked out by the chart: NaN while the axis has no data. */
    double dataMinimum = Double.NaN;
    double dataMaximum = Double.NaN;

    Axis() {
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        redraw();
    }

    public AxisStyle getStyle() {
        return style;
    }

    public void setStyle(AxisStyle style) {
        this.style = style;
        redraw();
    }

    /** The range shown until another is requested or reached by a gesture. */
    public void setDefaultRange(Range<T> defaultRange) {
        this.defaultRange = defaultRange;
        redraw();
    }

    public void enableAnimation(boolean enable) {
        animation = enable;
    }

    public void enableGesturePanning(boolean enable) {
        gesturePanning = enable;
    }

    public void enableGestureZooming(boolean enable) {
        gestureZooming = enable;
    }

    public void enableMomentumPanning(boolean enable) {
        momentumPanning = enable;
    }

    public void enableMomentumZooming(boolean enable) {
        momentumZooming = enable;
    }

    public ShinobiChart getChart() {
        return chart;
    }

    public Range<T> getDataRange() {
        if (chart != null) {
            chart.updateDataRanges();
        }
        double[] data = paddedDataRange(false);
        return makeRange(data[0], data[1]);
    }

    public Range<T> getCurrentDisplayedRange() {
        double[] shown = displayedRange();
        return makeRange(shown[0], shown[1]);
    }

    /** Shows the range from minimum to maximum (numbers as the axis works on them). */
    public void requestCurrentDisplayedRange(double minimum, double maximum) {
        if (maximum > minimum) {
            requestedRange = new double[]{minimum, maximum};
            redraw();
        }
    }

    double[] displayedRange() {
        if (requestedRange != null) {
            return requestedRange;
        }
        if (defaultRange != null && defaultRange.getSpan() > 0) {
            return new double[]{defaultRange.minimum, defaultRange.maximum};
        }
        if (chart != null) {
            chart.updateDataRanges();
        }
        return paddedDataRange(true);
    }

    /** The data range; with margin, a little wider so that no point sits on the edge. */
    double[] paddedDataRange(boolean withMargin) {
        double min = dataMinimum;
        double max = dataMaximum;
        if (Double.isNaN(min) || Double.isNaN(max)) {
            return new double[]{0, 1};
        }
        if (max - min <= 0) {
            double half = Math.max(Math.abs(min) * 0.1, 1);
            return new double[]{min - half, max + half};
        }
        if (!withMargin) {
            return new double[]{min, max};
        }
        double margin = (max - min) * 0.05;
        return new double[]{min == 0 ? 0 : min - margin, max == 0 ? 0 : max + margin};
    }

    void redraw() {
        if (chart != null) {
            chart.invalidate();
        }
    }

    /** The number this axis puts the data value at; NaN for a value it cannot place. */
    abstract double toAxisValue(Object value);

    abstract Range<T> makeRange(double minimum, double maximum);

    /** Positions and labels of the ticks shown between minimum and maximum. */
    abstract List<Tick> ticks(double minimum, double maximum);

    /** Forgets what the chart learned from the previous data, before the data ranges are worked out again. */
    void resetData() {
        dataMinimum = Double.NaN;
        dataMaximum = Double.NaN;
    }

    void includeInDataRange(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }
        dataMinimum = Double.isNaN(dataMinimum) ? value : Math.min(dataMinimum, value);
        dataMaximum = Double.isNaN(dataMaximum) ? value : Math.max(dataMaximum, value);
    }

    static final class Tick {
        final double value;
        final String label;

        Tick(double value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
