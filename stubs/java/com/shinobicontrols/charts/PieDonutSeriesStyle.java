/*
 * Stand-in for com.shinobicontrols.charts.PieDonutSeriesStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): the style of the slices of a pie or donut: label typeface, crust (outline) thickness in dp,
 * protrusion (how far out a slice is drawn, as a part of the radius) and radial shading.
 */
package com.shinobicontrols.charts;

import android.graphics.Typeface;

public class PieDonutSeriesStyle extends SeriesStyle {
    Typeface labelTypeface = Typeface.DEFAULT;
    float crustThickness = 1f;
    boolean crustShown = true;
    float protrusion = 0f;
    PieDonutSeries.RadialEffect radialEffect = PieDonutSeries.RadialEffect.FLAT;

    public void setLabelTypeface(Typeface labelTypeface) {
        this.labelTypeface = labelTypeface;
    }

    public void setCrustThickness(float crustThickness) {
        this.crustThickness = crustThickness;
    }

    public void setCrustShown(boolean crustShown) {
        this.crustShown = crustShown;
    }

    public void setProtrusion(float protrusion) {
        this.protrusion = protrusion;
    }

    public void setRadialEffect(PieDonutSeries.RadialEffect radialEffect) {
        this.radialEffect = radialEffect;
    }
}
