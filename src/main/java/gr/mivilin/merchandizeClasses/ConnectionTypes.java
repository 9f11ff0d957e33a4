/*
 * Two public static int codes, 0 and 1, for connection kinds.
 */
package gr.mivilin.merchandizeClasses;

public class ConnectionTypes {

	public static int CONNECTION_TYPE_SQLITE = 0;
	public static int CONNECTION_TYPE_SUP = 1;
	
}
