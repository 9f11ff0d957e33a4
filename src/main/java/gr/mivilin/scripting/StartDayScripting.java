/*
 * Runs the onStart or onEnd function of the andStartDay code unit after putting the current
 * getSlmid value in place of $SLMID$. It then calls startDay or endDay on the given listener with
 * one String argument.
 */
package gr.mivilin.scripting;

import android.app.Activity;

import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class StartDayScripting extends ScriptingHandler {

    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    private ScriptingEnum enumerator;

    public enum ScriptingEnum {
        ONSTART, ONEND;
    }

    /**
     * The token is substituted when the script runs; the value is read once, here at construction.
     */
    public StartDayScripting(Activity context) {
        super(context);

        replacedTokens = new String[1][2];
        replacedTokens[0][0] = "$SLMID$";
        replacedTokens[0][1] = String.valueOf(mSessionParams.getCurrentSlm().getSlmid());

    }

    /**
     * The empty String argument makes the reflective lookup target startDay(String) or
     * endDay(String). A null enumerator reaches the else branch and throws.
     */
    public void executeScript(ScriptingEnum enumerator, Object listener) {
        this.enumerator = enumerator;
        if (this.enumerator == ScriptingEnum.ONSTART) {
            setJavaMethodParameters("");
            getScriptAndExecute(
                    "andStartDay",
                    "onStart",
                    new String[]{},
                    listener,
                    "startDay");
        } else if (this.enumerator == ScriptingEnum.ONEND) {
            setJavaMethodParameters("");
            getScriptAndExecute(
                    "andStartDay",
                    "onEnd",
                    new String[]{},
                    listener,
                    "endDay");
        } else {
            throw new UnsupportedOperationException("Operation is not recognised");
        }
    }

    @Override
    protected boolean getResultFromScript(String result) {

        if (enumerator == ScriptingEnum.ONSTART || enumerator == ScriptingEnum.ONEND) {
            // The script's text result replaces the argument, e.g. a script returning true makes
            // the listener receive "true". Without a result (no such function, or undefined) the
            // argument stays "".
            if (result != null) setJavaMethodParameters(result);
            return true;
        }
        // Reached only before executeScript sets enumerator, when it is still null.
        return super.getResultFromScript(result);
    }

}
