package gr.mivilin.scripting;

import android.content.Context;

import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

/**
 * Runs the andCustomerList script's ActivityOnCustomEvent with "BeforeCustomerSelection" and names
 * selectCustomer as the Java method for it.
 */
public class CustomerListScripting extends ScriptingHandler {
    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    public enum ScriptingEnum {BEFORE_CUSTOMER_SELECTION}

    private ScriptingEnum enumerator;

    /**
     * Initialises class. Creates the basic mapping with Javascript's
     * tokens and their replacements.
     *  @param context Context of the calling class
     * @param cusId String The code of the customer
     */
    public CustomerListScripting(Context context, String cusId) {
        super(context);
        // Two rows, $SLMID$ and $CUSID$. A null cusId stays null, unlike in
        // CustomerDetailsScripting.
        replacedTokens = new String[2][2];

        replacedTokens[0][0] = "$SLMID$";
        replacedTokens[0][1] = String.valueOf(mSessionParams.getCurrentSlm().getSlmid());
        replacedTokens[1][0] = "$CUSID$";
        replacedTokens[1][1] = cusId;
    }
    /**
     * Executes the script method and the corresponding method, given the operation to be resolved
     *
     * @param enumerator ScriptingEnum The value of the type of the operation
     * @param value      Object The object related to the operation
     */
    public void executeScript(ScriptingEnum enumerator, Object value) {
        this.enumerator = enumerator;
        if(this.enumerator == ScriptingEnum.BEFORE_CUSTOMER_SELECTION) {
            getScriptAndExecute("andCustomerList", "ActivityOnCustomEvent", new String[] {"BeforeCustomerSelection"}, value, "selectCustomer");
        } else {
            // Also thrown for a null enumerator.
            throw new UnsupportedOperationException("Operation is not recognised");
        }
    }
    /**
     * Analyzes the result from the script and returns the result.
     *
     * @return boolean The final result, true or false, of the JavaScript operation
     */
    @Override
    protected boolean getResultFromScript(String calledFrom) {
        // "true" in any case is success and any other non-null answer is failure. A null answer
        // defers to the superclass.
        if(this.enumerator == ScriptingEnum.BEFORE_CUSTOMER_SELECTION) {
            if(calledFrom != null) {
                if (calledFrom.equalsIgnoreCase("true")) {
                    return true;
                } else return false;
            }
        }
        return super.getResultFromScript(calledFrom);
    }

}
