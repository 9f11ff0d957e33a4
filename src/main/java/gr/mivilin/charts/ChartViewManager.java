/*
 * Builds a ShinobiChart from a Chart description. instantiateChart sets the title, builds the axes
 * for non-radial charts, adds one series per key of chart.getData(), then sets up the legend and
 * the orientation layout. Each series gets a CustomDataAdapter whose points are parsed from the
 * ChartDataItem argument and value strings according to the X and Y axis types. For BAR charts,
 * setAxis swaps those types on the Chart before any adapter is built, so the axes must be set up
 * before the series. Pie and donut series share one SetSeriesSelected instance with a
 * ShowLabelForSelectedSlice listener, so slice updates can read the last selected point index.
 */
package gr.mivilin.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.devspark.robototextview.RobotoTypefaces;
import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.AxisStyle;
import com.shinobicontrols.charts.AxisTitleStyle;
import com.shinobicontrols.charts.BarSeries;
import com.shinobicontrols.charts.BarSeriesStyle;
import com.shinobicontrols.charts.CategoryAxis;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.ColumnSeriesStyle;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.DonutSeries;
import com.shinobicontrols.charts.DonutSeriesStyle;
import com.shinobicontrols.charts.Legend;
import com.shinobicontrols.charts.LegendStyle;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.LineSeriesStyle;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.PieDonutSeries;
import com.shinobicontrols.charts.PieDonutSlice;
import com.shinobicontrols.charts.PieSeries;
import com.shinobicontrols.charts.PieSeriesStyle;
import com.shinobicontrols.charts.Range;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.SeriesStyle;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.TickMark;
import com.shinobicontrols.charts.TickStyle;
import com.shinobicontrols.charts.Title;
import com.shinobicontrols.charts.TitleStyle;

