package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

/**
 * The drill down action of a report row: its type ("report" …), its data and its five parameters.
 */
public class ReportDrillDownExtras implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionType;
	private String actionData;
	private String[] parameters;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionData() {
		return actionData;
	}

	public void setActionData(String actionData) {
		this.actionData = actionData;
	}

	public String[] getParameters() {
		return parameters;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}
}
