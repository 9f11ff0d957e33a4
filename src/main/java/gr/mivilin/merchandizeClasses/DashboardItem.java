package gr.mivilin.merchandizeClasses;

/**
 * An item of a dashboard XML: its type (text, charts, space …), source, target, title and its size in grid cells.
 */
public class DashboardItem {

	private String type;
	private String source;
	private String target;
	private String title;
	private int widthSpan;
	private int heightSpan;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidthSpan() {
		return widthSpan;
	}

	public void setWidthSpan(int widthSpan) {
		this.widthSpan = widthSpan;
	}

	public int getHeightSpan() {
		return heightSpan;
	}

	public void setHeightSpan(int heightSpan) {
		this.heightSpan = heightSpan;
	}
}
