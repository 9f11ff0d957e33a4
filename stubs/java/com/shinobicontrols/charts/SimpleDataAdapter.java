/*
 * Stand-in for com.shinobicontrols.charts.SimpleDataAdapter
 * (ShinobiCharts for Android, a commercial library not served by any registry): a data adapter that points are added to one by one.
 */
package com.shinobicontrols.charts;

public class SimpleDataAdapter<Tx, Ty> extends DataAdapter<Tx, Ty> {

    public SimpleDataAdapter() {
    }

    public void add(Data<Tx, Ty> point) {
        dataPoints.add(point);
        fireUpdateHandler();
    }
}
