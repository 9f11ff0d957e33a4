package gr.mivilin.merchandizeClasses;

/**
 * A row of the about list: a name and its data.
 */
public class AboutData {

	private String name;
	private String data;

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
}
