package gr.mivilin.extras;

import android.content.Context;

import gr.mivilin.databasecommunication.CommunicationWithWSReporter;

/**
 * Builds the error messages that are shown to the user. The technical form names the calling class and method, the
 * non technical one only the message. Every message is also handed to the crash reporting of the subclass, and
 * written to the debug log file when logging is enabled.
 */
public abstract class ErrorMessageFactory {

	private Context mContext;
	private String mCallingClass = "";
	private String mCallingMethod = "";
	private boolean mTechnicalInfoEnabled = true;

	/**
	 * Whether the messages are also written to the debug log file (see isDebugEnabledInPrefs of the subclasses).
	 */
	protected boolean mEnableLog = false;

	public ErrorMessageFactory(Context context) {
		mContext = context;
	}

	public ErrorMessageFactory(Context context, String callingClass, String callingMethod) {
		mContext = context;
		mCallingClass = callingClass;
		mCallingMethod = callingMethod;
	}

	public ErrorMessageFactory(Context context, boolean enableLog) {
		mContext = context;
		mEnableLog = enableLog;
	}

	public Context getContext() {
		return mContext;
	}

	public void enableTechnicalInfo(boolean enableTechnicalInfo) {
		mTechnicalInfoEnabled = enableTechnicalInfo;
	}

	public void enableWriteLogToFile(boolean enableLog) {
		mEnableLog = enableLog;
	}

	public ErrorMessageFactory setCallingActivity(Class<?> callingClass) {
		mCallingClass = callingClass.getSimpleName();
		return this;
	}

	public ErrorMessageFactory setCallingMethod(Class<?> callingMethod) {
		mCallingMethod = callingMethod.getSimpleName();
		return this;
	}

	public ErrorMessageFactory setCallingMethod(String callingMethod) {
		mCallingMethod = callingMethod;
		return this;
	}

	public String createErrorMessage(String message) {
		String technicalMessage = getFormattedStringFromResource(mContext, mCallingClass, mCallingMethod, message);
		logToCrashlytics(technicalMessage);
		if (isDebugEnabledInPrefs()) {
			CommunicationWithWSReporter.writeToFile(technicalMessage);
		}
		if (mTechnicalInfoEnabled) {
			return technicalMessage;
		}
		return getNonTechnicalFormattedStringFromResource(mContext, mCallingClass, mCallingMethod, message);
	}

	public String createErrorMessage(Throwable e) {
		logToCrashlytics(e);
		String message = e.getMessage();
		if (message == null) {
			message = e.toString();
		}
		return createErrorMessage(message);
	}

	/**
	 * @return true when the messages are also written to the debug log file.
	 */
	public abstract boolean isDebugEnabledInPrefs();

	/**
	 * The technical form of a message: calling class, calling method, message.
	 */
	public abstract String getFormattedStringFromResource(Context context, String callingClass, String callingMethod, String errorMessage);

	/**
	 * The form of a message shown when the technical info is disabled.
	 */
	public abstract String getNonTechnicalFormattedStringFromResource(Context context, String callingClass, String callingMethod, String errorMessage);

	public abstract void logToCrashlytics(String message);

	public abstract void logToCrashlytics(Throwable e);
}
