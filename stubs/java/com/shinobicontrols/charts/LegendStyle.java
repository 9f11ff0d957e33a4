/*
 * Stand-in for com.shinobicontrols.charts.LegendStyle
 * (ShinobiCharts for Android, a commercial library not served by any registry): how the legend box and its entries are drawn (sizes in dp and sp).
 */
package com.shinobicontrols.charts;

import android.graphics.Color;
import android.graphics.Typeface;

public class LegendStyle {
    int backgroundColor = Color.TRANSPARENT;
    Typeface typeface = Typeface.DEFAULT;
    float borderWidth = 0f;
    int borderColor = Color.GRAY;
    float cornerRadius = 0f;
    float rowVerticalMargin = 2f;
    float symbolLabelGap = 4f;
    float symbolWidth = 12f;
    float textSize = 12f;
    Legend.SymbolAlignment symbolAlignment = Legend.SymbolAlignment.LEFT;
    float padding = 4f;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setRowVerticalMargin(float rowVerticalMargin) {
        this.rowVerticalMargin = rowVerticalMargin;
    }

    public void setSymbolLabelGap(float symbolLabelGap) {
        this.symbolLabelGap = symbolLabelGap;
    }

    public void setSymbolWidth(float symbolWidth) {
        this.symbolWidth = symbolWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setSymbolAlignment(Legend.SymbolAlignment symbolAlignment) {
        this.symbolAlignment = symbolAlignment;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }
}
