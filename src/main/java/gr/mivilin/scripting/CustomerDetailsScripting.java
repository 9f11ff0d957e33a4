/*
 * Runs the customer-details visit buttons through scripts handled by ScriptingHandler. The
 * constructor fills replacedTokens with $SLMID$ and $CUSID$ values. executeScript records the
 * operation in enumerator and calls getScriptAndExecute with the andCustomerDetails script, an
 * entry named after the button, no parameters and a Java method name. getResultFromScript reads
 * enumerator, so it depends on executeScript having run first. With a ShowDialogListener set,
 * errors and alerts are shown through it, otherwise through the base class.
 */
package gr.mivilin.scripting;

import android.app.Activity;
import android.view.View;

import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.merchandize.R;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class CustomerDetailsScripting extends ScriptingHandler {

    /**
     * Initialised before the constructor body runs, so the slm id can be read there.
     */
    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    /**
     * Title shared by both alert variants, resolved once from resources in the constructor.
     */
    private String mDialogInforamtionTitle;
    public enum ScriptingEnum {SIMPLE_VISIT_ONCLICK, START_VISIT_ONCLICK}

    /**
     * Last operation passed to executeScript, read by getResultFromScript.
     */
    private ScriptingEnum enumerator;
    /**
     * Null unless setShowDialogListener is called; while it is null, dialogs fall back to the base
     * class.
     */
    private ShowDialogListener listener;

    /**
     * Initialises class. Creates the basic mapping with Javascript's
     * tokens and their replacements.
     *
     * @param activity Activity of the calling class
     * @param cusId String The code of the customer
     */
    public CustomerDetailsScripting(Activity activity, String cusId) {
        super(activity);
        // Each row pairs a placeholder with its value, e.g. slm id 7 and cusId "C9" give
        // {"$SLMID$", "7"} and {"$CUSID$", "C9"}.
        replacedTokens = new String[2][2];

        replacedTokens[0][0] = "$SLMID$";
        replacedTokens[0][1] = String.valueOf(mSessionParams.getCurrentSlm().getSlmid());
        replacedTokens[1][0] = "$CUSID$";
        // String.valueOf turns a null cusId into the text null rather than leaving the slot null.
        replacedTokens[1][1] = String.valueOf(cusId);
        this.mDialogInforamtionTitle = activity.getString(R.string.DialogTitleInformation);
    }

    /**
     * Sets a listener to the scripting class capable of
     * showing the dialogs required by the script
     *
     * @param listener ShowDialogListener The listener
     */
    public void setShowDialogListener(ShowDialogListener listener) {
        this.listener = listener;
    }

    public ShowDialogListener getListener() {
        return this.listener;
    }

    /**
     * Executes the script method and the corresponding method, given the operation to be resolved
     *
     * @param enumerator ScriptingEnum The value of the type of the operation
     * @param value Object The object related to the operation
     */
    public void executeScript(ScriptingEnum enumerator, Object value) {
        this.enumerator = enumerator;
        if(this.enumerator == ScriptingEnum.SIMPLE_VISIT_ONCLICK) {
            // Both buttons call the script with an empty parameter array; only the entry name and
            // the Java method differ per button.
            getScriptAndExecute("andCustomerDetails", "SimpleVisitOnClick", new String[] {}, value, "simpleVisitLogic");
        } else if(this.enumerator == ScriptingEnum.START_VISIT_ONCLICK) {
            getScriptAndExecute("andCustomerDetails", "StartVisitOnClick", new String[] {}, value, "startVisitLogic");
        } else {
            // Only reached for a null enumerator, since both enum values have branches.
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
        // For either operation, a non-null result counts as true only when it equals "true"
        // ignoring case, e.g. "True" gives true, while "false" or "1" gives false; a null result
        // goes to the base class.
        if(this.enumerator == ScriptingEnum.SIMPLE_VISIT_ONCLICK) {
            if(calledFrom != null) {
                if (calledFrom.equalsIgnoreCase("true")) {
                    return true;
                } else return false;
            }
        } else if(this.enumerator == ScriptingEnum.START_VISIT_ONCLICK) {
            if(calledFrom != null) {
                if (calledFrom.equalsIgnoreCase("true")) {
                    return true;
                } else return false;
            }
        }
        // Also reached when executeScript has not set enumerator yet.
        return super.getResultFromScript(calledFrom);
    }

    /**
     * Shows the error to be reported from script execution
     *
     * @param result String The error message reported
     */
    @Override
    public void showErrorDialog(String result) {
        // The message is the localised error text, a colon and result; a null result shows as the
        // word null.
        if(this.listener != null) {
            this.listener.showCustomWarningDialog(context.getString(R.string.WarningDialogTitle), context.getString(R.string.ErrorInScripting) + ":" + result);
        } else {
            super.showErrorDialog(result);
        }
    }

    /**
     * With a listener, showingDialog stays true from showing the dialog until its button is
     * pressed. The click runs yesMethodName when given, then continueExecution; any exception
     * clears the flag and goes to showErrorDialog.
     */
    @Override
    public void showAlertWithOneButton(String message, String yesButtonCaption, final String yesMethodName) {
        if(this.listener != null) {
            showingDialog = true;
            String ok;
            // Null, empty and whitespace-only captions fall back to the localised OK text.
            if (yesButtonCaption == null || yesButtonCaption.trim().equalsIgnoreCase("")) {
                ok = context.getString(R.string.OKAlertBtn);
            } else {
                ok = yesButtonCaption;
            }
            this.listener.showCustomDialog(mDialogInforamtionTitle, message, new DialogFragmentsButton(ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showingDialog = false;
                        if (yesMethodName == null) {
                            continueExecution();
                        } else {
                            executeMethod(yesMethodName, new Object[0]);
                            continueExecution();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showingDialog = false;
                        showErrorDialog(e.getMessage());
                    }
                }
            }), null, null);
        } else {
            super.showAlertWithOneButton(message, yesButtonCaption, yesMethodName);
        }
    }

    /**
     * Like the one-button variant, with a Cancel button too. A blank no caption uses the localised
     * Cancel text, and each button runs its own method name before continuing.
     */
    @Override
    public void showAlertWithTwoButtons(String message, String yesButtonCaption, final String yesMethodName, String noButtonCaption, final String noMethodName) {
        if(this.listener != null) {
            showingDialog = true;
            String ok;
            String cancel;
            if (yesButtonCaption == null || yesButtonCaption.trim().equalsIgnoreCase("")) {
                ok = context.getString(R.string.OKAlertBtn);
            } else {
                ok = yesButtonCaption;
            }
            if (noButtonCaption == null || noButtonCaption.trim().equalsIgnoreCase("")) {
                cancel = context.getString(R.string.CancelAlertBtn);
            } else {
                cancel = noButtonCaption;
            }
            this.listener.showCustomDialog(mDialogInforamtionTitle, message, new DialogFragmentsButton(ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showingDialog = false;
                        if (yesMethodName == null) {
                            continueExecution();
                        } else {
                            executeMethod(yesMethodName, new Object[0]);
                            continueExecution();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showingDialog = false;
                        showErrorDialog(e.getMessage());
                    }
                }
            }), new DialogFragmentsButton(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showingDialog = false;
                        // The no button mirrors the yes button, with noMethodName in place of
                        // yesMethodName.
                        if (noMethodName == null) {
                            continueExecution();
                        } else {
                            executeMethod(noMethodName, new Object[0]);
                            continueExecution();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showingDialog = false;
                        showErrorDialog(e.getMessage());
                    }
                }
            }), null);
        } else {
            super.showAlertWithTwoButtons(message, yesButtonCaption, yesMethodName, noButtonCaption, noMethodName);
        }
    }

}
