/*
 * Runs the survey screen's load script through ScriptingHandler, with $SLMID$ and $CUSID$ replaced
 * by the session's slm id and the given customer id. The run passes "setActionBarStyle" to
 * getScriptAndExecute, and the overridden getResultFromScript stores the script's result through
 * setJavaMethodParameters. ONLOAD is the only supported script.
 */
package gr.mivilin.scripting;

import android.app.Activity;

import gr.mivilin.session.SessionParamsProvider;

public class SurveyScripting extends ScriptingHandler {


    private ScriptingEnum enumerator;


    public enum ScriptingEnum {
        ONLOAD};





    public SurveyScripting(Activity context, String selectedCusid)
    {
        super(context);
        // Row 1 holds selectedCusid exactly as given, so a null id is stored as null.
        replacedTokens = new String[2][2];
        replacedTokens[0][0]="$SLMID$";
        replacedTokens[0][1]=String.valueOf(SessionParamsProvider.provide().getCurrentSlm().getSlmid());
        replacedTokens[1][0]="$CUSID$";
        replacedTokens[1][1]=selectedCusid;
    }

    public void executeScript(ScriptingEnum aScript, Object thisObject)
    {
        enumerator=aScript;
        // A null aScript also reaches the else branch and throws.
        if (enumerator==ScriptingEnum.ONLOAD){
            String[] paramaters = {};
            // Cleared before each run so that a result from an earlier run does not carry over.
            setJavaMethodParameters("");
            getScriptAndExecute("andSurvey", "ActivityOnLoad", paramaters, thisObject, "setActionBarStyle");
        } else
            throw new UnsupportedOperationException("Operation is not recognised");
    }


    @Override
    protected boolean getResultFromScript(String strResult) {
        // enumerator holds the last script run, so after ONLOAD every result becomes the Java
        // method parameters and is reported as handled; without a result the parameter stays "".
        if(enumerator==ScriptingEnum.ONLOAD){
            if (strResult != null) setJavaMethodParameters(strResult);
            return true;
        } else {
            return super.getResultFromScript(strResult);
        }
    }
}
