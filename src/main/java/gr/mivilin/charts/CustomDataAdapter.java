package gr.mivilin.charts;

import com.shinobicontrols.charts.SimpleDataAdapter;

/**
 * The data adapter of the chart series. Its points mix labels, numbers and dates, by the axis types of the chart.
 */
public class CustomDataAdapter extends SimpleDataAdapter<Object, Object> {
}
