/*
 * Contract implemented by ErrorManager: show methods for each message kind, a file-logging switch,
 * registration with the Application for activity tracking, and dropping of queued messages.
 */
package gr.mivilin.errormanager;

import android.app.Application;

public interface IErrorManager {

    void showErrorMessage(String error);

    void showFriendlyErrorMessage(String error);

    void showWarningMessage(String warning);

    void showInfoMessage(String info);

    void showFatalMessage(String fatal);

    void showFriendlyFatalMessage(String fatalError);

    void showErrorMessage(Throwable error);

    void showFatalMessage(Throwable error);

    void hasLogInPrefs(boolean hasLogInPrefs);

    void register(Application application);

    void clearPending(); 
}
