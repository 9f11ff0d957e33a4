package gr.mivilin.merchandizeClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An HTML report: its content and the names and values of its criteria; for a list criterion also the fields of
 * its query that give the values (ID field) and the names shown (show field).
 */
public class HTMLReportObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String htmlContent;
	private ArrayList<String> names;
	private ArrayList<String> values;
	private String IDFieldName;
	private String showFieldName;

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

	public void setIDFieldName(String IDFieldName) {
		this.IDFieldName = IDFieldName;
	}

	public void setShowFieldName(String showFieldName) {
		this.showFieldName = showFieldName;
	}
}
