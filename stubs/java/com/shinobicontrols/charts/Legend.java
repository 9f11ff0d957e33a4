/*
 * Stand-in for com.shinobicontrols.charts.Legend
 * (ShinobiCharts for Android, a commercial library not served by any registry): the chart's key: a symbol and a title for each series (each slice of a pie or donut), in rows of at
 * most maxSeriesPerRow entries, inside or beside the plot area. Hidden until made visible.
 */
package com.shinobicontrols.charts;

import android.view.View;

public class Legend {
    public enum Placement {
        INSIDE_PLOT_AREA, OUTSIDE_PLOT_AREA
    }

    public enum Position {
        TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT
    }

    public enum SymbolAlignment {
        LEFT, RIGHT
    }

    private final Runnable mChanged;
    int visibility = View.GONE;
    int maxSeriesPerRow = Integer.MAX_VALUE;
    Placement placement = Placement.OUTSIDE_PLOT_AREA;
    Position position = Position.TOP_CENTER;
    LegendStyle style = new LegendStyle();

    Legend(Runnable changed) {
        mChanged = changed;
    }

    /** @param visibility View.VISIBLE, View.INVISIBLE or View.GONE */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
        mChanged.run();
    }

    public void setMaxSeriesPerRow(int maxSeriesPerRow) {
        this.maxSeriesPerRow = Math.max(1, maxSeriesPerRow);
        mChanged.run();
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
        mChanged.run();
    }

    public void setPosition(Position position) {
        this.position = position;
        mChanged.run();
    }

    public LegendStyle getStyle() {
        return style;
    }

    public void setStyle(LegendStyle style) {
        this.style = style;
        mChanged.run();
    }
}
