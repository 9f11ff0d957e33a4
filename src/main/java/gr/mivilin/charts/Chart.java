package gr.mivilin.charts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents Chart.
 *
 */
public class Chart implements Serializable {

    /**
     * Fixed so that serialized charts keep deserializing. Changing it makes earlier serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = -7837325190052144714L;

    /**
     * Represents the possible label modes.
     *
     */
    public enum labelModes {
        /*
         * 1. NOLabel -> Time Series Only
		 * 2. LABEL -> Display +,- when big change on Y axis
		 * 3. SERIESLABEL -> Display On every line the value 4. RANGELABEL ->
		 * Display Value with Zoom
         */
        NOLABEL, LABEL, SERIESLABEL, RANGELABEL
    }

    /**
     * Represents the possible Legend Types.
     *
     */
    public enum legendTypes {
        /**
         * Only NONE hides labels (see areLabelsShown). LEGEND, LABEL and BOTH all count as shown.
         */
        NONE, LEGEND, LABEL, BOTH;
    }

    /**
     * Represents the possible axis types.
     *
     */
    public enum axisTypes {
        DATE, LABEL, NUMBER;
    }

    /**
     * Represents the possible Chart Types.
     *
     */
    public enum chartTypes {
        /**
         * PIE and DONUT are the radial types. setChartType derives isRadial from them.
         */
        BAR, COLUMN, LINE, PIE, DONUT;
    }

    /**
     * The Chart Title
     */
    private String chartTitle = "";

    /**
     * The X Axis Title
     */
    private String xAxisTitle = "";

    /**
     * The Y Axis Title
     */
    private String yAxisTitle = "";

    /**
     * The Chart Type
     */
    private chartTypes chartType;

    /**
     * Defines the chart's X axis Type.
     */
    private axisTypes xAxisType = axisTypes.LABEL;

    /**
     * Defines the chart's Y axis Type.
     */
    private axisTypes yAxisType = axisTypes.NUMBER;

    /**
     * The data to be used in the chart.
     */
    private HashMap<String, ArrayList<ChartDataItem>> data = new HashMap<String, ArrayList<ChartDataItem>>();

    /**
     * Determines if the chart is radial (ex. donut or pie chart)
     */
    private boolean isRadial = false;

    /**
     * Determines if the chart has stacked series
     */
    private boolean hasStackedSeries = false;

    /**
     * The initial visible range of the chart.
     */
    private int initialiVisibleRange = 0;

    /**
     * Running total fed only by addValueToSum. It starts at 0 and nothing here resets it, so
     * repeated loads into the same instance keep adding.
     */
    private double sumOfValues;

    /**
     * The legend type.
     */
    private legendTypes legendType = legendTypes.LABEL;

    /**
     * The label mode.
     */
    private labelModes labelMode = labelModes.LABEL;

    /**
     * Returns the String of the Title that the Chart should have
     *
     * @return
     */
    public String getChartTitle() {
        return chartTitle;
    }

    /**
     * Sets the title for the Chart
     *
     * @param titleOfChart
     */
    public void setChartTitle(String titleOfChart) {
        this.chartTitle = titleOfChart;
    }

    /**
     * Returns the String of the title That the X Axis should have
     *
     * @return
     */
    public String getXAxisTitle() {
        return xAxisTitle;
    }

