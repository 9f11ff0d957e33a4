/*
 * Part of the stand-in for com.shinobicontrols.charts (ShinobiCharts for Android, a commercial library not
 * served by any registry): the view behind ShinobiChart. It draws the title, the legend and either the
 * axes with their bar, column and line series, or the pie and donut series; panning and pinching move and
 * zoom the axes that allow it, and a tap selects a slice.
 */
package com.shinobicontrols.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChartView extends View implements ShinobiChart {
    private static final int[] PALETTE = {
            0xFF1F77B4, 0xFFFF7F0E, 0xFF2CA02C, 0xFFD62728, 0xFF9467BD,
            0xFF8C564B, 0xFFE377C2, 0xFF7F7F7F, 0xFFBCBD22, 0xFF17BECF};
    private static final float BAR_SLOT_PART = 0.8f;

    private String mTitle = "";
    private TitleStyle mTitleStyle = new TitleStyle();
    private Axis<?, ?> mXAxis;
    private Axis<?, ?> mYAxis;
    private final List<Series<?>> mSeries = new ArrayList<>();
    private final Legend mLegend;
    private boolean mThemed;
    private int mTextColor = Color.BLACK;

    private OnAxisRangeChangeListener mAxisRangeChangeListener;
    private OnSeriesSelectionListener mSeriesSelectionListener;
    private OnPieDonutSliceUpdateListener mSliceUpdateListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPlotRect = new RectF();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /** Slices drawn last, per series, for hit testing. */
    private final Map<PieDonutSeries<?>, float[]> mSliceBounds = new HashMap<>();
    private boolean mDataRangesValid;

    ChartView(Context context) {
        super(context);
        mLegend = new Legend(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return pan(distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return selectSliceAt(e.getX(), e.getY());
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
        });
    }

    // ---- ShinobiChart ----

    @Override
    public void applyTheme(int themeResId, boolean overrideCurrent) {
        if (mThemed && !overrideCurrent) {
            return;
        }
        // attributes in ascending id order, as obtainStyledAttributes needs
        int[] attrs = {android.R.attr.colorBackground, android.R.attr.textColor, android.R.attr.background};
        TypedArray values = getContext().obtainStyledAttributes(themeResId, attrs);
        try {
            TypedValue value = new TypedValue();
            if (values.getValue(0, value) && isColor(value)) {
                setBackgroundColor(value.data);
            } else if (values.getValue(2, value) && isColor(value)) {
                setBackgroundColor(value.data);
            }
            mTextColor = values.getColor(1, mTextColor);
        } finally {
            values.recycle();
        }
        mThemed = true;
        invalidate();
    }

    private static boolean isColor(TypedValue value) {
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    @Override
    public void redrawChart() {
        mDataRangesValid = false;
        invalidate();
    }

    @Override
    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
        invalidate();
    }

    @Override
    public TitleStyle getTitleStyle() {
        return mTitleStyle;
    }

    @Override
    public void setXAxis(Axis<?, ?> axis) {
        mXAxis = axis;
        axis.chart = this;
        seriesChanged();
    }

    @Override
    public void setYAxis(Axis<?, ?> axis) {
        mYAxis = axis;
        axis.chart = this;
        seriesChanged();
    }

    @Override
    public Axis<?, ?> getXAxis() {
        return mXAxis;
    }

    @Override
    public Axis<?, ?> getYAxis() {
        return mYAxis;
    }

    @Override
    public void addSeries(Series<?> series) {
        series.chart = this;
        mSeries.add(series);
        seriesChanged();
    }

    @Override
    public Legend getLegend() {
        return mLegend;
    }

    @Override
    public void setOnAxisRangeChangeListener(OnAxisRangeChangeListener listener) {
        mAxisRangeChangeListener = listener;
    }

    @Override
    public void setOnSeriesSelectionListener(OnSeriesSelectionListener listener) {
        mSeriesSelectionListener = listener;
    }

    @Override
    public void setOnPieDonutSliceUpdateListener(OnPieDonutSliceUpdateListener listener) {
        mSliceUpdateListener = listener;
    }

    // ---- data ----

    void seriesChanged() {
        mDataRangesValid = false;
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private static int colorOf(int index) {
        return PALETTE[index % PALETTE.length];
    }

    private static int shade(int color, float factor) {
        int r = Math.min(255, (int) (Color.red(color) * factor));
        int g = Math.min(255, (int) (Color.green(color) * factor));
        int b = Math.min(255, (int) (Color.blue(color) * factor));
        return Color.argb(Color.alpha(color), r, g, b);
    }

    private static int lighter(int color) {
        return Color.argb(Color.alpha(color), (Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2,
                (Color.blue(color) + 255) / 2);
    }

    private boolean isRadial() {
        for (Series<?> series : mSeries) {
            if (series instanceof PieDonutSeries) {
                return true;
            }
        }
        return false;
    }

    /** Value axis of a series: x for bars, y for the rest. */
    private Axis<?, ?> valueAxisOf(Series<?> series) {
        return series instanceof BarSeries ? mXAxis : mYAxis;
    }

    private Axis<?, ?> categoryAxisOf(Series<?> series) {
        return series instanceof BarSeries ? mYAxis : mXAxis;
    }

    /** Works out the data range of both axes from the cartesian series (stacks summed). */
    void updateDataRanges() {
        if (mDataRangesValid) {
            return;
        }
        mDataRangesValid = true;
        if (mXAxis != null) {
            mXAxis.resetData();
        }
        if (mYAxis != null) {
            mYAxis.resetData();
        }
        if (mXAxis == null || mYAxis == null) {
            return;
        }
        Map<String, Double> stackTops = new HashMap<>();
        Map<String, Double> stackBottoms = new HashMap<>();
        for (Series<?> series : mSeries) {
            if (!(series instanceof CartesianSeries)) {
                continue;
            }
            Axis<?, ?> positionAxis = categoryAxisOf(series);
            Axis<?, ?> valueAxis = valueAxisOf(series);
            boolean columnLike = series instanceof BarSeries || series instanceof ColumnSeries;
            if (columnLike) {
                valueAxis.includeInDataRange(0);
            }
            for (int i = 0; i < series.size(); i++) {
                Data<?, ?> point = series.dataAdapter.get(i);
                Object positionValue = series instanceof BarSeries ? point.getY() : point.getX();
                Object dataValue = series instanceof BarSeries ? point.getX() : point.getY();
                double position = positionAxis.toAxisValue(positionValue);
                double value = valueAxis.toAxisValue(dataValue);
                positionAxis.includeInDataRange(position);
                if (columnLike && ((CartesianSeries<?>) series).stackId != null && !Double.isNaN(value)) {
                    String key = series.getClass().getName() + ((CartesianSeries<?>) series).stackId + "@" + position;
                    Map<String, Double> stacks = value >= 0 ? stackTops : stackBottoms;
                    Double base = stacks.get(key);
                    value += base == null ? 0 : base;
                    stacks.put(key, value);
                }
                valueAxis.includeInDataRange(value);
            }
        }
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft() + dp(4), getPaddingTop() + dp(4),
                getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4));
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        drawTitle(canvas, area);

        List<LegendEntry> entries = legendEntries();
        RectF legendBox = null;
        if (mLegend.visibility == VISIBLE && !entries.isEmpty()) {
            legendBox = measureLegend(entries, area);
            if (mLegend.placement == Legend.Placement.OUTSIDE_PLOT_AREA) {
                if (mLegend.position == Legend.Position.MIDDLE_LEFT) {
                    area.left = legendBox.right + dp(4);
                } else {
                    area.top = legendBox.bottom + dp(4);
                }
            }
        }

        mPlotRect.set(area);
        if (isRadial()) {
            drawRadialSeries(canvas, area);
        } else if (mXAxis != null && mYAxis != null) {
            drawCartesian(canvas, area);
        }

        if (legendBox != null) {
            if (mLegend.placement == Legend.Placement.INSIDE_PLOT_AREA) {
                legendBox = placeLegend(legendBox.width(), legendBox.height(), mPlotRect);
            }
            drawLegend(canvas, entries, legendBox);
        }
    }

    private void drawTitle(Canvas canvas, RectF area) {
        if (mTitle.isEmpty() || mTitleStyle.textSize <= 0) {
            return;
        }
        mTextPaint.setTypeface(mTitleStyle.typeface);
        mTextPaint.setTextSize(sp(mTitleStyle.textSize));
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float top = area.top + dp(mTitleStyle.margin) + dp(mTitleStyle.padding);
        canvas.drawText(mTitle, area.centerX(), top - metrics.ascent, mTextPaint);
        area.top = top + (metrics.descent - metrics.ascent) + dp(mTitleStyle.padding) + dp(mTitleStyle.margin);
    }

    // ---- cartesian ----

    private void drawCartesian(Canvas canvas, RectF area) {
        updateDataRanges();
        double[] xRange = mXAxis.displayedRange();
        double[] yRange = mYAxis.displayedRange();
        List<Axis.Tick> xTicks = mXAxis.ticks(xRange[0], xRange[1]);
        List<Axis.Tick> yTicks = mYAxis.ticks(yRange[0], yRange[1]);

        // room for the axes' labels and titles
        TickStyle xTickStyle = mXAxis.style.tickStyle;
        TickStyle yTickStyle = mYAxis.style.tickStyle;
        float bottomRoom = labelRoom(xTicks, xTickStyle, true) + titleRoom(mXAxis);
        float leftRoom = labelRoom(yTicks, yTickStyle, false) + titleRoom(mYAxis);
        RectF plot = new RectF(area.left + leftRoom, area.top + dp(4), area.right - dp(8), area.bottom - bottomRoom);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        mPlotRect.set(plot);

        // axis lines
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mXAxis.style.lineColor);
        mPaint.setStrokeWidth(Math.max(1, dp(mXAxis.style.lineWidth)));
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mPaint);
        mPaint.setColor(mYAxis.style.lineColor);
        mPaint.setStrokeWidth(Math.max(1, dp(mYAxis.style.lineWidth)));
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mPaint);

        drawTickLabels(canvas, xTicks, xTickStyle, xRange, plot, true);
        drawTickLabels(canvas, yTicks, yTickStyle, yRange, plot, false);
        drawAxisTitle(canvas, mXAxis, plot, area, true);
        drawAxisTitle(canvas, mYAxis, plot, area, false);

        canvas.save();
        canvas.clipRect(plot);
        drawCartesianSeries(canvas, plot, xRange, yRange);
        canvas.restore();
    }

    private float labelRoom(List<Axis.Tick> ticks, TickStyle style, boolean horizontalAxis) {
        if (!style.labelsShown) {
            return dp(4);
        }
        mTextPaint.setTypeface(style.labelTypeface);
        mTextPaint.setTextSize(sp(style.labelTextSize));
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float longest = 0;
        int maxLines = 1;
        for (Axis.Tick tick : ticks) {
            String[] lines = tick.label.split("\n", -1);
            maxLines = Math.max(maxLines, lines.length);
            for (String line : lines) {
                longest = Math.max(longest, mTextPaint.measureText(line));
            }
        }
        boolean rotated = style.labelOrientation == TickMark.Orientation.VERTICAL;
        // text across the axis takes its length, text along it takes its height
        float across = horizontalAxis == rotated ? longest : lineHeight * maxLines;
        return across + dp(6);
    }

    private float titleRoom(Axis<?, ?> axis) {
        if (axis.title.isEmpty()) {
            return 0;
        }
        mTextPaint.setTextSize(sp(axis.style.titleStyle.textSize));
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        return metrics.descent - metrics.ascent + 2 * dp(axis.style.titleStyle.margin);
    }

    private void drawTickLabels(Canvas canvas, List<Axis.Tick> ticks, TickStyle style, double[] range, RectF plot,
                                boolean horizontalAxis) {
        if (!style.labelsShown) {
            return;
        }
        mTextPaint.setTypeface(style.labelTypeface);
        mTextPaint.setTextSize(sp(style.labelTextSize));
        mTextPaint.setColor(mTextColor);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        boolean rotated = style.labelOrientation == TickMark.Orientation.VERTICAL;
        for (Axis.Tick tick : ticks) {
            float position = horizontalAxis
                    ? toPixel(tick.value, range, plot.left, plot.right)
                    : toPixel(tick.value, range, plot.bottom, plot.top);
            String[] lines = tick.label.split("\n", -1);
            canvas.save();
            if (horizontalAxis) {
                canvas.translate(position, plot.bottom + dp(3));
                if (rotated) {
                    canvas.rotate(-90);
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    drawLines(canvas, lines, 0, -lineHeight * lines.length / 2 - metrics.ascent, lineHeight);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    drawLines(canvas, lines, 0, -metrics.ascent, lineHeight);
                }
            } else {
                canvas.translate(plot.left - dp(3), position);
                if (rotated) {
                    canvas.rotate(-90);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    drawLines(canvas, lines, 0, -metrics.descent - lineHeight * (lines.length - 1), lineHeight);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    drawLines(canvas, lines, 0, -lineHeight * lines.length / 2 - metrics.ascent, lineHeight);
                }
            }
            canvas.restore();
        }
    }

    private void drawLines(Canvas canvas, String[] lines, float x, float firstBaseline, float lineHeight) {
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, firstBaseline + i * lineHeight, mTextPaint);
        }
    }

    private void drawAxisTitle(Canvas canvas, Axis<?, ?> axis, RectF plot, RectF area, boolean horizontalAxis) {
        if (axis.title.isEmpty()) {
            return;
        }
        AxisTitleStyle style = axis.style.titleStyle;
        mTextPaint.setTypeface(style.typeface);
        mTextPaint.setTextSize(sp(style.textSize));
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        canvas.save();
        if (horizontalAxis) {
            canvas.translate(plot.centerX(), area.bottom - dp(style.margin) - metrics.descent);
        } else {
            canvas.translate(area.left + dp(style.margin) - metrics.ascent, plot.centerY());
        }
        if (style.orientation == Title.Orientation.VERTICAL) {
            canvas.rotate(-90);
        }
        canvas.drawText(axis.title, 0, 0, mTextPaint);
        canvas.restore();
    }

    private static float toPixel(double value, double[] range, float from, float to) {
        return (float) (from + (value - range[0]) / (range[1] - range[0]) * (to - from));
    }

    private void drawCartesianSeries(Canvas canvas, RectF plot, double[] xRange, double[] yRange) {
        // column-like series side by side per position: one slot per stack (or unstacked series)
        List<Object> barSlots = new ArrayList<>();
        List<Object> columnSlots = new ArrayList<>();
        for (Series<?> series : mSeries) {
            if (series instanceof BarSeries || series instanceof ColumnSeries) {
                Object stackId = ((CartesianSeries<?>) series).stackId;
                List<Object> slots = series instanceof BarSeries ? barSlots : columnSlots;
                Object slot = stackId != null ? stackId : series;
                if (!slots.contains(slot)) {
                    slots.add(slot);
                }
            }
        }
        Map<String, Double> stackTops = new HashMap<>();
        Map<String, Double> stackBottoms = new HashMap<>();
        for (int s = 0; s < mSeries.size(); s++) {
            Series<?> series = mSeries.get(s);
            int color = colorOf(s);
            if (series instanceof LineSeries) {
                drawLineSeries(canvas, (LineSeries) series, color, plot, xRange, yRange);
            } else if (series instanceof BarSeries || series instanceof ColumnSeries) {
                List<Object> slots = series instanceof BarSeries ? barSlots : columnSlots;
                Object stackId = ((CartesianSeries<?>) series).stackId;
                int slot = slots.indexOf(stackId != null ? stackId : series);
                drawColumnLikeSeries(canvas, (CartesianSeries<?>) series, color, plot, xRange, yRange, slot,
                        slots.size(), stackTops, stackBottoms);
            }
        }
    }

    private void drawLineSeries(Canvas canvas, LineSeries series, int color, RectF plot, double[] xRange,
                                double[] yRange) {
        Path line = new Path();
        boolean started = false;
        float firstX = 0;
        float lastX = 0;
        for (int i = 0; i < series.size(); i++) {
            Data<?, ?> point = series.dataAdapter.get(i);
            double x = mXAxis.toAxisValue(point.getX());
            double y = mYAxis.toAxisValue(point.getY());
            if (Double.isNaN(x) || Double.isNaN(y)) {
                continue;
            }
            float px = toPixel(x, xRange, plot.left, plot.right);
            float py = toPixel(y, yRange, plot.bottom, plot.top);
            if (!started) {
                line.moveTo(px, py);
                firstX = px;
                started = true;
            } else {
                line.lineTo(px, py);
            }
            lastX = px;
        }
        if (!started) {
            return;
        }
        LineSeriesStyle style = series.style;
        if (style.fillStyle != SeriesStyle.FillStyle.NONE) {
            Path area = new Path(line);
            float base = toPixel(Math.max(yRange[0], Math.min(0, yRange[1])), yRange, plot.bottom, plot.top);
            area.lineTo(lastX, base);
            area.lineTo(firstX, base);
            area.close();
            mPaint.setStyle(Paint.Style.FILL);
            setFill(style.fillStyle, color, 0, plot.top, 0, plot.bottom);
            mPaint.setAlpha(128);
            canvas.drawPath(area, mPaint);
            mPaint.setAlpha(255);
        }
        if (style.lineShown) {
            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(color);
            mPaint.setStrokeWidth(Math.max(1, dp(style.lineWidth)));
            canvas.drawPath(line, mPaint);
        }
    }

    private void drawColumnLikeSeries(Canvas canvas, CartesianSeries<?> series, int color, RectF plot,
                                      double[] xRange, double[] yRange, int slot, int slotCount,
                                      Map<String, Double> stackTops, Map<String, Double> stackBottoms) {
        boolean horizontal = series instanceof BarSeries;
        Axis<?, ?> positionAxis = horizontal ? mYAxis : mXAxis;
        Axis<?, ?> valueAxis = horizontal ? mXAxis : mYAxis;
        double spacing = positionSpacing(series, positionAxis);
        double slotWidth = spacing * BAR_SLOT_PART / Math.max(slotCount, 1);
        for (int i = 0; i < series.size(); i++) {
            Data<?, ?> point = series.dataAdapter.get(i);
            double position = positionAxis.toAxisValue(horizontal ? point.getY() : point.getX());
            double value = valueAxis.toAxisValue(horizontal ? point.getX() : point.getY());
            if (Double.isNaN(position) || Double.isNaN(value)) {
                continue;
            }
            double base = 0;
            if (series.stackId != null) {
                String key = series.getClass().getName() + series.stackId + "@" + position;
                Map<String, Double> stacks = value >= 0 ? stackTops : stackBottoms;
                Double below = stacks.get(key);
                base = below == null ? 0 : below;
                stacks.put(key, base + value);
            }
            double start = position - spacing * BAR_SLOT_PART / 2 + slot * slotWidth;
            RectF bar;
            if (horizontal) {
                float left = toPixel(Math.min(base, base + value), xRange, plot.left, plot.right);
                float right = toPixel(Math.max(base, base + value), xRange, plot.left, plot.right);
                float bottom = toPixel(start, yRange, plot.bottom, plot.top);
                float top = toPixel(start + slotWidth, yRange, plot.bottom, plot.top);
                bar = new RectF(left, top, right, bottom);
            } else {
                float left = toPixel(start, xRange, plot.left, plot.right);
                float right = toPixel(start + slotWidth, xRange, plot.left, plot.right);
                float top = toPixel(Math.max(base, base + value), yRange, plot.bottom, plot.top);
                float bottom = toPixel(Math.min(base, base + value), yRange, plot.bottom, plot.top);
                bar = new RectF(left, top, right, bottom);
            }
            SeriesStyle style = series.style;
            if (style.fillStyle != SeriesStyle.FillStyle.NONE) {
                mPaint.setStyle(Paint.Style.FILL);
                if (horizontal) {
                    setFill(style.fillStyle, color, bar.left, 0, bar.right, 0);
                } else {
                    setFill(style.fillStyle, color, 0, bar.top, 0, bar.bottom);
                }
                canvas.drawRect(bar, mPaint);
            }
            if (style.lineShown) {
                mPaint.setShader(null);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(Math.max(1, dp(1)));
                mPaint.setColor(shade(color, 0.7f));
                canvas.drawRect(bar, mPaint);
            }
        }
    }

    /** Distance between neighbouring positions of a column-like series, in axis units. */
    private double positionSpacing(Series<?> series, Axis<?, ?> positionAxis) {
        if (positionAxis instanceof CategoryAxis) {
            return 1;
        }
        List<Double> positions = new ArrayList<>();
        for (int i = 0; i < series.size(); i++) {
            Data<?, ?> point = series.dataAdapter.get(i);
            double position = positionAxis.toAxisValue(series instanceof BarSeries ? point.getY() : point.getX());
            if (!Double.isNaN(position)) {
                positions.add(position);
            }
        }
        java.util.Collections.sort(positions);
        double smallest = Double.MAX_VALUE;
        for (int i = 1; i < positions.size(); i++) {
            double gap = positions.get(i) - positions.get(i - 1);
            if (gap > 0) {
                smallest = Math.min(smallest, gap);
            }
        }
        if (smallest == Double.MAX_VALUE) {
            double[] range = positionAxis.displayedRange();
            return (range[1] - range[0]) / 5;
        }
        return smallest;
    }

    private void setFill(SeriesStyle.FillStyle fillStyle, int color, float x0, float y0, float x1, float y1) {
        mPaint.setColor(color);
        if (fillStyle == SeriesStyle.FillStyle.GRADIENT && (x0 != x1 || y0 != y1)) {
            mPaint.setShader(new LinearGradient(x0, y0, x1, y1, lighter(color), color, Shader.TileMode.CLAMP));
        } else {
            mPaint.setShader(null);
        }
    }

    // ---- pie and donut ----

    private double sliceValue(Data<?, ?> point) {
        Object y = point.getY();
        if (y instanceof Number) {
            return ((Number) y).doubleValue();
        }
        try {
            return y == null ? 0 : Double.parseDouble(y.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void drawRadialSeries(Canvas canvas, RectF area) {
        mSliceBounds.clear();
        List<PieDonutSeries<?>> radial = new ArrayList<>();
        for (Series<?> series : mSeries) {
            if (series instanceof PieDonutSeries) {
                radial.add((PieDonutSeries<?>) series);
            }
        }
        float cellWidth = area.width() / radial.size();
        for (int s = 0; s < radial.size(); s++) {
            RectF cell = new RectF(area.left + s * cellWidth, area.top, area.left + (s + 1) * cellWidth, area.bottom);
            drawPieDonut(canvas, radial.get(s), cell);
        }
    }

    private void drawPieDonut(Canvas canvas, PieDonutSeries<?> series, RectF cell) {
        int count = series.size();
        double total = 0;
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = Math.max(0, sliceValue(series.dataAdapter.get(i)));
            total += values[i];
        }
        float maxProtrusion = Math.max(series.style.protrusion, series.selectedStyle.protrusion);
        float radius = Math.min(cell.width(), cell.height()) / 2f / (1 + maxProtrusion) * 0.92f;
        int cx = (int) cell.centerX();
        int cy = (int) cell.centerY();
        series.center.set(cx, cy);
        if (count == 0 || total <= 0) {
            return;
        }

        float[] startAngles = new float[count];
        float[] sweeps = new float[count];
        float angle = 0;
        for (int i = 0; i < count; i++) {
            startAngles[i] = angle;
            sweeps[i] = (float) (values[i] / total * 2 * Math.PI);
            angle += sweeps[i];
        }
        // the selected slice turns to the top
        Integer selected = series.selectedPoints.isEmpty() ? null : series.selectedPoints.iterator().next();
        if (selected != null && selected < count) {
            series.rotation = -(startAngles[selected] + sweeps[selected] / 2);
        }
        float[] bounds = new float[count * 2 + 3];
        bounds[0] = cx;
        bounds[1] = cy;
        bounds[2] = radius;

        List<PieDonutSlice> slices = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PieDonutSeriesStyle style = series.isPointSelected(i) ? series.selectedStyle : series.style;
            float centerAngle = startAngles[i] + sweeps[i] / 2;
            float shownCenter = centerAngle + series.rotation;
            float offset = style.protrusion * radius;
            float sx = (float) (cx + offset * Math.sin(shownCenter));
            float sy = (float) (cy - offset * Math.cos(shownCenter));
            bounds[3 + 2 * i] = startAngles[i] + series.rotation;
            bounds[4 + 2 * i] = sweeps[i];

            int color = colorOf(i);
            drawSlice(canvas, style, color, sx, sy, radius, series.holeRatio * radius,
                    startAngles[i] + series.rotation, sweeps[i]);

            float labelRadius = series.holeRatio > 0 ? radius * (1 + series.holeRatio) / 2 : radius * 0.65f;
            Point labelCenter = new Point((int) (sx + labelRadius * Math.sin(shownCenter)),
                    (int) (sy - labelRadius * Math.cos(shownCenter)));
            Object x = series.dataAdapter.get(i).getX();
            PieDonutSlice slice = new PieDonutSlice(i, sliceValue(series.dataAdapter.get(i)), centerAngle, sx, sy,
                    labelCenter, x == null ? "" : x.toString());
            if (mSliceUpdateListener != null) {
                mSliceUpdateListener.onUpdateSlice(slice, series);
            }
            slices.add(slice);
        }
        mSliceBounds.put(series, bounds);

        for (PieDonutSlice slice : slices) {
            if (slice.labelText == null || slice.labelText.isEmpty()) {
                continue;
            }
            PieDonutSeriesStyle style = series.isPointSelected(slice.index) ? series.selectedStyle : series.style;
            mTextPaint.setTypeface(style.labelTypeface);
            mTextPaint.setTextSize(sp(12));
            mTextPaint.setColor(mTextColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            String[] lines = slice.labelText.split("\n", -1);
            float lineHeight = metrics.descent - metrics.ascent;
            float first = slice.labelCenter.y - lineHeight * lines.length / 2 - metrics.ascent;
            drawLines(canvas, lines, slice.labelCenter.x, first, lineHeight);
        }
    }

    private void drawSlice(Canvas canvas, PieDonutSeriesStyle style, int color, float cx, float cy, float radius,
                           float innerRadius, float start, float sweep) {
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // canvas angles: degrees clockwise from 3 o'clock; ours: radians clockwise from 12 o'clock
        float startDegrees = (float) Math.toDegrees(start) - 90;
        float sweepDegrees = (float) Math.toDegrees(sweep);
        Path path = new Path();
        if (sweepDegrees >= 359.99f) {
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            if (innerRadius > 0) {
                path.addCircle(cx, cy, innerRadius, Path.Direction.CCW);
            }
        } else if (innerRadius > 0) {
            RectF inner = new RectF(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
            path.arcTo(outer, startDegrees, sweepDegrees);
            path.arcTo(inner, startDegrees + sweepDegrees, -sweepDegrees);
            path.close();
        } else {
            path.moveTo(cx, cy);
            path.arcTo(outer, startDegrees, sweepDegrees);
            path.close();
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        if (style.radialEffect == PieDonutSeries.RadialEffect.FLAT) {
            mPaint.setShader(null);
        } else {
            int inner = style.radialEffect == PieDonutSeries.RadialEffect.ROUNDED_LIGHT ? lighter(color) : color;
            int outerColor = style.radialEffect == PieDonutSeries.RadialEffect.ROUNDED_LIGHT ? color : shade(color, 0.75f);
            mPaint.setShader(new RadialGradient(cx, cy, radius, inner, outerColor, Shader.TileMode.CLAMP));
        }
        canvas.drawPath(path, mPaint);
        mPaint.setShader(null);
        if (style.crustShown) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(shade(color, 0.7f));
            mPaint.setStrokeWidth(Math.max(1, dp(style.crustThickness)));
            canvas.drawPath(path, mPaint);
        }
    }

    /** Selects the slice under the tap, for series that allow selecting a point. */
    private boolean selectSliceAt(float x, float y) {
        for (Map.Entry<PieDonutSeries<?>, float[]> entry : mSliceBounds.entrySet()) {
            PieDonutSeries<?> series = entry.getKey();
            float[] bounds = entry.getValue();
            if (series.selectionMode != Series.SelectionMode.POINT_SINGLE) {
                continue;
            }
            double dx = x - bounds[0];
            double dy = y - bounds[1];
            double distance = Math.sqrt(dx * dx + dy * dy);
            if (distance > bounds[2] || distance < series.holeRatio * bounds[2]) {
                continue;
            }
            double touched = Math.atan2(dx, -dy);
            int slices = (bounds.length - 3) / 2;
            for (int i = 0; i < slices; i++) {
                double from = bounds[3 + 2 * i];
                double sweep = bounds[4 + 2 * i];
                double relative = ((touched - from) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
                if (relative < sweep) {
                    series.selectedPoints.clear();
                    series.selectedPoints.add(i);
                    if (mSeriesSelectionListener != null) {
                        mSeriesSelectionListener.onPointSelectionStateChanged(series, i);
                    }
                    invalidate();
                    return true;
                }
            }
        }
        return false;
    }

    // ---- legend ----

    private static final class LegendEntry {
        final String label;
        final int color;

        LegendEntry(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    private List<LegendEntry> legendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        for (int s = 0; s < mSeries.size(); s++) {
            Series<?> series = mSeries.get(s);
            if (series instanceof PieDonutSeries) {
                for (int i = 0; i < series.size(); i++) {
                    Object x = series.dataAdapter.get(i).getX();
                    entries.add(new LegendEntry(x == null ? "" : x.toString().trim(), colorOf(i)));
                }
            } else {
                entries.add(new LegendEntry(series.title, colorOf(s)));
            }
        }
        return entries;
    }

    private void setLegendTextPaint() {
        LegendStyle style = mLegend.style;
        mTextPaint.setTypeface(style.typeface == null ? Typeface.DEFAULT : style.typeface);
        mTextPaint.setTextSize(sp(style.textSize));
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private float entryWidth(LegendEntry entry) {
        LegendStyle style = mLegend.style;
        return dp(style.symbolWidth) + dp(style.symbolLabelGap) + mTextPaint.measureText(entry.label);
    }

    private float legendRowHeight() {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        return Math.max(metrics.descent - metrics.ascent, dp(mLegend.style.symbolWidth));
    }

    private RectF measureLegend(List<LegendEntry> entries, RectF area) {
        setLegendTextPaint();
        LegendStyle style = mLegend.style;
        int perRow = Math.min(mLegend.maxSeriesPerRow, entries.size());
        float widest = 0;
        for (LegendEntry entry : entries) {
            widest = Math.max(widest, entryWidth(entry));
        }
        int rows = (entries.size() + perRow - 1) / perRow;
        float width = perRow * widest + (perRow - 1) * dp(8) + 2 * dp(style.padding);
        float height = rows * legendRowHeight() + (rows - 1) * dp(style.rowVerticalMargin) + 2 * dp(style.padding);
        return placeLegend(Math.min(width, area.width()), Math.min(height, area.height()), area);
    }

    private RectF placeLegend(float width, float height, RectF area) {
        float left;
        float top;
        switch (mLegend.position) {
            case TOP_RIGHT:
                left = area.right - width;
                top = area.top;
                break;
            case MIDDLE_LEFT:
                left = area.left;
                top = area.centerY() - height / 2;
                break;
            case TOP_CENTER:
            default:
                left = area.centerX() - width / 2;
                top = area.top;
                break;
        }
        return new RectF(left, top, left + width, top + height);
    }

    private void drawLegend(Canvas canvas, List<LegendEntry> entries, RectF box) {
        LegendStyle style = mLegend.style;
        setLegendTextPaint();
        float corner = dp(style.cornerRadius);
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(style.backgroundColor);
        canvas.drawRoundRect(box, corner, corner, mPaint);
        if (style.borderWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(style.borderColor);
            mPaint.setStrokeWidth(dp(style.borderWidth));
            canvas.drawRoundRect(box, corner, corner, mPaint);
        }
        int perRow = Math.min(mLegend.maxSeriesPerRow, entries.size());
        float widest = 0;
        for (LegendEntry entry : entries) {
            widest = Math.max(widest, entryWidth(entry));
        }
        float rowHeight = legendRowHeight();
        float symbol = dp(style.symbolWidth);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        canvas.save();
        canvas.clipRect(box);
        for (int i = 0; i < entries.size(); i++) {
            LegendEntry entry = entries.get(i);
            int row = i / perRow;
            int column = i % perRow;
            float left = box.left + dp(style.padding) + column * (widest + dp(8));
            float top = box.top + dp(style.padding) + row * (rowHeight + dp(style.rowVerticalMargin));
            float textWidth = mTextPaint.measureText(entry.label);
            float symbolLeft;
            float textLeft;
            if (style.symbolAlignment == Legend.SymbolAlignment.RIGHT) {
                textLeft = left;
                symbolLeft = left + textWidth + dp(style.symbolLabelGap);
            } else {
                symbolLeft = left;
                textLeft = left + symbol + dp(style.symbolLabelGap);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(entry.color);
            float symbolTop = top + (rowHeight - symbol) / 2;
            canvas.drawRect(symbolLeft, symbolTop, symbolLeft + symbol, symbolTop + symbol, mPaint);
            float baseline = top + (rowHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
            canvas.drawText(entry.label, textLeft, baseline, mTextPaint);
        }
        canvas.restore();
    }

    // ---- gestures ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private boolean pan(float distanceX, float distanceY) {
        if (isRadial() || mXAxis == null || mYAxis == null || mPlotRect.width() <= 0) {
            return false;
        }
        List<Axis<?, ?>> changed = new ArrayList<>();
        if (mXAxis.gesturePanning && distanceX != 0) {
            double[] range = mXAxis.displayedRange();
            double shift = distanceX / mPlotRect.width() * (range[1] - range[0]);
            mXAxis.requestedRange = new double[]{range[0] + shift, range[1] + shift};
            changed.add(mXAxis);
        }
        if (mYAxis.gesturePanning && distanceY != 0) {
            double[] range = mYAxis.displayedRange();
            double shift = -distanceY / mPlotRect.height() * (range[1] - range[0]);
            mYAxis.requestedRange = new double[]{range[0] + shift, range[1] + shift};
            changed.add(mYAxis);
        }
        return rangesChanged(changed);
    }

    private boolean zoom(float factor, float focusX, float focusY) {
        if (isRadial() || mXAxis == null || mYAxis == null || factor <= 0 || mPlotRect.width() <= 0) {
            return false;
        }
        List<Axis<?, ?>> changed = new ArrayList<>();
        if (mXAxis.gestureZooming) {
            double[] range = mXAxis.displayedRange();
            double focus = range[0] + (focusX - mPlotRect.left) / mPlotRect.width() * (range[1] - range[0]);
            mXAxis.requestedRange = new double[]{focus - (focus - range[0]) / factor, focus + (range[1] - focus) / factor};
            changed.add(mXAxis);
        }
        if (mYAxis.gestureZooming) {
            double[] range = mYAxis.displayedRange();
            double focus = range[0] + (mPlotRect.bottom - focusY) / mPlotRect.height() * (range[1] - range[0]);
            mYAxis.requestedRange = new double[]{focus - (focus - range[0]) / factor, focus + (range[1] - focus) / factor};
            changed.add(mYAxis);
        }
        return rangesChanged(changed);
    }

    private boolean rangesChanged(List<Axis<?, ?>> changed) {
        if (changed.isEmpty()) {
            return false;
        }
        if (mAxisRangeChangeListener != null) {
            for (Axis<?, ?> axis : changed) {
                mAxisRangeChangeListener.onAxisRangeChange(axis);
            }
        }
        invalidate();
        return true;
    }
}
