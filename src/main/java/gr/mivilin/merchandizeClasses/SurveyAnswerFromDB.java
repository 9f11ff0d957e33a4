/*
 * Plain holder for one survey answer: a path, question position, question id, picklist id,
 * question type code and stored value, each filled through its setter.
 */
package gr.mivilin.merchandizeClasses;

public class SurveyAnswerFromDB {

	private String path;
	/**
	 * Int fields start at 0 and strings at null, so an unset id reads as 0.
	 */
	private int qPosition;
	private int questionID;
	private int pickListID;
	private int qType;
	private String storeValue;

	public int getqPosition() {
		return qPosition;
	}
	public void setqPosition(int qPosition) {
		this.qPosition = qPosition;
	}
	public int getqType() {
		return qType;
	}
	public void setqType(int qType) {
		this.qType = qType;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getQuestionID() {
		return questionID;
	}
	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}
	public int getPickListID() {
		return pickListID;
	}
	public void setPickListID(int pickListID) {
		this.pickListID = pickListID;
	}
	public String getStoreValue() {
		return storeValue;
	}
	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}

}
