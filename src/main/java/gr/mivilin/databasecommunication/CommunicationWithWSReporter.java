package gr.mivilin.databasecommunication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import gr.mivilin.extras.Utils;

/**
 * Service that will be responsible for writing into log files any problem that occurs on communicating with the web service.
 * 
 */
public class CommunicationWithWSReporter {

	/**
	 * The name of the log file in which the sql querries from the applications will be written.
	 */
	private static String FILENAME = "DatabaseQuerries.txt";

	/**
	 * The max size of the log file. Once its size is more than this number, the file will be overwritten.
	 */
	private static long MAX_FILE_SIZE_IN_BYTES = 10485760;
	
	/**
	 * Sets the max size of the log file, as the application reads it from its preferences at start up.
	 * 
	 * @param maxSize	The max size of the log file in kilobytes.
	 */
	public static void newInstance(final int maxSize) {
		MAX_FILE_SIZE_IN_BYTES = maxSize * 1024L;
	}
	
	/**
	 * This method is responsible for storing any error message in a txt file in the working folder of the application.
	 * 
	 */
	public static void writeToFile(final String sqlQuery) {
		try {
			Boolean appendToFile = true;
			File errorFile = new File(Utils.getWorkingFolderAbsolutePath(), FILENAME);
			FileOutputStream fOut;
			//In case the output file exist and its size is more than the maximum size allowed, it will be overwritten and the new error messages will be stored in it.
			if (errorFile.exists() && errorFile.length() > MAX_FILE_SIZE_IN_BYTES) {
				appendToFile = false;
			}
			fOut = new FileOutputStream(errorFile, appendToFile);
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = dateFormat.format(new Date());
				//Writing the error message into the file.
				fOut.write(new String("- " + date + ": ").getBytes());
				fOut.write(new String(sqlQuery + "\n ----------------------------------------------").getBytes());
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (IOException e) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} 
	}
}
