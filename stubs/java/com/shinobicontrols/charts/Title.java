/*
 * Stand-in for com.shinobicontrols.charts.Title
 * (ShinobiCharts for Android, a commercial library not served by any registry): where a title stands and which way it reads.
 */
package com.shinobicontrols.charts;

public final class Title {
    private Title() {
    }

    public enum Position {
        CENTER
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }
}
