/*
 * Stand-in for com.shinobicontrols.charts.PieDonutSeries
 * (ShinobiCharts for Android, a commercial library not served by any registry): a pie or donut of slices sized by the y values, labelled with the x values. The selected slice
 * (setSelectedPosition, or the one touched) turns to the top of the pie and is drawn in the selected style.
 */
package com.shinobicontrols.charts;

import android.graphics.Point;

public abstract class PieDonutSeries<T extends PieDonutSeriesStyle> extends Series<T> {
    public enum RadialEffect {
        FLAT, ROUNDED, ROUNDED_LIGHT
    }

    final Point center = new Point();
    float rotation;
    /** Inner radius as a part of the outer one: 0 for a pie. */
    final float holeRatio;

    PieDonutSeries(T style, T selectedStyle, float holeRatio) {
        super(style, selectedStyle);
        this.holeRatio = holeRatio;
    }

    /** Selects the point of this index (the only one selected). */
    public void setSelectedPosition(int index) {
        selectedPoints.clear();
        selectedPoints.add(index);
        changed();
    }

    /** Centre of the pie on the chart, in pixels; known once the chart is drawn. */
    public Point getCenter() {
        return center;
    }

    /** How far the pie is turned, in radians (clockwise). */
    public float getRotation() {
        return rotation;
    }
}
