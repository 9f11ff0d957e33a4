/*
 * Stand-in for com.shinobicontrols.charts.PieDonutSlice
 * (ShinobiCharts for Android, a commercial library not served by any registry): one slice of a pie or donut as it is about to be drawn. Angles are in radians, clockwise from the
 * top, without the series rotation; the label is drawn with the text and at the centre the
 * OnPieDonutSliceUpdateListener leaves.
 */
package com.shinobicontrols.charts;

import android.graphics.Point;

public class PieDonutSlice {
    final int index;
    final double y;
    final float centerAngle;
    final float centerX;
    final float centerY;
    final Point labelCenter;
    String labelText;

    PieDonutSlice(int index, double y, float centerAngle, float centerX, float centerY, Point labelCenter,
                  String labelText) {
        this.index = index;
        this.y = y;
        this.centerAngle = centerAngle;
        this.centerX = centerX;
        this.centerY = centerY;
        this.labelCenter = labelCenter;
        this.labelText = labelText;
    }

    /** Where the label is drawn; the listener may move it. */
    public Point getLabelCenter() {
        return labelCenter;
    }

    public double getY() {
        return y;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public float getCenterAngle() {
        return centerAngle;
    }

    /** Centre of the slice's circle (moved out with the slice's protrusion), in pixels. */
    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}
