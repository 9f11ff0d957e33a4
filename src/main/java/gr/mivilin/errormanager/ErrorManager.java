/*
 * Singleton that turns error, warning, info and fatal messages into alert dialogs on whichever
 * activity the lifecycle callbacks currently track. register() must be called so that tracking
 * starts; the manager then observes the callbacks and, on each activity resume, shows the most
 * severe pending event. Error and fatal texts are first rewritten by ErrorMessageBuilder with the
 * reporting class and method taken from the stack; warning and info texts stay as given. When no
 * activity is tracked, events wait in a pending list, and showing any dialog empties that list.
 */
package gr.mivilin.errormanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import gr.mivilin.errormanager.dialogtypes.AlertDialogBuilderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

public class ErrorManager implements IErrorManager, Observer {

    private static final String TAG = ErrorManager.class.getName();
    // Stack frame index used to find the class and method that reported the error
    private static final int ERROR_MSG_METHOD_DEPTH = 7;
    private static ErrorManager sInstance;
    /**
     * Static, so every use of the singleton shares this one tracker; register() adds the manager
     * as its observer.
     */
    private static final SiebenActivityLifecycleCallbacks sActivityCallbacks = new SiebenActivityLifecycleCallbacks();
    /**
     * Passed to enableWriteLogToFile for every error or fatal message; changed only through
     * hasLogInPrefs.
     */
    private boolean mLogInPrefs = true;
    /**
     * Events waiting for an activity; emptied whenever a dialog is shown or clearPending is
     * called.
     */
    private ArrayList<ErrorManagerShowErrorEvent> mPendingEvents = new ArrayList<>();

