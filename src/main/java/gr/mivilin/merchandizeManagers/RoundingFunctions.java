/*
 * Rounds numbers half-up to a given count of decimals by formatting them with DecimalFormat and
 * turning the text back into a float through FormatFunctions.FixDecimalSeparator. The four
 * wrappers differ only in which Globals decimal setting they pass.
 */
package gr.mivilin.merchandizeManagers;

import gr.mivilin.usageclasses.FormatFunctions;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RoundingFunctions {

	public static float MyRound(double valueToRound, int roundDecimals) { 

		// Adds 1e-12 in double precision, nudging values that sit just below a halfway point
		// upward.
		double valueToRoundFixed = valueToRound + 0.000000000001;
	    
	    // Builds "#." plus one "#" per decimal, e.g. 2 gives "#.##"; optional digits mean trailing
	    // zeros are dropped, so 2.5 formats as "2.5".
	    String formatString = "#.";
		for (int i = 1; i <= roundDecimals; i++) {
			formatString += "#";
		}
	    final DecimalFormat df = new DecimalFormat(formatString); 
	    df.setRoundingMode(RoundingMode.HALF_UP);
	    
	    // Example with 2 decimals: 2.345 becomes 2.345000000001 after the nudge and HALF_UP
	    // formats it as "2.35", which is then converted to float.
	    return  FormatFunctions.FixDecimalSeparator( (df.format(valueToRoundFixed)) );		
	}
	
	
	public static float RoundValue(float valueToRound) {
		// The float is widened to double before rounding.
		return MyRound(valueToRound, Globals.RoundValueDecimals);
	}	

	public static float RoundQty(float valueToRound) {
		return MyRound(valueToRound, Globals.RoundQtyDecimals);
	}	

	public static float RoundPrice(double valueToRound) {
		return MyRound(valueToRound, Globals.RoundPriceDecimals);
	}	


	public static float RoundDisc(float valueToRound) {
		return MyRound(valueToRound, Globals.RoundDiscDecimals);
	}	
}
