/*
 * Holds named int result codes, grouped by hundreds (101, 102, 201).
 */
package gr.mivilin.merchandizeClasses;

public class CustomResultCodes {
	
	public static final int SALES_CANCELED = 101;
	public static final int DRAFTED_SALES_REMOVE = 102;
	
	public static final int FROMEXVAN_DEACTIVATED = 201;

}
