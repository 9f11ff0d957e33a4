/*
 * Integer request codes, 1 through 37, that tag a started screen or action so its result can be
 * matched to the request that opened it.
 */
package gr.mivilin.merchandizeClasses;

public class RequestCodes {
	
	public static final int NEWSURVEY = 1;
	public static final int NEWNOTE = 2;
	public static final int PREFS_SPLASH = 3;
	public static final int PREFS_MENU = 4;
	public static final int CUSTOMERLIST_TO_CUSTOMERDETAILS = 5;
	public static final int CUSTOMERDETAILS_TO_STARTVISIT = 6;
	public static final int VISIT_ACTIONS_TO_COMMENTS = 7;
	public static final int MENU_TO_OBSARA_SETTINGS = 8;
	/**
	 * LOGIN_TO_SYNC and STARTDAY_TO_SYNC both hold 9, so code comparing a returned request code
	 * cannot tell these two apart; every other constant has a value of its own.
	 */
	public static final int LOGIN_TO_SYNC = 9;
	public static final int STARTDAY_TO_SYNC = 9;
	public static final int NEWPHOTO = 10;
	public static final int SIMPLE_VISIT = 11;
	public static final int CUSTOMERDETAILS_TO_BARCODE_SCANNING = 12;
	public static final int INTENT_BARCODE_SCANNING_TO_FIXED_ASSET = 13;
	public static final int NEWSALES = 14;
	public static final int SALES_PLUS = 15;
	public static final int FIELD_SERVICE = 16;
	public static final int EXVAN_NEWSALES = 17;
	public static final int EXVAN_VIEW = 18;
	public static final int ESIGNATURE = 19;
	public static final int NEWPASSWORD = 20;
	public static final int COLLECTION = 21;
	public static final int BENCHMARKS = 22;
	public static final int MUSICUSES = 23;
	public static final int SECOND_DISPLAYS = 24;
	public static final int DOCUMENT_PRINTING_REQUEST_CODE = 25;
	public static final int LOCATION_MAP_TASK_REQUEST_CODE = 26;
	public static final int START_INTENT = 27;
	public static final int NEWUPLOADMEDIA = 28;
	public static final int PHOTOPLUS = 29;
	public static final int MUSICUSESDOCUMENT = 30;
	public static final int REPORT = 31;
	public static final int COLLECTION_VIEW = 32;
	public static final int MENU_TO_BLUETOOTH_SPP_SETTINGS = 33;
	public static final int MERCHANDISE_PLUS = 34;
	public static final int EDIT_SYNC_SETTINGS = 35;
	public static final int SPLASH_USER = 36;
	/**
	 * A new code has to take a value not already used here, or a handler will match both requests;
	 * the next free value is 38.
	 */
	public static final int MAIN_USER = 37;

}
