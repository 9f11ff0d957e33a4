/*
 * Holds the state of one survey answer: a picked flag, optional image path, thumbnail and Uri,
 * question type and manual marker, question and picklist ids, stored and displayed values, an
 * other code, and date and time parts. Each value is read and written through its own getter and
 * setter, with no checks between them.
 */
package gr.mivilin.merchandizeClasses;

import android.graphics.Bitmap;
import android.net.Uri;

public class SurveyTagObject {
	
	private boolean is_picked;
	private String image_path;
	/**
	 * Held as a Bitmap object, so the thumbnail stays in memory as long as this object is
	 * reachable.
	 */
	private Bitmap image_thumbnail;
	private Uri image_uri;
	private int questionType;
	private int isManual;

	/**
	 * -1 marks an id as unset; the other code and the date and time parts use the same marker.
	 */
	private int questionID = -1;
	private int pickListID = -1;
	/**
	 * Both strings start empty, not null, until a setter replaces them.
	 */
	private String storeValue = "";
	private String displayValue = "";
	private int other = -1;
	private int year = -1;
	private int month = -1;
	/**
	 * Year, month and day are separate ints, each -1 until its setter runs.
	 */
	private int dayOfMonth = -1;
	private int hour = -1;
	private int min = -1;
	
	public SurveyTagObject(){
		
		// questionType and isManual start at -1 like the other unset ints, and the image fields at
		// null.
		is_picked = false;
		image_path = null;
		image_thumbnail = null;
		image_uri = null;
		questionType = -1;
		isManual = -1;
	}
	
	public Uri getImageUri() {
		return image_uri;
	}

	public void setImageUri(Uri _image_uri) {
		this.image_uri = _image_uri;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int _questionType) {
		this.questionType = _questionType;
	}

	public int getIsManual() {
		return isManual;
	}

	public void setIsManual(int _isManual) {
		this.isManual = _isManual;
	}
	
	public Bitmap getImageThumbnail() {
		return image_thumbnail;
	}

	public void setImageThumbnail(Bitmap _image_thumbnail) {
		this.image_thumbnail = _image_thumbnail;
	}
	
	public String getImagePath() {
		return image_path;
	}

	public void setImagePath(String _image_path) {
		this.image_path = _image_path;
	}

	public int getQuestionID() {
		return questionID;
	}
	
	public void setQuestionID(int _questionID) {
		this.questionID = _questionID;
	}

	public int getPickListID() {
		return pickListID;
	}

	public String getStoreValue() {
		return storeValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public int getOther() {
		return other;
	}
	
	public boolean getIsPicked() {
		return is_picked;
	}
	
	public int getYear() {
		return year;
	}
	
	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}
	
	public void setPickListID(int _pickListID){
		this.pickListID = _pickListID;
	}

	public void setStoreValue(String _storeValue) {
		this.storeValue = _storeValue;
	}

	public void setDisplayValue(String _displayValue) {
		this.displayValue = _displayValue;
	}

	public void setOther(int _other) {
		this.other = _other;
	}
	
	public void setIsPicked(boolean _is_picked){
		is_picked = _is_picked;
	}
	
	public void setYear(int _year){
		year = _year;
	}
	
	public void setMonth(int _month){
		month = _month;
	}
	
	public void setDayOfMonth(int _dayOfMonth){
		dayOfMonth = _dayOfMonth;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}
}
