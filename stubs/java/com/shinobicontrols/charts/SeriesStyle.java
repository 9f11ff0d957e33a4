/*
 * Stand-in for com.shinobicontrols.charts.SeriesStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): base of the series styles: how the shapes of a series are filled and whether their outline is drawn.
 */
package com.shinobicontrols.charts;

public abstract class SeriesStyle {
    public enum FillStyle {
        NONE, FLAT, GRADIENT
    }

    FillStyle fillStyle = FillStyle.FLAT;
    boolean lineShown = true;

    public void setFillStyle(FillStyle fillStyle) {
        this.fillStyle = fillStyle;
    }

    public void setLineShown(boolean lineShown) {
        this.lineShown = lineShown;
    }
}
