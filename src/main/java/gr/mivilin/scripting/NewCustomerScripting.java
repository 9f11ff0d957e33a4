/*
 * Runs the new-customer field validation script with the customer code put in for the $CUSID$
 * token, and turns the script's text answer into a boolean.
 */
package gr.mivilin.scripting;

import android.app.Activity;

public class NewCustomerScripting extends ScriptingHandler
{
	private ScriptingEnum enumerator;
	
	public enum ScriptingEnum
	{
		NEWCUSTOMER_FIELD_VALIDATOR,
	}
	
	public NewCustomerScripting(Activity context, String customerCode)
	{
		super(context);
		
		replacedTokens = new String[1][2];
        replacedTokens[0][0] = "$CUSID$";
        replacedTokens[0][1] = customerCode;
	}
	
	public void executeScript(ScriptingEnum enumerator, Object parameterObject, Object[] invocationParams)
	{
		// A null parameter array becomes an empty one, so the script call always receives an
		// array.
		if (invocationParams == null)
			invocationParams = new String[0];
		
		this.enumerator = enumerator;
		
		if (this.enumerator == ScriptingEnum.NEWCUSTOMER_FIELD_VALIDATOR)
        {
        	getScriptAndExecute("newCustomerValidateField", "FieldValidator", invocationParams, parameterObject, "updateValue");
        }
		else
		{
			throw new UnsupportedOperationException("Operation is not recognised");
		}
		
	}
	
	@Override
	protected boolean getResultFromScript(String result)
	{
		if (this.enumerator == ScriptingEnum.NEWCUSTOMER_FIELD_VALIDATOR && result != null)
		{
			// Only "true", in any case, counts as valid and any other non-null text gives false; a
			// null result falls through to the superclass.
			return (result.equalsIgnoreCase("true"))?true:false;
		}
		else
		{
			return super.getResultFromScript(result);
		}
	}
}
