/*
 * Thin subclass of the database communication LocalDbManager. Its constructors forward to the base
 * class and supply a new CoreDatabaseProperties built from the context wherever the caller gives
 * none.
 */
package gr.mivilin.merchandizeManagers;

import android.content.Context;

import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;

public class LocalDbManager extends gr.mivilin.databasecommunication.LocalDbManager{

	public LocalDbManager(Context context, String dbPath, DatabaseCommunicationProperties dbProperties) {
		super(context, dbPath, dbProperties);
	}

	@Deprecated
	public LocalDbManager(Context context) {
		// No database path is passed here. Only the context and the new properties reach the base
		// constructor.
		super(context, new CoreDatabaseProperties(context));
	}
	public LocalDbManager(Context context,String mPath) {
		super(context, mPath, new CoreDatabaseProperties(context));
	}
	public LocalDbManager(Context context,String mPath, boolean autoClose) {
		super(context, mPath, autoClose, new CoreDatabaseProperties(context));
	}
}
