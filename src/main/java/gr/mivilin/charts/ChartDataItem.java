package gr.mivilin.charts;

/**
 * A point of a chart series as read from the database: its argument (x) and value (y), both as text; the chart
 * turns them into labels, numbers or dates by its axis types.
 */
public class ChartDataItem {

	private String argument;
	private String value;

	public String getArgument() {
		return argument;
	}

	public void setArgument(String argument) {
		this.argument = argument;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
