/*
 * Fills in the hooks of ErrorMessageFactory. The debug check returns the inherited mEnableLog. The
 * technical formatter fills a string resource with class, method and message, while the
 * non-technical one uses only the message. Both Crashlytics hooks have empty bodies.
 */
package gr.mivilin.errormanager;

import android.content.Context;

import gr.mivilin.extras.ErrorMessageFactory;

public class ErrorMessageBuilder extends ErrorMessageFactory {

    public ErrorMessageBuilder(Context context) {
        super(context);
    }

    /**
     * ErrorManager uses this form, passing the class and method names read from the stack.
     */
    public ErrorMessageBuilder(Context context, String callingClass, String callingMethod) {
        super(context, callingClass, callingMethod);
    }

    public ErrorMessageBuilder(Context context, boolean enableLog) {
        super(context, enableLog);
    }


    @Override
    public boolean isDebugEnabledInPrefs() {
        return mEnableLog;
    }

    @Override
    public String getFormattedStringFromResource(Context context, String callingClass,
                                                 String callingMethod, String errorMessage) {
        return context.getString(R.string.ErrorHandlingGeneralMsg, callingClass, callingMethod, errorMessage);
    }

    @Override
    public String getNonTechnicalFormattedStringFromResource(Context context, String callingClass,
                                                             String callingMethod, String errorMessage) {
        // callingClass and callingMethod are accepted but not inserted into this resource.
        return context.getString(R.string.ErrorHandlingNonTechnicalGeneralMsg, errorMessage);
    }


    @Override
    public void logToCrashlytics(String msg) {
    }

    @Override
    public void logToCrashlytics(Throwable t) {
    }
}
