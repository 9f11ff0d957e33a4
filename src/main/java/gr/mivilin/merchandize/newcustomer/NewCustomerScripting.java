/*
 * Runs the field-validation script through ScriptingHandler and turns its text reply into a
 * boolean. executeScript records which script is running, so getResultFromScript, which receives
 * the script's output, knows how to read it. Any enum value other than the validator is rejected
 * before a script runs.
 */
package gr.mivilin.merchandize.newcustomer;

import android.app.Activity;

import gr.mivilin.scripting.ScriptingHandler;

public class NewCustomerScripting extends ScriptingHandler {

    public static enum ScriptingEnum {
        NEWCUSTOMER_FIELD_VALIDATOR,
    }

    private ScriptingEnum enumerator;

    public NewCustomerScripting(Activity activity) {
        super(activity);
    }

    public void executeScript(ScriptingEnum enumerator, Object data) {
        this.enumerator = enumerator;
        if (enumerator != ScriptingEnum.NEWCUSTOMER_FIELD_VALIDATOR) {
            throw new UnsupportedOperationException("Operation is not recognised");
        }
        getScriptAndExecute("newCustomerValidateField", "FieldValidator", new String[]{}, data, "JavascriptFieldValidator");
    }


    @Override
    protected boolean getResultFromScript(String result) {

        // Only a non-null reply from the validator is converted here. The match with 'true'
        // ignores case, and any other text, including an empty reply, gives false. A null reply
        // goes to the base handler.
        if (enumerator == ScriptingEnum.NEWCUSTOMER_FIELD_VALIDATOR && result != null) {
            // String result will be true or false...We need boolean.
            if (result.equalsIgnoreCase("true")) {
                return true;
            } else {
                return false;
            }
        }

        return super.getResultFromScript(result);
    }
}
