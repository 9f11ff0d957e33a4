/*
 * Holds shared constants and process-wide settings: value type names, a command kind enum, network
 * method codes, and number rounding and format settings.
 */
package gr.mivilin.merchandizeManagers;

public class Globals {

	public static final String TYPE_STRING = "string";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_FLOAT = "float";
		
	public static enum commandtype {InsertCommand, UpdateCommand, DeleteCommand};
	
	public static int NEW_NETWORK_METHOD = 1;
	public static int OLD_NETWORK_METHOD = 0;
	
	/**
	 * These eight fields are static and not final, so any code can change them for the whole
	 * process.
	 */
	public static int RoundPriceDecimals = 2;
	public static int RoundDiscDecimals = 2;
	public static int RoundValueDecimals = 2;
	public static int RoundQtyDecimals = 2;
	
	/**
	 * As DecimalFormat patterns, #0 prints at least one integer digit and no fraction, so 3.7
	 * prints as 4.
	 */
	public static String PriceDecimalFormat = "#0";
	public static String DiscDecimalFormat = "#0";
	public static String ValueDecimalFormat = "#0";
	public static String QtyDecimalFormat = "#0";
	
}
