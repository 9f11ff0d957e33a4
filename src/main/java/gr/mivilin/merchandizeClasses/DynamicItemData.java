package gr.mivilin.merchandizeClasses;

/**
 * A value of the customer's financial data: its title (name), the text shown (data), its position and whether it
 * is shown after the ageing (kartela) rows.
 */
public class DynamicItemData {

	private String name;
	private String data;
	private int position;
	private boolean after;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isAfter() {
		return after;
	}

	public void setAfter(boolean after) {
		this.after = after;
	}
}
