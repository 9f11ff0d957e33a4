package gr.mivilin.extras;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the stack trace of every crash, and of the exceptions that are reported to it, into the error log file
 * of the working folder (ErrorLog.stacktrace.txt, shown by ErrorLogActivity and sent by SendLogActivity).
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * The name of the error log file in the working folder.
	 */
	private static final String FILENAME = "ErrorLog.stacktrace.txt";

	private static ErrorReporter sInstance;
	private static String sPackageName;

	private Thread.UncaughtExceptionHandler mPreviousHandler;
	private String mVersionName = "";

	/**
	 * The max size of the log file. Once its size is more than this number, the file will be overwritten.
	 */
	private long mMaxFileSizeInBytes = 1024 * 1024L;

	public static synchronized ErrorReporter getInstance() {
		if (sInstance == null) {
			sInstance = new ErrorReporter();
		}
		return sInstance;
	}

	/**
	 * @return the package name of the application, or null before Init.
	 */
	public static String getPackageName() {
		return sPackageName;
	}

	/**
	 * Starts catching the crashes of the application.
	 *
	 * @param context the application context
	 * @param maxSize the max size of the log file in kilobytes
	 */
	public void Init(Context context, int maxSize) {
		sPackageName = context.getPackageName();
		mMaxFileSizeInBytes = maxSize * 1024L;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(sPackageName, 0);
			mVersionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		writeToFile(e, "Uncaught exception in thread " + thread.getName());
		if (mPreviousHandler != null) {
			mPreviousHandler.uncaughtException(thread, e);
		}
	}

	/**
	 * Writes an exception that the application caught, with a message that tells where, into the error log file.
	 */
	public void caughtException(Throwable e, String message) {
		writeToFile(e, message);
	}

	private synchronized void writeToFile(Throwable e, String message) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));

		StringBuilder report = new StringBuilder();
		report.append("- ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\n");
		report.append("Version: ").append(mVersionName).append(" - Device: ").append(Build.MANUFACTURER).append(" ")
				.append(Build.MODEL).append(" Android ").append(Build.VERSION.RELEASE).append("\n");
		report.append(message).append("\n");
		report.append(stackTrace.toString());
		report.append("----------------------------------------------\n");

		try {
			File errorFile = new File(Utils.getWorkingFolderAbsolutePath(), FILENAME);
			boolean appendToFile = !(errorFile.exists() && errorFile.length() > mMaxFileSizeInBytes);
			FileOutputStream fOut = new FileOutputStream(errorFile, appendToFile);
			try {
				fOut.write(report.toString().getBytes());
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
