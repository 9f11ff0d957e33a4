/*
 * Runs scripted customer-action events for one customer through the ScriptingHandler base class
 * and adapts its hooks. A constructor fills replacedTokens with placeholder and value pairs.
 * executeScript then records the operation in enumerator and passes the andCustomerActions script,
 * its ActivityOnCustomEvent entry, event parameters and a Java method name to getScriptAndExecute.
 * The overridden getResultFromScript reads enumerator to turn the script's string into yes or no,
 * so executeScript must run first. With a ShowDialogListener set, errors and alerts go through it,
 * otherwise through the base class, and implProtect runs the Java method only when a guard permits
 * it.
 */
package gr.mivilin.scripting;

import android.content.Context;
import android.view.View;

import gr.jalrafen.guard.ActionParams;
import gr.jalrafen.guard.GuardProvider;
import gr.jalrafen.guard.IGuard;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragmentFinal;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class CustomerActionsScripting extends ScriptingHandler {
    /**
     * Field initialisers run after super(context) returns and before the constructor body, so this
     * is ready when the constructors read the current slm id.
     */
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    public enum ScriptingEnum {END_VISIT, START_ACTION, END_VISIT_SUCCESSFULL, CANCEL_VISIT}

    private String cusId = null;
    private String visitId;
    /**
     * Null until setSLMTaskID is called; START_ACTION and implProtect send it as is, so calling
     * them before the setter passes null.
     */
    private String slmTaskId = null;
    private String relatedId = null;
    /**
     * Last operation given to executeScript; getResultFromScript branches on it, and a later
     * executeScript call replaces it.
     */
    private ScriptingEnum enumerator;
    private String mDialogInformationTitle;
    /**
     * Null unless setShowDialogListener is called; while it is null, each dialog override falls
     * back to the base class.
     */
    private ShowDialogListener listener;

    /**
     * Initialises class. Creates the basic mapping with Javascript's
     * tokens and their replacements.
     * @param context Context of calling class
     * @param cusId String The code of the customer
     */
    public CustomerActionsScripting(android.content.Context context, String cusId) {
        super(context);
        this.cusId = cusId;
        // Each row pairs a placeholder in column 0 with its value in column 1; e.g. with slm id 42
        // and cusId "C1" the rows are {"$SLMID$", "42"} and {"$CUSID$", "C1"}. This constructor
        // adds no $VISITID$ row and leaves visitId null.
        this.replacedTokens = new String[2][2];

        replacedTokens[0][0] = "$SLMID$";
        // getCurrentSlm() must return a non-null value, or getSlmid() throws NullPointerException
        // and construction fails.
        replacedTokens[0][1] = String.valueOf(mSessionParams.getCurrentSlm().getSlmid());
        replacedTokens[1][0] = "$CUSID$";
        replacedTokens[1][1] = cusId;
        this.mDialogInformationTitle = context.getString(R.string.DialogTitleInformation);
    }

    /**
     * Builds the same rows as the two-argument constructor, treating currentStringId as the
     * customer code, plus a third row mapping $VISITID$ to visitId.
     */
    public CustomerActionsScripting(Context context, String currentStringId, String visitId) {
        super(context);
        this.cusId=currentStringId;
        this.visitId = visitId;
        this.replacedTokens = new String[3][2];

        replacedTokens[0][0] = "$SLMID$";
        replacedTokens[0][1] = String.valueOf(mSessionParams.getCurrentSlm().getSlmid());
        replacedTokens[1][0] = "$CUSID$";
        replacedTokens[1][1] = currentStringId;
        replacedTokens[2][0]="$VISITID$";
        replacedTokens[2][1]= visitId;
        this.mDialogInformationTitle = context.getString(R.string.DialogTitleInformation);
    }

    /**
     * Sets the id of the SLM Task considered
     *
     * @param slmTaskId String The SLM Task's id
     */
    public void setSLMTaskID(String slmTaskId) {
        this.slmTaskId = slmTaskId;
    }

    /**
     * Sets the related id, returned for the "scid" form key
     *
     * @param relatedId String The related id
     */
    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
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
     * @param value      Object The object related to the operation
     */
    public void executeScript(ScriptingEnum enumerator, Object value) {
        this.enumerator = enumerator;
        if(enumerator == ScriptingEnum.END_VISIT) {
            // END_VISIT and START_ACTION both lead to startCusAction; they differ in the event
            // name, and START_ACTION passes slmTaskId as the second parameter.
            getScriptAndExecute("andCustomerActions", "ActivityOnCustomEvent", new String[]{"EndVisit", ""}, value, "startCusAction");
        } else if(this.enumerator == ScriptingEnum.START_ACTION) {
            getScriptAndExecute("andCustomerActions", "ActivityOnCustomEvent", new String[]{"StartAction", slmTaskId}, value, "startCusAction");
        }else if(this.enumerator == ScriptingEnum.END_VISIT_SUCCESSFULL) {
            String[] params={"EndVisitSuccess", ""};
            // The Java method parameter starts as "false" here; getResultFromScript replaces it
            // with the script's string when that string is not "true".
            setJavaMethodParameters("false");
            getScriptAndExecute("andCustomerActions", "ActivityOnCustomEvent", params, value, "startPocketBizPrinting");
        }else if(this.enumerator == ScriptingEnum.CANCEL_VISIT){
            getScriptAndExecute("andCustomerActions", "ActivityOnCustomEvent", new String[]{"CancelVisit"}, value, "cancelVisit");
        } else {
            // Only reached for a null enumerator, since all four enum values have branches above.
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
        // For END_VISIT, START_ACTION and CANCEL_VISIT, a non-null result counts as true only when
        // it equals "true" ignoring case, e.g. "TRUE" gives true and "yes" gives false; a null
        // result falls through to the base class.
        if(enumerator == ScriptingEnum.END_VISIT) {
            if (calledFrom != null) {
                return calledFrom.equalsIgnoreCase("true");
            }
        } else if(enumerator == ScriptingEnum.START_ACTION) {
            if (calledFrom != null) {
                return calledFrom.equalsIgnoreCase("true");
            }
        }else if(enumerator == ScriptingEnum.END_VISIT_SUCCESSFULL) {
            // END_VISIT_SUCCESSFULL reports true for any non-null result and uses the text as the
            // Java method parameter instead: "true" becomes "false", and anything else passes
            // unchanged, e.g. "abc" stays "abc".
            if (calledFrom != null) {
                if(!calledFrom.equalsIgnoreCase("true")) {
                    setJavaMethodParameters(calledFrom);
                } else {
                    setJavaMethodParameters("false");
                }
                return true;
            }
        }else if(enumerator == ScriptingEnum.CANCEL_VISIT) {
            if (calledFrom != null) {
                return calledFrom.equalsIgnoreCase("true");
            }
        }
        return super.getResultFromScript(calledFrom);
    }

    /**
     * Method to return the value of a field of a form given its key value
     * @param key String The key value of the field (field name)
     * @return The value of the field or null is not found
     */
    @Override
    protected Object getFormValueByKey(String key) {
        // key must be non-null, since equalsIgnoreCase is called on it. "SCID" matches too, and
        // the value is null if setRelatedId was never called.
        if(key.equalsIgnoreCase("scid"))
            return relatedId;
        return super.getFormValueByKey(key);
    }

    /**
     * Shows the error to be reported from script execution
     *
     * @param result String The error message reported
     */
    @Override
    public void showErrorDialog(String result) {
        if(this.listener != null) {
            // The message is the localised error text, a colon and result; string concatenation
            // turns a null result into the word null.
            this.listener.showCustomWarningDialog(context.getString(R.string.WarningDialogTitle), context.getString(R.string.ErrorInScripting) + ":" + result);
        } else {
            super.showErrorDialog(result);
        }
    }

    /**
     * With a listener, shows a one-button dialog under the information title. showingDialog stays
     * true from showing until the button is pressed. The click runs yesMethodName when given, then
     * continueExecution; any exception is printed, clears the flag and is reported through
     * showErrorDialog.
     */
    @Override
    public void showAlertWithOneButton(String message, String yesButtonCaption, final String yesMethodName) {
        if(this.listener != null) {
            showingDialog = true;
            String ok;
            // Null, empty or whitespace-only captions all fall back to the localised OK text.
            if (yesButtonCaption == null || yesButtonCaption.trim().equalsIgnoreCase("")) {
                ok = context.getString(R.string.OKAlertBtn);
            } else {
                ok = yesButtonCaption;
            }
            this.listener.showCustomDialog(mDialogInformationTitle, message, new DialogFragmentsButton(ok, new View.OnClickListener() {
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
     * Runs the base continuation first, then re-enables the visit actions. The cast expects
     * classObj to be a CustomerVisitActionsFragmentFinal; any failure there, including a wrong
     * type or null, is printed and swallowed rather than thrown.
     */
    @Override
    public void continueExecution() throws Exception{
        super.continueExecution();
        try {
            ((CustomerVisitActionsFragmentFinal) this.classObj).setVisitActionsEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the one-button variant with a second button: each button runs its own method
     * name, or none when that name is null, then continues. A blank no caption falls back to the
     * localised Cancel text.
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
            this.listener.showCustomDialog(mDialogInformationTitle, message, new DialogFragmentsButton(ok, new View.OnClickListener() {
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

    /**
     * Describes the action by customer code and task id and passes CusID, SLMTaskID and a fixed
     * Reason as parameters. The callback is attached before protect() is called. The Java method
     * runs only inside onPermit, and its exceptions are printed and shown through
     * ErrorManager.showFriendlyErrorMessage.
     */
    @Override
    protected void implProtect() {
        GuardProvider guardProvider = MerchandiseApp.getInstance().getGuardProvider();
        ActionParams actionParams = new ActionParams();
        actionParams.put("CusID", cusId);
        actionParams.put("SLMTaskID", slmTaskId);
        actionParams.put("Reason", "Customer's Action");
        IGuard guard = guardProvider.of("Customer Action. Customer: " + cusId + " taskId = " + slmTaskId, actionParams);
        guard.setCallback(new IGuard.ProtectionCallback() {
            @Override
            public void onPermit(String s, ActionParams actionParams) {
                try {
                    // classObj and method are read when permission arrives, not when implProtect
                    // runs.
                    callJavaMethod(classObj , method);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorManager.getInstance().showFriendlyErrorMessage(e.getMessage());
                }
            }
        });
        guard.protect();
    }

}
