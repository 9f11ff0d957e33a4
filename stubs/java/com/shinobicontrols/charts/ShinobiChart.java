/*
 * Stand-in for com.shinobicontrols.charts.ShinobiChart
 * (ShinobiCharts for Android, a commercial library not served by any registry): the chart a SupportChartFragment shows: a title, an x and a y axis, series and a legend, and
 * listeners for range changes, point selection and slice drawing.
 */
package com.shinobicontrols.charts;

public interface ShinobiChart {

    interface OnAxisRangeChangeListener {
        /** The displayed range of the axis was changed by a gesture. */
        void onAxisRangeChange(Axis<?, ?> axis);
    }

    interface OnSeriesSelectionListener {
        void onPointSelectionStateChanged(Series<?> series, int pointIndex);

        void onSeriesSelectionStateChanged(Series<?> series);
    }

    interface OnPieDonutSliceUpdateListener {
        /** Called for each slice as it is drawn; may change its label text and centre. */
        void onUpdateSlice(PieDonutSlice slice, PieDonutSeries<?> series);
    }

    /**
     * Applies a style resource: its android:colorBackground (or android:background colour) becomes the
     * chart's background, its android:textColor the colour of the chart's texts.
     *
     * @param overrideCurrent false keeps colours already applied
     */
    void applyTheme(int themeResId, boolean overrideCurrent);

    void redrawChart();

    void setTitle(String title);

    TitleStyle getTitleStyle();

    void setXAxis(Axis<?, ?> axis);

    void setYAxis(Axis<?, ?> axis);

    Axis<?, ?> getXAxis();

    Axis<?, ?> getYAxis();

    void addSeries(Series<?> series);

    Legend getLegend();

    void setOnAxisRangeChangeListener(OnAxisRangeChangeListener listener);

    void setOnSeriesSelectionListener(OnSeriesSelectionListener listener);

    void setOnPieDonutSliceUpdateListener(OnPieDonutSliceUpdateListener listener);
}