import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandizeManagers.RoundingFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChartViewManager {

    /**
     * The chart view being configured. Titles, axes, series and legend are all written into it.
     */
    private ShinobiChart shinobiChart;
    /**
     * The description the chart is built from. setAxis changes it in place for BAR charts, so the
     * axis types and titles read later may differ from what the caller supplied.
     */
    private Chart chart;
    /**
     * Loaded once in the constructor and reused for the chart title, axis titles, tick labels,
     * legend text and pie or donut slice labels.
     */
    private Typeface typeFace;
    /**
     * Assigned in createXAxisFor. The range-change listener reads it later to request a new
     * displayed range, so it must be set before any range change fires.
     */
    private Axis xAxis;
    /**
     * Assigned in createYAxisFor and used the same way as xAxis for the vertical axis.
     */
    private Axis yAxis;

    /**
     * Only stores the references and loads the typeface. Nothing is drawn until instantiateChart
     * is called.
     */
    public ChartViewManager(ShinobiChart shinobiChart, Chart chart, Context context) {
        this.shinobiChart = shinobiChart;
        this.chart = chart;
        typeFace = RobotoTypefaces.obtainTypeface(context, 2);
    }

    /**
     * Instantiates the shinobi chart according to the parameters
     *
     * @param orientationMode the screen orientation
     */
    public void instantiateChart(int orientationMode) {
        shinobiChart.setTitle(chart.getChartTitle());
        TitleStyle shinobiChartTitleStyle = shinobiChart.getTitleStyle();
        shinobiChartTitleStyle.setPosition(Title.Position.CENTER);
        shinobiChartTitleStyle.setTypeface(typeFace);
        // The title is set above even when blank, so its margin, padding and text size are zeroed,
        // and an empty title takes no room above the plot.
        if (StringUtils.isBlank(chart.getChartTitle())) {
            shinobiChartTitleStyle.setMargin(0);
            shinobiChartTitleStyle.setPadding(0);
            shinobiChartTitleStyle.setTextSize(0);
        }

        // Pie and donut charts have no axes. For them createAdapterWithData also takes the radial
        // branch, which labels slices instead of placing points on axes.
        if (chart.isRadial() == false) {
            setAxis();
        }

        // Each key is both the series title and the key the adapter builders use to fetch that
        // series' items. Map keys are unique, so no two series share a title.
        for (String seriesIndex : chart.getData().keySet()) {
            setSeries(seriesIndex);
        }
        // Other legend types leave the legend as the library sets it up.
        if (chart.getLegendType() == Chart.legendTypes.LEGEND || chart.getLegendType() == Chart.legendTypes.BOTH) {
            ceateLegend();
        }
        // Runs last, so for radial charts the orientation-based placement replaces the TOP_CENTER
        // position that ceateLegend sets. It runs even when no legend was created.
        changeLayoutOnOrientationChange(shinobiChart, chart, orientationMode);
    }

    /**
     * Sets the Axis
     */
    private void setAxis() {
        // For BAR charts, the X and Y axis types and titles are swapped on the Chart itself before
        // the axes are built, and every adapter builder afterwards reads the swapped types.
        // Because the Chart is changed, running instantiateChart twice on the same Chart swaps the
        // types and titles back.
        if (chart.getChartType() == Chart.chartTypes.BAR) {
            Chart.axisTypes axislabel = this.chart.getXAxisType();
            this.chart.setXAxisType(this.chart.getYAxisType());
            this.chart.setYAxisType(axislabel);

            String axisAbel = this.chart.getXAxisTitle();
            this.chart.setXAxisTitle(this.chart.getYAxisTitle());
            this.chart.setYAxisTitle(axisAbel);

            // Runs after the swap and before any series adapter reads the data.
            this.chart.reverseDataPointsForBarChart();
        }
        // createXAxisFor also writes the xAxis field; this assignment stores the same object
        // again.
        xAxis = createXAxisFor(chart);
        shinobiChart.setXAxis(xAxis);
        yAxis = createYAxisFor(chart);
        shinobiChart.setYAxis(yAxis);
        // Called on every axis range change. It checks both axes each time, whichever axis moved,
        // and resets any axis zoomed in past a fifth of its data span. DATE axes are never
        // limited, because neither switch has a DATE case.
        shinobiChart.setOnAxisRangeChangeListener(new ShinobiChart.OnAxisRangeChangeListener() {
            @Override
            public void onAxisRangeChange(Axis<?, ?> axis) {
                switch (chart.getXAxisType()) {
                    case LABEL: {
                        Range currentRange = axis.getChart().getXAxis().getCurrentDisplayedRange();
                        Range xDataRange = axis.getChart().getXAxis().getDataRange();
                        // For a category axis the reset view starts at 0, not at the data minimum.
                        // A data span of 20 gives a limit of 4, so a narrower view becomes 0 to
                        // 4.5.
                        if (currentRange.getSpan() < xDataRange.getSpan() * 0.2f) {
                            xAxis.requestCurrentDisplayedRange(0.0, xDataRange.getSpan() * 0.2f + 0.5);
                        }
                    }
                    break;
                    case NUMBER: {
                        // The NumberRange casts match the NumberAxis that createAxisBasedOn builds
                        // for NUMBER.
                        NumberRange currentRange = (NumberRange) axis.getChart().getXAxis().getCurrentDisplayedRange();
                        NumberRange xDataRange = (NumberRange) axis.getChart().getXAxis().getDataRange();
                        // Keeps a number axis from zooming in past a fifth of its data span. For
                        // example, data from 40 to 90 gives a limit of 10, and a smaller view is
                        // reset to 40..50.
                        if (currentRange.getSpan() < xDataRange.getSpan() * 0.2f) {
                            xAxis.requestCurrentDisplayedRange(xDataRange.getMinimum(), xDataRange.getMinimum() + xDataRange.getSpan() * 0.2f);
                        }
                    }
                    break;
                }

                switch (chart.getYAxisType()) {
                    case LABEL: {
                        Range currentRange = axis.getChart().getYAxis().getCurrentDisplayedRange();
                        Range yDataRange = axis.getChart().getYAxis().getDataRange();
                        // Like the X case, this keeps a category axis from zooming in past a fifth
                        // of its data. It then requests 0 to span * 0.2 + 0.5.
                        if (currentRange.getSpan() < yDataRange.getSpan() * 0.2f) {
                            yAxis.requestCurrentDisplayedRange(0.0, yDataRange.getSpan() * 0.2f + 0.5);
                        }
                    }
                    break;
                    case NUMBER: {
                        NumberRange currentRange = (NumberRange) axis.getChart().getYAxis().getCurrentDisplayedRange();
                        NumberRange yDataRange = (NumberRange) axis.getChart().getYAxis().getDataRange();
                        // Like the X case, the limit is a fifth of the data span.
                        if (currentRange.getSpan() < yDataRange.getSpan() * 0.2f) {
                            yAxis.requestCurrentDisplayedRange(yDataRange.getMinimum(), yDataRange.getMinimum() + yDataRange.getSpan() * 0.2f);
                        }
                    }
                    break;
                }
            }
        });
    }


    /**
     * Creates the Xaxis
     *
     * @param chart the chart POJO
     */
    private Axis createXAxisFor(Chart chart) {
        // Builds the axis, turns on gestures, sets the title, then styles it with horizontal
        // titles and tick labels.
        xAxis = createAxisBasedOn(chart.getXAxisType());
        xAxis = addGesturesAndAnimationsOn(xAxis);
        xAxis.setTitle(chart.getXAxisTitle());
        xAxis.setStyle(createAxisStyleFor(xAxis, true));
        return xAxis;
    }


    /**
     * Creates the Yaxis
     *
     * @param chart the chart POJO
     */
    private Axis createYAxisFor(Chart chart) {
        // Same steps as createXAxisFor, but the titles and tick labels are styled vertical.
        yAxis = createAxisBasedOn(chart.getYAxisType());
        yAxis = addGesturesAndAnimationsOn(yAxis);
        yAxis.setTitle(chart.getYAxisTitle());
        yAxis.setStyle(createAxisStyleFor(yAxis, false));
        return yAxis;
    }

    /**
     * Selects the axis type to be created
     *
     * @param axisType axis type
     * @return DateTimeAxis,NumberAxis or CategoryAxis
     */
    private Axis createAxisBasedOn(Chart.axisTypes axisType) {
        // Any type other than DATE and NUMBER, LABEL included, gets a CategoryAxis.
        if (axisType == Chart.axisTypes.DATE) {
            return new DateTimeAxis();
        } else if (axisType == Chart.axisTypes.NUMBER) {
            return new NumberAxis();
        }
        Axis axis = new CategoryAxis();
        // Only category axes get an initial visible range. A value of 5 gives -0.5 to 4.5, which
        // spans positions 0 to 4 with half a step on either side. Zero or a negative value leaves
        // the library's default range.
        if (chart.getInitialiVisibleRange() > 0) {
            axis.setDefaultRange(new NumberRange(-0.5, chart.getInitialiVisibleRange() - 0.5));
        }
        return axis;
    }

    /**
     * Adds gestures and animations on the given Axis
     *
     * @param axis
     * @return Axis with gestures and animations enabled
     */
    private Axis addGesturesAndAnimationsOn(Axis axis) {
        // These settings let the user pan and zoom the axis. The listener in setAxis then limits
        // how far the zoom may go.
        axis.enableAnimation(true);
        axis.enableGesturePanning(true);
        axis.enableGestureZooming(true);
        axis.enableMomentumPanning(true);
        axis.enableMomentumZooming(true);
        return axis;
    }

    /**
     * Customs the given axis
     */
    private AxisStyle createAxisStyleFor(Axis axis, boolean hasHoriontalTitles) {
        // The axis's own style object is changed in place and returned. The title and tick styles
        // are taken from it and handled the same way.
        AxisStyle axisStyle = axis.getStyle();
        axisStyle.setLineWidth(0.3f);
        axisStyle.setLineColor(Color.parseColor("#fff3f3f3"));
        axisStyle.setTitleStyle(createAxisTitleStyleFor(axisStyle, hasHoriontalTitles));
        axisStyle.setTickStyle(createTickStyleFor(axisStyle, hasHoriontalTitles));
        return axisStyle;
    }

    /**
     * hasHoriontalTitles is true for the X axis and false for the Y axis, so the Y axis title is
     * drawn vertical.
     */
    private AxisTitleStyle createAxisTitleStyleFor(AxisStyle axisStyle, boolean hasHoriontalTitles) {
        AxisTitleStyle axisTitleStyle = axisStyle.getTitleStyle();
        axisTitleStyle.setTextSize(10);
        axisTitleStyle.setMargin(0);
        axisTitleStyle.setTypeface(typeFace);
        if (hasHoriontalTitles) {
            axisTitleStyle.setOrientation(Title.Orientation.HORIZONTAL);
        } else {
            axisTitleStyle.setOrientation(Title.Orientation.VERTICAL);
        }
        return axisTitleStyle;
    }

    private TickStyle createTickStyleFor(AxisStyle axisStyle, boolean hasHoriontalTitles) {
        TickStyle axisTickStyle = axisStyle.getTickStyle();
        // With labels hidden, the method returns before setting size, typeface or orientation. The
        // same areLabelsShown flag also decides whether pie and donut slice labels are shown.
        if (chart.areLabelsShown() == false) {
            axisTickStyle.setLabelsShown(false);
            return axisTickStyle;
        }
        axisTickStyle.setLabelTextSize(10);
        axisTickStyle.setLabelTypeface(typeFace);
        if (hasHoriontalTitles) {
            axisTickStyle.setLabelOrientation(TickMark.Orientation.HORIZONTAL);
        } else {
            axisTickStyle.setLabelOrientation(TickMark.Orientation.VERTICAL);
        }
        return axisTickStyle;
    }

    /**
     * Sets a series of the chart
     *
     * @param seriesTitle the title of the series
     */
    private void setSeries(String seriesTitle) {
        // Chart types other than these five add nothing, so such a chart is left without series.
        if (chart.getChartType() == Chart.chartTypes.BAR) {
            setBarSeries(seriesTitle);
        } else if (chart.getChartType() == Chart.chartTypes.COLUMN) {
            setColumnSeries(seriesTitle);
        } else if (chart.getChartType() == Chart.chartTypes.LINE) {
            setLineSeries(seriesTitle);
        } else if (chart.getChartType() == Chart.chartTypes.PIE) {
            setPieSeries(seriesTitle);
        } else if (chart.getChartType() == Chart.chartTypes.DONUT) {
            setDonutSeries(seriesTitle);
        }
    }

    /**
     * Sets a BarSeries
     *
     * @param seriesTitle the title of the series
     */
    private void setBarSeries(String seriesTitle) {
        // The adapter is built after setAxis has run, so for BAR charts it reads the swapped axis
        // types.
        BarSeries barSerie = new BarSeries();
        barSerie.setTitle(seriesTitle);
        barSerie.setStyle(setBarSeriesStyle());
        barSerie.setDataAdapter(createAdapterWithData(seriesTitle));
        // Every stacked bar series gets the same stack id 1, so all series of the chart stack
        // together. Unstacked series keep the library default.
        if (chart.hasStackedSeries()) {
            barSerie.setStackId(1);
        }
        shinobiChart.addSeries(barSerie);
    }


    /**
     * Customizes and returns barSeries style
     *
     * @return barSeriesStyle
     */
    private BarSeriesStyle setBarSeriesStyle() {
        // A new style object is made for each series, so changing one series' style does not
        // affect another.
        BarSeriesStyle barSeriesStyle = new BarSeriesStyle();
        barSeriesStyle.setFillStyle(SeriesStyle.FillStyle.GRADIENT);
        barSeriesStyle.setLineShown(false);
        return barSeriesStyle;
    }

    /**
     * Sets a ColumnSeries
     *
     * @param seriesTitle
     */
    private void setColumnSeries(String seriesTitle) {
        // Built the same way as setBarSeries, including the shared stack id 1 when series are
        // stacked.
        ColumnSeries columnSerie = new ColumnSeries();
        columnSerie.setTitle(seriesTitle);
        columnSerie.setStyle(setColumnSeriesStyle());
        columnSerie.setDataAdapter(createAdapterWithData(seriesTitle));
        if (chart.hasStackedSeries()) {
            columnSerie.setStackId(1);
        }
        shinobiChart.addSeries(columnSerie);
    }


    /**
     * Customizes and returns the column series' style
     *
     * @return columnSeriesStyle
     */
    private ColumnSeriesStyle setColumnSeriesStyle() {
        // Uses the same gradient fill with no outline as the bar style.
        ColumnSeriesStyle columnSeriesStyle = new ColumnSeriesStyle();
        columnSeriesStyle.setFillStyle(SeriesStyle.FillStyle.GRADIENT);
        columnSeriesStyle.setLineShown(false);
        return columnSeriesStyle;
    }


    /**
     * Sets a LIneSeries
     *
     * @param seriesTitle
     */
    private void setLineSeries(String seriesTitle) {
        // Line series never take a stack id, even when hasStackedSeries is true.
        LineSeries lineSerie = new LineSeries();
        lineSerie.setTitle(seriesTitle);
        lineSerie.setStyle(setLineSeriesStyle());
        lineSerie.setDataAdapter(createAdapterWithData(seriesTitle));
        shinobiChart.addSeries(lineSerie);
    }


    /**
     * Customizes and returns the line series' style
     *
     * @return lineSeriesStyle
     */
    private LineSeriesStyle setLineSeriesStyle() {
        LineSeriesStyle lineSeriesStyle = new LineSeriesStyle();
        lineSeriesStyle.setLineWidth(2);
        lineSeriesStyle.setFillStyle(SeriesStyle.FillStyle.NONE);
        lineSeriesStyle.setLineShown(true);
        return lineSeriesStyle;
    }

    /**
     * Sets a PieSeries
     *
     * @param seriesTitle
     */
    private void setPieSeries(String seriesTitle) {
        // Only one point can be selected at a time, and the first slice starts selected. That
        // matches the index SetSeriesSelected reports before any tap, because its field starts at
        // 0.
        PieSeries pieSerie = new PieSeries();
        pieSerie.setTitle(seriesTitle);
        pieSerie.setSelectionMode(Series.SelectionMode.POINT_SINGLE);
        pieSerie.setStyle(setPieStyle());
        pieSerie.setSelectedStyle(setSelectedStyle());
        pieSerie.setSelectedPosition(0);
        pieSerie.setDataAdapter(createAdapterWithData(seriesTitle));
        shinobiChart.addSeries(pieSerie);
        // Pie charts install the selection listeners only when labels are hidden, while donuts
        // always install them. With labels shown, ShowLabelForSelectedSlice makes no change, so
        // the result is the same.
        if (chart.areLabelsShown() == false) {
            // The same instance goes to both setters, so the slice update listener reads the index
            // that the selection callback stored.
            SetSeriesSelected selectionListener = new SetSeriesSelected();
            shinobiChart.setOnPieDonutSliceUpdateListener(new ShowLabelForSelectedSlice(selectionListener, chart.areLabelsShown()));
            shinobiChart.setOnSeriesSelectionListener(selectionListener);
        }
    }

    /**
     * Customizes and returns the pie series' style
     *
     * @return pie series style
     */
    private PieSeriesStyle setPieStyle() {
        // The unselected look: no crust and a rounded light radial effect.
        PieSeriesStyle pieSeriesStyle = new PieSeriesStyle();
        pieSeriesStyle.setLabelTypeface(typeFace);
        pieSeriesStyle.setCrustThickness(0.0f);
        pieSeriesStyle.setCrustShown(false);
        pieSeriesStyle.setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED_LIGHT);
        return pieSeriesStyle;
    }

    /**
     * Customizes and returns the style of the selected item of the pie series
     *
     * @return selected item's pie series' style
     */
    private PieSeriesStyle setSelectedStyle() {
        // The selected slice differs from the rest by a 5.0 crust, a 0.04 protrusion and a flat
        // radial effect.
        PieSeriesStyle pieSeriesStyle = new PieSeriesStyle();
        pieSeriesStyle.setLabelTypeface(typeFace);
        pieSeriesStyle.setCrustThickness(5.0f);
        pieSeriesStyle.setCrustShown(true);
        pieSeriesStyle.setProtrusion(0.04f);
        pieSeriesStyle.setRadialEffect(PieDonutSeries.RadialEffect.FLAT);
        return pieSeriesStyle;
    }

    /**
     * Setsa DonutSeries
     *
     * @param seriesTitle
     */
    private void setDonutSeries(String seriesTitle) {
        // Mirrors setPieSeries, but the selection listeners are installed whether or not labels
        // are shown.
        DonutSeries donutSeries = new DonutSeries();
        donutSeries.setTitle(seriesTitle);
        donutSeries.setSelectionMode(Series.SelectionMode.POINT_SINGLE);
        donutSeries.setStyle(setDonutStyle());
        donutSeries.setSelectedStyle(setDonutSelectedStyle());
        donutSeries.setSelectedPosition(0);
        donutSeries.setDataAdapter(createAdapterWithData(seriesTitle));
        shinobiChart.addSeries(donutSeries);
        SetSeriesSelected seriesListener = new SetSeriesSelected();
        shinobiChart.setOnPieDonutSliceUpdateListener(new ShowLabelForSelectedSlice(seriesListener, chart.areLabelsShown()));
        shinobiChart.setOnSeriesSelectionListener(seriesListener);
    }

    /**
     * Customizes and returns the donut series' style
     *
     * @return donut's series' style
     */
    private DonutSeriesStyle setDonutStyle() {
        // Unselected donut slices have no crust and a rounded radial effect.
        DonutSeriesStyle donutSeriesStyle = new DonutSeriesStyle();
        donutSeriesStyle.setLabelTypeface(typeFace);
        donutSeriesStyle.setCrustShown(false);
        donutSeriesStyle.setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        return donutSeriesStyle;
    }

    /**
     * Customizes and returns the donut series' style
     *
     * @return selected donut's series' style
     */
    private DonutSeriesStyle setDonutSelectedStyle() {
        // Same selected look as the pie: crust 5.0, protrusion 0.04 and a flat effect.
        DonutSeriesStyle selectedDonutSeriesStyle = new DonutSeriesStyle();
        selectedDonutSeriesStyle.setLabelTypeface(typeFace);
        selectedDonutSeriesStyle.setCrustThickness(5.0f);
        selectedDonutSeriesStyle.setCrustShown(true);
        selectedDonutSeriesStyle.setProtrusion(0.04f);
        selectedDonutSeriesStyle.setRadialEffect(PieDonutSeries.RadialEffect.FLAT);
        return selectedDonutSeriesStyle;
    }

    /**
     * Creates an adapter with data for cartesian and radial charts
     *
     * @param seriesTitle the title of the series
     * @return the adapter with the data
     */
    private CustomDataAdapter createAdapterWithData(String seriesTitle) {
        // Radial charts get labelled slices, and the rest are dispatched by axis-type pair. In
        // both cases the items come from chart.getData().get(seriesTitle), in list order.
        if (chart.isRadial()) {
            return createAdapterWithDataForRadialChart(seriesTitle);
        }
        return createAdapterWithDataForCartesianChart(seriesTitle);

    }

    /**
     * Creates and returns the adapter with data for cartesian charts
     *
     * @return the adapter with the necessary data
     */
    private CustomDataAdapter createAdapterWithDataForCartesianChart(String seriesTitle) {
        // Each of the nine pairs of LABEL, NUMBER and DATE goes to its own builder. Any other pair
        // falls through to an empty adapter, so that series has no points.
        if (chart.getXAxisType() == Chart.axisTypes.LABEL && chart.getYAxisType() == Chart.axisTypes.LABEL) {
            return createAdapterWithDataForAxisTypes_x_LABEL_y_LABEL(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.LABEL && chart.getYAxisType() == Chart.axisTypes.NUMBER) {
            return createAdapterWithDataForAxisTypes_x_LABEL_y_NUMBER(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.LABEL && chart.getYAxisType() == Chart.axisTypes.DATE) {
            return createAdapterWithDataForAxisTypes_x_LABEL_y_DATE(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.NUMBER && chart.getYAxisType() == Chart.axisTypes.LABEL) {
            return createAdapterWithDataForAxisTypes_x_NUMBER_y_LABEL(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.NUMBER && chart.getYAxisType() == Chart.axisTypes.NUMBER) {
            return createAdapterWithDataForAxisTypes_x_NUMBER_y_NUMBER(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.NUMBER && chart.getYAxisType() == Chart.axisTypes.DATE) {
            return createAdapterWithDataForAxisTypes_x_NUMBER_y_DATE(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.DATE && chart.getYAxisType() == Chart.axisTypes.LABEL) {
            return createAdapterWithDataForAxisTypes_x_DATE_y_LABEL(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.DATE && chart.getYAxisType() == Chart.axisTypes.NUMBER) {
            return createAdapterWithDataForAxisTypes_x_DATE_y_NUMBER(seriesTitle);
        }
        if (chart.getXAxisType() == Chart.axisTypes.DATE && chart.getYAxisType() == Chart.axisTypes.DATE) {
            return createAdapterWithDataForAxisTypes_x_DATE_y_DATE(seriesTitle);
        }
        return new CustomDataAdapter();

    }

    /**
     * Both strings are passed to DataPoint unchanged.
     */
    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_LABEL_y_LABEL(String seriesTitle) {
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
        int size = chartDataItems.size();
        for (int j = 0; j < size; j++) {
            ChartDataItem chartDataItem = chartDataItems.get(j);
            DataPoint point = new DataPoint(chartDataItem.getArgument(), chartDataItem.getValue());
            dataAdapter.add(point);
        }
        return dataAdapter;
    }


    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_LABEL_y_NUMBER(String seriesTitle) {
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
        int size = chartDataItems.size();
        for (int j = 0; j < size; j++) {
            ChartDataItem chartDataItem = chartDataItems.get(j);
            // Points at even indices (0, 2, 4…) get a no-break space and two line breaks before
            // their label. Their label text then takes more lines than their neighbours', so
            // alternating labels sit on different lines. A non-numeric value throws
            // NumberFormatException out of this method unwrapped.
            if (j % 2 == 0) {
                DataPoint point = new DataPoint("\u00A0\n\n" + chartDataItem.getArgument(), Double.valueOf(chartDataItem.getValue()));
                dataAdapter.add(point);
            } else {
                DataPoint point = new DataPoint(chartDataItem.getArgument(), Double.valueOf(chartDataItem.getValue()));
                dataAdapter.add(point);
            }
        }
        return dataAdapter;
    }

    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_LABEL_y_DATE(String seriesTitle) {
        // Dates must be day-month-year with dashes, for example dd-MM-yyyy. A failed parse throws
        // IllegalArgumentException out of this method.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        try {
            ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
            int size = chartDataItems.size();
            for (int j = 0; j < size; j++) {
                ChartDataItem chartDataItem = chartDataItems.get(j);
                // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
                // next month instead of failing. Parsing also stops at the end of the pattern, so
                // trailing text is ignored.
                DataPoint point = new DataPoint(chartDataItem.getArgument(), dateFormat.parse(chartDataItem.getValue()));
                dataAdapter.add(point);
            }

        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return dataAdapter;
    }


    /**
     * The argument becomes a Double. A non-numeric argument throws NumberFormatException out of
     * this method directly, because nothing here catches it.
     */
    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_NUMBER_y_LABEL(String seriesTitle) {
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
        int size = chartDataItems.size();
        for (int j = 0; j < size; j++) {
            ChartDataItem chartDataItem = chartDataItems.get(j);
            DataPoint point = new DataPoint(Double.valueOf(chartDataItem.getArgument()), chartDataItem.getValue());
            dataAdapter.add(point);
        }
        return dataAdapter;
    }

    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_NUMBER_y_NUMBER(String seriesTitle) {
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
        int size = chartDataItems.size();
        for (int j = 0; j < size; j++) {
            ChartDataItem chartDataItem = chartDataItems.get(j);
            DataPoint point = new DataPoint(Double.valueOf(chartDataItem.getArgument()), Double.valueOf(chartDataItem.getValue()));
            dataAdapter.add(point);
        }
        return dataAdapter;
    }

    /**
     * Unlike the LABEL and DATE builder, this one catches every Exception. A NumberFormatException
     * from the argument and a ParseException from the value both leave as
     * IllegalArgumentException.
     */
    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_NUMBER_y_DATE(String seriesTitle) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        try {
            ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
            int size = chartDataItems.size();
            for (int j = 0; j < size; j++) {
                ChartDataItem chartDataItem = chartDataItems.get(j);
                DataPoint point = new DataPoint(Double.valueOf(chartDataItem.getArgument()), dateFormat.parse(chartDataItem.getValue()));
                dataAdapter.add(point);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return dataAdapter;
    }

    /**
     * The argument is parsed as a day-month-year date and the value stays a string. Any exception
     * in the loop is wrapped in IllegalArgumentException.
     */
    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_DATE_y_LABEL(String seriesTitle) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        try {
            ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
            int size = chartDataItems.size();
            for (int j = 0; j < size; j++) {
                ChartDataItem chartDataItem = chartDataItems.get(j);
                DataPoint point = new DataPoint(dateFormat.parse(chartDataItem.getArgument()), chartDataItem.getValue());
                dataAdapter.add(point);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return dataAdapter;
    }

    /**
     * Date argument and numeric value. A failure in either parse leaves as
     * IllegalArgumentException.
     */
    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_DATE_y_NUMBER(String seriesTitle) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        try {
            ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
            int size = chartDataItems.size();
            for (int j = 0; j < size; j++) {
                ChartDataItem chartDataItem = chartDataItems.get(j);
                DataPoint point = new DataPoint(dateFormat.parse(chartDataItem.getArgument()), Double.valueOf(chartDataItem.getValue()));
                dataAdapter.add(point);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return dataAdapter;
    }

    /**
     * Both argument and value are parsed as dates with the same formatter, and failures are
     * wrapped in IllegalArgumentException.
     */
    private CustomDataAdapter createAdapterWithDataForAxisTypes_x_DATE_y_DATE(String seriesTitle) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        try {
            ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
            int size = chartDataItems.size();
            for (int j = 0; j < size; j++) {
                ChartDataItem chartDataItem = chartDataItems.get(j);
                DataPoint point = new DataPoint(dateFormat.parse(chartDataItem.getArgument()), dateFormat.parse(chartDataItem.getValue()));
                dataAdapter.add(point);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        return dataAdapter;
    }


    /**
     * Creates and returns the adapter with data for radial charts
     *
     * @return the adapter with the necessary data
     */
    private CustomDataAdapter createAdapterWithDataForRadialChart(String seriesTitle) {
        // The value must be numeric, because it is both the slice size and, depending on the label
        // mode, part of the slice label.
        CustomDataAdapter dataAdapter = new CustomDataAdapter();
        ArrayList<ChartDataItem> chartDataItems = chart.getData().get(seriesTitle);
        int arraySize = chartDataItems.size();
        for (int j = 0; j < arraySize; j++) {
            ChartDataItem chartDataItem = chartDataItems.get(j);
            // The label text is built before the value is parsed, so a non-numeric value in
            // SERIESLABEL mode fails at Double.valueOf below. In RANGELABEL mode it fails inside
            // the helper.
            String argument = customizeArgumentForRadialChart(chartDataItem.getArgument(), chartDataItem.getValue());
            DataPoint point = new DataPoint(argument, Double.valueOf(chartDataItem.getValue()));
            dataAdapter.add(point);
        }
        return dataAdapter;
    }

    /**
     * Creates arguments according to the radial's mode
     *
     * @param originalArgument the original argument to be replaced
     * @return the label with the modified argument
     */
    private String customizeArgumentForRadialChart(String originalArgument, String originalValue) {
        // Any label mode other than the two below keeps the argument unchanged.
        String argument = originalArgument;
        if (chart.getLabelMode() == Chart.labelModes.SERIESLABEL) {
            // A value "25" with argument "Apples" becomes "25 - Apples". The value keeps the exact
            // text it had in the data.
            argument = originalValue + " - " + originalArgument;
        } else if (chart.getLabelMode() == Chart.labelModes.RANGELABEL) {
            // The percentage value * 100 / sum is passed to MyRound with 3, and "%" is appended.
            // For example, 25 of 200 is shown as "12.5% - Apples". A
            // sum of zero gives Infinity or NaN instead of an exception.
            argument = RoundingFunctions.MyRound(Double.valueOf(originalValue) * 100 / chart.getSumOfValues(), 3) + "% - " + originalArgument;
        }
        return argument;

    }

    /**
     * Creates the legend
     */
    private void ceateLegend() {
        // Radial charts put the legend above the plot, and other charts put it inside the plot at
        // the top right. For radial charts, changeLayoutOnOrientationChange later sets the
        // placement again.
        Legend shinobiChartLegend = shinobiChart.getLegend();
        shinobiChartLegend.setVisibility(View.VISIBLE);
        // At most two series share a legend row, so a third series starts a new row.
        shinobiChartLegend.setMaxSeriesPerRow(2);
        if (chart.isRadial()) {
            shinobiChartLegend.setPlacement(Legend.Placement.OUTSIDE_PLOT_AREA);
            shinobiChartLegend.setPosition(Legend.Position.TOP_CENTER);
        } else {
            shinobiChartLegend.setPlacement(Legend.Placement.INSIDE_PLOT_AREA);
            shinobiChartLegend.setPosition(Legend.Position.TOP_RIGHT);
        }

        LegendStyle legendStyle = shinobiChartLegend.getStyle();
        legendStyle.setBackgroundColor(Color.parseColor("#20707070"));
        legendStyle.setTypeface(typeFace);
        legendStyle.setBorderWidth(2f);
        legendStyle.setBorderColor(Color.argb(0xff, 0x99, 0x99, 0x99));
        legendStyle.setCornerRadius(10f);
        legendStyle.setRowVerticalMargin(4f);
        legendStyle.setSymbolLabelGap(3f);
        legendStyle.setSymbolLabelGap(2f);
        legendStyle.setSymbolWidth(15f);
        legendStyle.setTextSize(10);
        legendStyle.setSymbolAlignment(Legend.SymbolAlignment.RIGHT);
        legendStyle.setPadding(4f);
        // The style object is the legend's own and is set back after being changed.
        shinobiChartLegend.setStyle(legendStyle);

        // Redraws the chart so the changed legend settings are drawn.
        shinobiChart.redrawChart();
    }

    /**
     * Changes the layout of the shinbichart when the orientation changes
     *
     * @param shinobiChart
     * @param chart
     * @param orientation 1 for portrait, 2 for landscape
     */
    public static void changeLayoutOnOrientationChange(ShinobiChart shinobiChart, Chart chart, int orientation) {
        // Static, so it can be called on a later orientation change without rebuilding the
        // manager. A null or non-radial chart is left untouched. The values 1 and 2 match
        // Android's portrait and landscape orientation constants.
        if (chart != null && chart.isRadial()) {
            Legend shinobiChartLegend = shinobiChart.getLegend();
            if (orientation == 1) {
                shinobiChartLegend.setPlacement(Legend.Placement.OUTSIDE_PLOT_AREA);
                shinobiChartLegend.setPosition(Legend.Position.TOP_CENTER);
            } else if (orientation == 2) {
                shinobiChartLegend.setPlacement(Legend.Placement.OUTSIDE_PLOT_AREA);
                shinobiChartLegend.setPosition(Legend.Position.MIDDLE_LEFT);
            }
            shinobiChart.redrawChart();
        }
    }

    /**
     * Gives ShowLabelForSelectedSlice the index of the last selected slice.
     */
    public interface onSelectSlice {
        public int getSelectedSliceIndex();
    }

    /**
     * Records the index of the most recent point selection change. Series-level selection changes
     * are ignored.
     */
    public class SetSeriesSelected implements ShinobiChart.OnSeriesSelectionListener, onSelectSlice {

        private int selectedSliceIndex;

        @Override
        public void onPointSelectionStateChanged(Series<?> series, int pointIndex) {
            // Stored whether the point became selected or deselected. onUpdateSlice checks
            // isPointSelected before using the index.
            selectedSliceIndex = pointIndex;
        }

        @Override
        public void onSeriesSelectionStateChanged(Series<?> series) {
        }

        @Override
        public int getSelectedSliceIndex() {
            return selectedSliceIndex;
        }

    }


    /**
     * When labels are hidden, clears every slice label except the selected one. That slice gets
     * its X text and a recalculated label position.
     */
    public class ShowLabelForSelectedSlice implements ShinobiChart.OnPieDonutSliceUpdateListener {
        private SetSeriesSelected sliceSelectedListener;
        /**
         * The default of true is always overwritten by the constructor.
         */
        private boolean allLabelsAreShown = true;

        public ShowLabelForSelectedSlice(SetSeriesSelected sliceSelectedListener, boolean areAllLabelsShown) {
            this.sliceSelectedListener = sliceSelectedListener;
            this.allLabelsAreShown = areAllLabelsShown;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onUpdateSlice(PieDonutSlice slice, PieDonutSeries<?> series) {
            int centerX = series.getCenter().x;
            int labelCenterX = slice.getLabelCenter().x;
            int centerY = series.getCenter().y;
            int labelCenterY = slice.getLabelCenter().y;
            int selectedPosition = sliceSelectedListener.getSelectedSliceIndex();
            if (allLabelsAreShown == false) {
                // Screen y grows downward, so centerY greater than labelCenterY with equal x means
                // the label sits straight above the series centre. Otherwise the label is cleared.
                if (series.isPointSelected(selectedPosition) && centerX == labelCenterX && centerY > labelCenterY) {
                    CustomDataAdapter dataAdapter = (CustomDataAdapter) series.getDataAdapter();
                    // The selected point's Y is compared with this slice's Y to tell which slice
                    // is being updated. Two slices with equal values both pass this test.
                    if (((Double) dataAdapter.get(selectedPosition).getY()).doubleValue() == slice.getY()) {
                        // For radial charts, X is the argument already rewritten by
                        // customizeArgumentForRadialChart, so the shown text follows the label
                        // mode.
                        slice.setLabelText(dataAdapter.get(selectedPosition).getX().toString());
                        offsetLabelCenter(series, slice);
                    }
                } else {
                    slice.setLabelText("");
                }
            }
        }

        /**
         * Updates the label coordinates of the selected slice.
         *
         * @param series
         * @param slice
         */
        private void offsetLabelCenter(PieDonutSeries<?> series, PieDonutSlice slice) {
            // The slice's centre angle plus the series rotation is passed to Math.sin and Math.cos
            // as radians. The label centre becomes the slice centre minus the sine in x and minus
            // the cosine in y, truncated to int. An angle of 0 gives (centerX, centerY - 1).
            float rotationFactor = series.getRotation();
            float centerAngleRadians = slice.getCenterAngle() + rotationFactor;
            slice.getLabelCenter().x = (int) (slice.getCenterX() - Math.sin(centerAngleRadians));
            slice.getLabelCenter().y = (int) (slice.getCenterY() - Math.cos(centerAngleRadians));
        }

    }

}
