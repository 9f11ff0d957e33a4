/*
 * Stand-in for com.shinobicontrols.charts.Data
 * (ShinobiCharts for Android, a commercial library not served by any registry): one point of a series.
 */
package com.shinobicontrols.charts;

public interface Data<Tx, Ty> {
    Tx getX();

    Ty getY();
}
