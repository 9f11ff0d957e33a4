package gr.mivilin.actionbarlibrary.core;

import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;

/**
 * Listener interface for showing dialogs and messages to the user.
 *
 */
public interface ShowDialogListener {
    /**
     * Identifiers for the predefined dialogs requested through showCustomDialog(ID, Object[]).
     */
    public enum ID {
        CHOOSE_TYPE_OF_NEW_CUSTOMER, MAIN_MENU_EXIT_WITHOUT_END_DAY, MAIN_MENU_EXIT, PENDING_DAY, PENDING_LATER,
        PENDING_DAY_AND_LATER, PENDING_VISIT, PENDING_DAY_FOUND, DIALOG_VISIT_ACTIONS_HAS_UNFINISHED_MANDATORY_TASKS,
        DIALOG_ERROR_ENDTIME_DATE_IS_BEFORE_STARTTIME, SHOW_IMAGE_CHOOSER, SHOW_IMAGE_VIDEO_CHOOSER, WARNING_EXIT,
        GPS_PROMPT

    }

    /**
     * Show the progress dialog.
     *
     * @param msg The message to show.
     */
    public void showProgress(String msg);

    /**
     * Show the progress dialog with cancel option.
     *
     * @param msg The message to show.
     */
    public void showProgress(final String msg, final String btnCancelText);

    /**
     * Hide progress dialog.
     */
    public void hideProgress();

    /**
     * Show informative message(non fatal) to the user.
     *
     * @param msg
     */
    public void showInformativeMessage(String msg);

    /**
     * Show warning to the user.
     *
     * @param msg
     */
    public void showWarning(String msg);

    /**
     * Show fatal(error) to the user.
     *
     * @param msg
     */
    public void showFatalMessage(String msg);

    /**
     * Show custom dialog. Similar to the ShowFatal message but the user has the ability to choose if he/she wants to
     * send the message with database contents.
     *
     * @param msg The error message.
     */
    public void showErrorWithDBMessage(String msg);

    /**
     * Show a Dialog with a title, a message and up to three buttons.
     *
     * @param title          The title of the dialog.
     * @param msg            The message of the dialog.
     * @param positiveButton The positive button.
     * @param negativeButton The negative button.
     * @param neutralButton  The neutral button.
     */
    void showCustomDialog(String title, String msg, DialogFragmentsButton positiveButton, DialogFragmentsButton negativeButton, DialogFragmentsButton neutralButton);

    /**
     * Show custom message with title and message in dialog but with Warning format.
     *
     * @param title
     * @param msg
     */
    public void showCustomWarningDialog(String title, String msg);

    /**
     * Shows the predefined dialog named by identifier. extras carries whatever values that dialog
     * needs, in the order its implementation expects.
     */
    void showCustomDialog(ID identifier, Object[] extras);
}