    private ErrorManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
     * create one.
     */
    public static synchronized ErrorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ErrorManager();
        }
        return sInstance;
    }

    /**
     * Until this runs, no activity is tracked, so isAttached stays false and every message is only
     * queued.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(sActivityCallbacks);
        sActivityCallbacks.addObserver(this);
    }

    @Override
    public void showErrorMessage(String error) {
        decorAndLazyShow(error, ErrorMessageTypes.TYPE_ERROR, false);
    }

    @Override
    public void showFriendlyErrorMessage(String error) {
        // A friendly error is given the warning type, so it skips transformAndLogError and keeps
        // its text unchanged.
        decorAndLazyShow(error, ErrorMessageTypes.TYPE_WARNING, true);
    }

    @Override
    public void showWarningMessage(String warning) {
        decorAndLazyShow(warning, ErrorMessageTypes.TYPE_WARNING, true);
    }

    @Override
    public void showInfoMessage(String info) {
        decorAndLazyShow(info, ErrorMessageTypes.TYPE_INFO, true);
    }

    @Override
    public void showFatalMessage(String fatal) {
        decorAndLazyShow(fatal, ErrorMessageTypes.TYPE_FATAL, false);
    }

    @Override
    public void showFriendlyFatalMessage(String fatalError) {
        // Unlike the friendly error, this keeps the fatal type, so it is still rewritten, only
        // without technical info.
        decorAndLazyShow(fatalError, ErrorMessageTypes.TYPE_FATAL, true);
    }

    @Override
    public void showErrorMessage(Throwable error) {
        // Throwable.getLocalizedMessage returns null for a Throwable created without a message,
        // and that null is passed on as the text.
        decorAndLazyShow(error.getLocalizedMessage(), ErrorMessageTypes.TYPE_ERROR, false);
    }

    @Override
    public void showFatalMessage(Throwable error) {
        decorAndLazyShow(error.getLocalizedMessage(), ErrorMessageTypes.TYPE_FATAL, false);
    }

    @Override
    public void hasLogInPrefs(boolean hasLogInPrefs) {
        mLogInPrefs = hasLogInPrefs;
    }

    @Override
    public void clearPending() {
        mPendingEvents.clear();
    }


    /**
     * The stack depth is fixed, so adding or removing a method between the public show call and
     * this one changes which frame is reported as the caller.
     */
    private String transformAndLogError(String errorMsg, boolean isFriendly) {
        MessageCallerInfo messageCallerInfo = getCallerInfo(ERROR_MSG_METHOD_DEPTH);
        ErrorMessageBuilder errorMessageBuilder = new ErrorMessageBuilder(getCurrentActivity(),
                messageCallerInfo.callingClass, messageCallerInfo.callingMethod);
        // Friendly messages get the plain text format; all others include technical detail.
        errorMessageBuilder.enableTechnicalInfo(!isFriendly);
        errorMessageBuilder.enableWriteLogToFile(mLogInPrefs);
        return errorMessageBuilder.createErrorMessage(errorMsg);
    }

    private void decorAndLazyShow(String message,
                                  @ErrorMessageTypes.ErrorMessageType int messageType,
                                  boolean isFriendly) {

        // Only error and fatal messages are rewritten; info and warning fall through with their
        // text unchanged.
        switch (messageType) {
            case ErrorMessageTypes.TYPE_ERROR:
            case ErrorMessageTypes.TYPE_FATAL:
                message = transformAndLogError(message, isFriendly);
                break;
        }

        ErrorManagerShowErrorEvent event =
                new ErrorManagerShowErrorEvent(messageType, message);

        // Without an attached activity the event is kept for the next resume.
        if (isAttached()) {
            // Dialogs are built on the main thread. show() checks attachment again because the
            // activity may pause before the posted runnable runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(event);
                }
            });
        } else {
            // The queued event is picked up by update() on the next activity resume.
            mPendingEvents.add(event);
        }
    }

    /**
     * Showing a dialog empties the whole pending list, so queued events that were not chosen are
     * dropped rather than shown later.
     */
    private void show(ErrorManagerShowErrorEvent errorEvent) {
        String message = errorEvent.getMessage();
        int type = errorEvent.getErrorType();
        Activity activity = sActivityCallbacks.getActivity();
        if (isAttached()) {
            new AlertDialogBuilderFactory(type).create().build(activity).setMessage(message).show();
            mPendingEvents.clear();
        } else {
            // Re-queued so the next resume can try again.
            mPendingEvents.add(errorEvent);
            Log.d(TAG, "sentMessageToBus() called for error = [" + errorEvent.getMessage() + "] but activity was not attached");
        }
    }

    private void showPendingMessageIfExists() {
        if (!mPendingEvents.isEmpty()) {
            showMostImportantMessage();
        }
    }

    /**
     * Sorting relies on the event's own ordering (least severe first); the oldest event of the most
     * severe type is then shown, which clears the rest.
     */
    private void showMostImportantMessage() {
        Collections.sort(mPendingEvents);
        int lastIndex = mPendingEvents.size() - 1;
        ErrorManagerShowErrorEvent errorManagerShowErrorEvent = mPendingEvents.get(lastIndex);
        // Walks down from the most severe end until the type changes and takes the event just
        // above the change. For example, sorted types [1, 3, 4, 4] stop at i = 1 and pick index 2,
        // the first fatal. If every type is equal, the i == 0 branch picks index 0. The caller
        // guarantees the list is not empty.
        for (int i = lastIndex; i >= 0; i--) {
            if (errorManagerShowErrorEvent.getErrorType() != mPendingEvents.get(i).getErrorType()) {
                errorManagerShowErrorEvent = mPendingEvents.get(i + 1);
                break;
            }
            if (i == 0) {
                errorManagerShowErrorEvent = mPendingEvents.get(i);
            }
        }
        show(errorManagerShowErrorEvent);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (sActivityCallbacks.getActivity() != null) {
            showPendingMessageIfExists();
        }
    }


    /**
     * Indexes the current thread's stack directly, so an offset at or beyond the stack length
     * throws ArrayIndexOutOfBoundsException.
     */
    private MessageCallerInfo getCallerInfo(int offset) {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = ste[offset];
        return new MessageCallerInfo(stackTraceElement.getMethodName(), stackTraceElement.getClassName());
    }

    private Activity getCurrentActivity() {
        return sActivityCallbacks.getActivity();
    }

    private boolean isAttached() {
        return getCurrentActivity() != null;
    }

    /**
     * Remembers one activity. Create, start and resume set it, and only resume notifies observers.
     * Pause clears it unconditionally, while stop, save-state and destroy clear it only if it is
     * still that same activity.
     */
    private static class SiebenActivityLifecycleCallbacks extends Observable implements Application.ActivityLifecycleCallbacks {
        private Activity mActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            mActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mActivity = activity;
            setChanged();
            notifyObservers();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared on pause, so any message arriving before the next resume is queued instead
            // of shown.
            mActivity = null;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The identity check matters because Android stops the old activity after the new one
            // has started and resumed; clearing unconditionally would forget the new foreground
            // activity.
            if (mActivity == activity)
                mActivity = null;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            if (mActivity == activity)
                mActivity = null;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mActivity == activity)
                mActivity = null;
        }

        public Activity getActivity() {
            return mActivity;
        }

    }

    /**
     * The constructor takes the method first and the class second, the reverse of
     * ErrorMessageBuilder's constructor arguments.
     */
    private static class MessageCallerInfo {
        String callingMethod;
        String callingClass;

        public MessageCallerInfo(String callingMethod, String callingClass) {
            this.callingMethod = callingMethod;
            this.callingClass = callingClass;
        }
    }
}
