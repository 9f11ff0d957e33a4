/*
 * Stand-in for com.shinobicontrols.charts.DataPoint
 * (ShinobiCharts for Android, a commercial library not served by any registry): a point with an x and a y value (String for a category axis, a Number for a number axis, a Date for
 * a date axis).
 */
package com.shinobicontrols.charts;

public class DataPoint<Tx, Ty> implements Data<Tx, Ty> {
    private final Tx x;
    private final Ty y;

    public DataPoint(Tx x, Ty y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Tx getX() {
        return x;
    }

    @Override
    public Ty getY() {
        return y;
    }

    @Override
    public String toString() {
        return "DataPoint [x=" + x + ", y=" + y + "]";
    }
}
