/*
 * Runs the main menu's load script through ScriptingHandler, with the $SLMID$ token replaced by
 * the current session's slm id. ONLOAD is the only supported script, and any other value throws.
 */
package gr.mivilin.scripting;

import android.app.Activity;

import gr.mivilin.session.SessionParamsProvider;

public class MainMenuScripting extends ScriptingHandler {


    private ScriptingEnum enumerator;


    public enum ScriptingEnum {
        ONLOAD};





    public MainMenuScripting(Activity context, int selectedCusid)
    {
        super(context);
        // Each row pairs a token with its replacement, and the slm id is read once here, so a
        // later change in the session is not picked up.
        replacedTokens = new String[1][2];
        replacedTokens[0][0]="$SLMID$";
        replacedTokens[0][1]=String.valueOf(SessionParamsProvider.provide().getCurrentSlm().getSlmid());
    }

    public void executeScript(ScriptingEnum aScript, Object thisObject)
    {
        enumerator=aScript;
        // A null aScript also reaches the else branch and throws.
        if (enumerator==ScriptingEnum.ONLOAD){
            String[] paramaters = {};
            getScriptAndExecute("andMainMenu", "ActivityOnLoad", paramaters, thisObject, "");
        } else
            throw new UnsupportedOperationException("Operation is not recognised");
    }
}
