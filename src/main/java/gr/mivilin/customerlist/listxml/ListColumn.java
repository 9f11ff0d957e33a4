package gr.mivilin.customerlist.listxml;

import java.util.ArrayList;

/**
 * A column of the customer list XML: its position (order among the columns), its minimum width in dp and its rows.
 * A column without attributes has position 1 and width 1, as the single column of the older XMLs.
 */
public class ListColumn {

	private int position = 1;
	private int width = 1;
	private ArrayList<RowItem> rows = new ArrayList<RowItem>();

	public ListColumn() {
	}

	public ListColumn(int position, int width) {
		this.position = position;
		this.width = width;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void addRow(RowItem row) {
		rows.add(row);
	}

	public ArrayList<RowItem> getRows() {
		return rows;
	}

	public int numberOfRows() {
		return rows.size();
	}
}
