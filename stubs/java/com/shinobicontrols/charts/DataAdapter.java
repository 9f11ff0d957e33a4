/*
 * Stand-in for com.shinobicontrols.charts.DataAdapter
 * (ShinobiCharts for Android, a commercial library not served by any registry): the points of a series, in order; the chart redraws when they change.
 */
package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<Tx, Ty> {
    protected final List<Data<Tx, Ty>> dataPoints = new ArrayList<>();
    private final List<Runnable> mUpdateListeners = new ArrayList<>();

    public Data<Tx, Ty> get(int index) {
        return dataPoints.get(index);
    }

    public int size() {
        return dataPoints.size();
    }

    /** Tells the charts showing this adapter that its points changed. */
    protected void fireUpdateHandler() {
        for (Runnable listener : new ArrayList<>(mUpdateListeners)) {
            listener.run();
        }
    }

    void addUpdateListener(Runnable listener) {
        mUpdateListeners.add(listener);
    }

    void removeUpdateListener(Runnable listener) {
        mUpdateListeners.remove(listener);
    }
}