    /**
     * Sets the title for the X Axis
     *
     * @param xAxisTitle
     */
    public void setXAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
    }

    /**
     * Returns the String of the title That the Y Axis should have
     *
     * @return
     */
    public String getYAxisTitle() {
        return yAxisTitle;
    }

    /**
     * Sets the title for the Y Axis
     *
     * @param yaxisTitle
     */
    public void setYAxisTitle(String yaxisTitle) {
        this.yAxisTitle = yaxisTitle;
    }

    /**
     * Returns the Type of the Chart
     *
     * @return
     */
    public chartTypes getChartType() {
        return chartType;
    }

    /**
     * Sets the Type of the Chart
     *
     * @param chartType
     */
    public void setChartType(chartTypes chartType) {
        this.chartType = chartType;
        // isRadial is recomputed on every type change. A later setRadial call overrides it, and a
        // null type gives false.
        setRadial(this.chartType == chartTypes.PIE || this.chartType == chartTypes.DONUT);
    }

    /**
     * Returns the Type of the X Axis
     *
     * @return
     */
    public axisTypes getXAxisType() {
        return xAxisType;
    }

    /**
     * Sets the Type of the X Axis
     *
     * @param xAxisType
     */
    public void setXAxisType(axisTypes xAxisType) {
        this.xAxisType = xAxisType;
    }

    /**
     * Returns the Type of the Y Axis
     *
     * @return
     */
    public axisTypes getYAxisType() {
        return yAxisType;
    }

    /**
     * Sets the Type of the Y Axis
     *
     * @param yAxisType
     */
    public void setYAxisType(axisTypes yAxisType) {
        this.yAxisType = yAxisType;
    }

    /**
     * The data of the chart in a hashMap
     *
     * @return
     */
    public HashMap<String, ArrayList<ChartDataItem>> getData() {
        return data;
    }

    /**
     * Sets the data of the chart
     *
     * @param data
     */
    public void setData(HashMap<String, ArrayList<ChartDataItem>> data) {
        // Keeps the given map itself rather than a copy, so later changes by the caller show up in
        // this chart.
        this.data = data;
    }

    public boolean isRadial() {
        return isRadial;
    }

    public void setRadial(boolean isRadial) {
        this.isRadial = isRadial;
    }

    /**
     * @return the hasStackedSeries
     */
    public boolean hasStackedSeries() {
        return hasStackedSeries;
    }

    /**
     * @param hasStackedSeries the hasStackedSeries to set
     */
    public void setStackedSeries(boolean hasStackedSeries) {
        this.hasStackedSeries = hasStackedSeries;
    }

    public boolean areLabelsShown() {
        // True for every legend type except NONE.
        return this.legendType != legendTypes.NONE;
    }

    /**
     * @return the initialiVisibleRange
     */
    public int getInitialiVisibleRange() {
        return initialiVisibleRange;
    }

    /**
     * Defines the initial visible range of the chart.
     *
     * @param initialiVisibleRange
     */
    public void setInitialVisibleRange(int initialiVisibleRange) {
        this.initialiVisibleRange = initialiVisibleRange;
    }

    /**
     * @return the legendType
     */
    public legendTypes getLegendType() {
        return legendType;
    }

    /**
     * @param legendType the legendType to set
     */
    public void setLegendType(legendTypes legendType) {
        this.legendType = legendType;
    }

    /**
     * Set the label mode
     *
     * @param labelMode the labelMode to set
     */
    public void setLabelMode(labelModes labelMode) {
        this.labelMode = labelMode;
    }

    /**
     * Get the label mode
     *
     * @return the labelMode
     */
    public labelModes getLabelMode() {
        return labelMode;
    }

    /**
     * A null or non-numeric value throws inside the try and is skipped with a stack trace. For
     * example, "2.5", "x" and "1" give a sum of 3.5.
     */
    public void addValueToSum(String value) {
        try {
            sumOfValues += Double.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getSumOfValues() {
        return sumOfValues;
    }

    /**
     * Reverse data points. Argument становится value а value становится argument.
     */
    public void reverseDataPointsForBarChart() {
        // Swaps argument and value in place on every item of every series, so calling this twice
        // restores the original data. sumOfValues is not recomputed.
        for (String key : this.data.keySet()) {

            ArrayList<ChartDataItem> datalist = this.data.get(key);

            int totalDataItems = datalist.size();
            for (int i = 0; i < totalDataItems; i++) {

                ChartDataItem d = datalist.get(i);
                String tmp = d.getArgument();
                d.setArgument(d.getValue());
                d.setValue(tmp);
            }
        }
    }
}
