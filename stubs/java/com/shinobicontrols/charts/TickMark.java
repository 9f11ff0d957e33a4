/*
 * Stand-in for com.shinobicontrols.charts.TickMark
 * (ShinobiCharts for Android, a commercial library not served by any registry): which way the tick labels of an axis read.
 */
package com.shinobicontrols.charts;

public final class TickMark {
    private TickMark() {
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }
}
