/*
 * Describes one survey question: id, title, type code, picklist code, a CanIgnore int,
 * DependOnQuestionID, positions, a default SQL value, media file details and layout. The
 * constructor sets all of these except QPosition, which stays 0 until setQPosition. The remaining
 * state changes after construction: a counter of times the default value was taken, whether that
 * default was used, a downloaded marker kept as int, and an is-used flag.
 */
package gr.mivilin.merchandizeClasses;

public class SurveyQuestion {
	
	//questionTypes
	public static final int QUESTION_TYPE_SIMPLE_TEXT=0;
	public static final int QUESTION_TYPE_TEXT_INPUT=1;
	public static final int QUESTION_TYPE_SELECT_ONE_ONLY=2;
	public static final int QUESTION_TYPE_MULTIPLE_CHOICE_NO_QUANTITY=3;
	public static final int QUESTION_TYPE_INTEGER=4;
	public static final int QUESTION_TYPE_FLOAT=5;
	public static final int QUESTION_TYPE_TIME=6;
	public static final int QUESTION_TYPE_DATE=7;
	public static final int QUESTION_TYPE_MULTIPLE_CHOICE_QUANTITY=8;
	public static final int QUESTION_TYPE_IMAGE_SELECT_ONE_ONLY=9;
	public static final int QUESTION_TYPE_IMAGE_GET_ONE_ONLY=10;
	
	private int surveyQID;
	private String QTitle;
	/**
	 * Stored as given; nothing here checks it against the eleven QUESTION_TYPE codes, 0 to 10.
	 */
	private int QType;
	private String Picklist_Code;
	private int CanIgnore;
	private int DependOnQuestionID;
	private int QPosition;
	private int QPosition_no_order;
	/**
	 * mediaID, fileName, isLocalFile and uri are stored as passed, so the string ones may be null.
	 */
	private int mediaID;
	
	private String defaultSQLValue=null;
	private String fileName=null;
	private String isLocalFile=null;
	private String uri=null;
	private boolean default_sql_value_used=false;
	
	private String questionLayout=null;
	/**
	 * A counter, not a flag: increase and decrease move it by one with no bounds, so two increases
	 * and three decreases leave -1.
	 */
	private int has_taken_default_value_once=0;
	
	/**
	 * Only 1 counts as downloaded; the constructor stores any int, while setIsDownloaded writes
	 * only 1 or 0.
	 */
	private int downloaded;
	private boolean is_used;
	
	public SurveyQuestion (int _surveyQID, String _QTitle,int _QType, String _Picklist_Code,
			int _CanIgnore, int _DependOnQuestionID,
			int _QPosition_no_order,String _defaultSQLValue,
			int _mediaID,String _fileName,String _isLocalFile,String _uri,int _downloaded,String _questionLayout){
			
		surveyQID=_surveyQID;
		QTitle=_QTitle;
		QType=_QType;
		Picklist_Code=_Picklist_Code;
		CanIgnore=_CanIgnore;
		DependOnQuestionID=_DependOnQuestionID;
		QPosition_no_order=_QPosition_no_order;
		defaultSQLValue=_defaultSQLValue;
		has_taken_default_value_once=0;
		fileName=_fileName;
		isLocalFile=_isLocalFile;
		uri=_uri;
		default_sql_value_used=false;
		mediaID=_mediaID;
		downloaded=_downloaded;
		questionLayout=_questionLayout;
		
		is_used = false;			
		
	}
	
	//question_no_order
	public int getQPositionNoOrder(){
		return QPosition_no_order;
	}

	public int getSurveyQID(){
		return surveyQID;
	}
	
	public String getQTitle(){
		return QTitle;
	}
	
	public int getQType(){
		return QType;
	}
	
	public String getPicklist_Code(){
		return Picklist_Code;
	}
	
	public int getCanIgnore(){
		return CanIgnore;
	}
	
	public int getDependOnQuestionID(){
		return DependOnQuestionID;
	}
	
	public void setQPosition(int _QPosition){
		QPosition=_QPosition;
	}
	
	public int getQPosition(){
		return QPosition;
	}
	
	public String getDefaultSQLValue(){
		return defaultSQLValue;
	}
	
	public void increaseHasTakenDefaultValueOnce(){
		has_taken_default_value_once+=1;
	}
	
	public void decreaseHasTakenDefaultValueOnce(){
		has_taken_default_value_once-=1;
	}
	
	public int getHasTakenDefaultValueOnce(){
		return has_taken_default_value_once;
	}
	
	public String getMediaFileName(){
		return fileName;
	}
	
	public String getIsLocalFile(){
		return isLocalFile;
	}
	
	public String getMediaURI(){
		return uri;
	}

	public String getQuestionLayout() {
		return questionLayout;
	}
	
	/**
	 * Independent of has_taken_default_value_once; neither setter updates the other.
	 */
	public void setIsDefaultSqlValueUsed(boolean _default_sql_value_used) {
		default_sql_value_used = _default_sql_value_used;
	}

	public boolean getIsDefaultSqlValueUsed() {
		return default_sql_value_used;
	}

	public int getMediaID() {
		return mediaID;
	}
	
	public void setIsDownloaded(boolean isDownloaded){
		if (isDownloaded){
			downloaded = 1;
		} else {
			downloaded = 0;
		}
	}
	
	public boolean getIsDownloaded(){
		// A constructor value of 2, for example, reads as false here.
		if (downloaded ==1){
			return true;
		}
		return false;
	}
	
	public boolean getIsUsed(){
		return is_used;
	} 
	
	public void setIsUsed(boolean _is_used){
		is_used = _is_used;
	}
	

}
