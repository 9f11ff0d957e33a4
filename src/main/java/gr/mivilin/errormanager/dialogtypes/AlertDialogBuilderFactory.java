/*
 * Maps an ErrorMessageTypes value to its dialog builder; ErrorManager creates one factory for each
 * event it shows.
 */
package gr.mivilin.errormanager.dialogtypes;

import gr.mivilin.errormanager.ErrorMessageTypes;

public class AlertDialogBuilderFactory {

    private int mType;

    public AlertDialogBuilderFactory(int type) {
        mType = type;
    }

    public IAlertDialogBuilder create() {
        switch (mType) {
            case ErrorMessageTypes.TYPE_FATAL:
                return new AlertFatalErrorDialogBuilder();
            case ErrorMessageTypes.TYPE_ERROR:
                return new AlertErrorDialogBuilder();
            case ErrorMessageTypes.TYPE_INFO:
                return new AlertInfoDialogBuilder();
            case ErrorMessageTypes.TYPE_WARNING:
                return new AlertWarningDialogBuilder();
        }
        // The type is checked only here, not in the constructor, so any value other than 1 to 4
        // throws when create() is called.
        throw new UnsupportedOperationException("Unsupported ErrorMessageType");
    }
}
