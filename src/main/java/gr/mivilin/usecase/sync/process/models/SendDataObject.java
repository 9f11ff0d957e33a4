/*
 * Mutable holder for an outgoing batch: a table name, a column list string and a list of strings,
 * the type the sync calls' sendData methods take.
 */
package gr.mivilin.usecase.sync.process.models;

import java.util.List;

public class SendDataObject {

	private String Table;
	private String Columns;
	/**
	 * One entry per row, matching the per-row strings NonBinaryDataToSendConverter produces.
	 */
	private List<String> Data;

	public String getTable() {
		return Table;
	}

	public void setTable(String table) {
		Table = table;
	}

	public String getColumns() {
		return Columns;
	}

	public void setColumns(String columns) {
		Columns = columns;
	}

	public List<String> getData() {
		return Data;
	}

	public void setData(List<String> data) {
		Data = data;
	}
}
