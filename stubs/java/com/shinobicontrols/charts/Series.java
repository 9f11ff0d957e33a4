/*
 * Stand-in for com.shinobicontrols.charts.Series
 * (ShinobiCharts for Android, a commercial library not served by any registry): a titled set of points (from its data adapter) drawn in a style; points can be selected by touch.
 */
package com.shinobicontrols.charts;

import java.util.HashSet;
import java.util.Set;

public abstract class Series<T extends SeriesStyle> {
    public enum SelectionMode {
        NONE, POINT_SINGLE
    }

    String title = "";
    T style;
    T selectedStyle;
    DataAdapter<?, ?> dataAdapter;
    SelectionMode selectionMode = SelectionMode.NONE;
    final Set<Integer> selectedPoints = new HashSet<>();
    ChartView chart;
    private final Runnable mDataChanged = new Runnable() {
        @Override
        public void run() {
            if (chart != null) {
                chart.seriesChanged();
            }
        }
    };

    Series(T style, T selectedStyle) {
        this.style = style;
        this.selectedStyle = selectedStyle;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setStyle(T style) {
        this.style = style;
        changed();
    }

    public void setSelectedStyle(T selectedStyle) {
        this.selectedStyle = selectedStyle;
        changed();
    }

    public void setDataAdapter(DataAdapter<?, ?> dataAdapter) {
        if (this.dataAdapter != null) {
            this.dataAdapter.removeUpdateListener(mDataChanged);
        }
        this.dataAdapter = dataAdapter;
        if (dataAdapter != null) {
            dataAdapter.addUpdateListener(mDataChanged);
        }
        changed();
    }

    public DataAdapter<?, ?> getDataAdapter() {
        return dataAdapter;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isPointSelected(int index) {
        return selectedPoints.contains(index);
    }

    int size() {
        return dataAdapter == null ? 0 : dataAdapter.size();
    }

    void changed() {
        mDataChanged.run();
    }
}
