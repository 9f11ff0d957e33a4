package gr.mivilin.databasecommunication;

import android.content.Context;

/**
 * Settings and messages the data layer needs from the application that uses it: where the local
 * database lives, how the web service is reached, whether the application works offline or online,
 * and the texts shown when something fails. The application supplies a subclass.
 */
public abstract class DatabaseCommunicationProperties {

	/**
	 * @return The name of the application, used as the title of the dialogs.
	 */
	public abstract String getApplicationName();

	/**
	 * @return The message shown when the local database fails.
	 */
	public abstract String getErrorMessageFromLocalDatabase();

	/**
	 * @return The message shown when the online database fails.
	 */
	public abstract String getErrorMessageFromOnlineDatabase();

	/**
	 * @return The message shown when the web service returns nothing usable.
	 */
	public abstract String getErrorMessageFromWebService();

	/**
	 * @return The message shown for any other failure while interacting with a database.
	 */
	public abstract String getGeneralErrorMessageInInteractingWithDatabase();

	/**
	 * @return The progress message shown while the JSON of the web service is converted.
	 */
	public abstract String getMessageForConvertingJSONFromWebService();

	/**
	 * @return The progress message shown while the XML of the web service is converted.
	 */
	public abstract String getMessageForConvertingXMLFromWebService();

	/**
	 * @return The id of the salesman whose database is used.
	 */
	public abstract String getSLMID();

	/**
	 * @return 1 when every query runs on the web service (online), 2 when it runs on the local database (offline).
	 */
	public abstract int getOfflineOnlineMode();

	/**
	 * @return The company id sent with every call of the web service.
	 */
	public abstract int getSyncCompanyID();

	/**
	 * @return The password sent with every call of the web service.
	 */
	public abstract String getSyncPassword();

	/**
	 * @return The url of the web service, ending with "/", to which the method name is appended.
	 */
	public abstract String getSyncURL();

	/**
	 * @return The user name sent with every call of the web service.
	 */
	public abstract String getSyncUsername();

	/**
	 * @return True to write every query sent to the web service in the log file.
	 */
	public abstract boolean getWriteDBCommunicationFile();

	/**
	 * @return The context on which the local database is opened.
	 */
	public abstract Context getDBContext();

	/**
	 * @return The folder of the local database, ending with "/".
	 */
	public abstract String getDatabasePath();

	/**
	 * @return True when the screen orientation is locked while the database works.
	 */
	public abstract boolean getLockScreenOrientation();

	/**
	 * @return The version of the application sent with every call of the web service.
	 */
	public abstract String getApplicationVersion();

	/**
	 * @return The file name of the local database in use.
	 */
	public abstract String getDatabaseName();

	/**
	 * @param newDatabaseName The file name of the local database in use.
	 */
	public abstract void setDatabaseName(String newDatabaseName);

	/**
	 * @return The flavor of the application.
	 */
	public abstract String getAppFlavor();

	/**
	 * @return The application id.
	 */
	public abstract String getApplicationID();
}
