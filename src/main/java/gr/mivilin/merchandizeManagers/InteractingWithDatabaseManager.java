package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.UpdateCommand;

/**
 * Adds Activity and Context overloads to the base manager. Each call builds a fresh
 * CoreDatabaseProperties from the application context and delegates to the base method that takes
 * explicit properties.
 */
public class InteractingWithDatabaseManager extends gr.mivilin.databasecommunication.InteractingWithDatabaseManager {

	/**
	 * Executes a query using the default database properties
	 *
	 * @param activity The current activity
	 * @param commandSQL  The command in SQL
	 * @param pd The progress dialog
	 */
	@Deprecated
	public static JSONArray executeQuery(Activity activity, String commandSQL, ProgressDialog pd){
		// A new properties object is built on every call, and each one repeats the
		// createPackageContext attempt.
		return executeQuery(activity, commandSQL, pd, new CoreDatabaseProperties(activity.getApplicationContext()));
	}

	/**
	 * Executes a sql command without a progress dialog.
	 *
	 * @param commandSQL  The command in SQL
	 */
	@Deprecated
	public static JSONArray executeQueryWithoutProgressDialog(Activity activity, String commandSQL){
		CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(activity.getApplicationContext());
		// The application context is passed on rather than the Activity itself.
		return executeQueryWithoutProgressDialog(activity.getApplicationContext(), commandSQL, dbProperties);
	}

	/**
	 * Executes single insert command
	 * @param activity The activity from we execute an insert command
	 * @param ic The insert command
	 * @param pd The progress dialog
	 */
	@Deprecated
    public static JSONArray executeGeneralSingleInsertCommand(Activity activity, InsertCommand ic, ProgressDialog pd){
		return executeGeneralSingleInsertCommand(activity, ic, pd, new CoreDatabaseProperties(activity.getApplicationContext()));
	}

	
	/**
	 * Executes single update command
	 * @param activity The activity from we execute an update command
	 * @param uc The update command
	 * @param pd The progress dialog
	 */
	@Deprecated
	public static JSONArray executeGeneralSingleUpdateCommand(Activity activity, UpdateCommand uc, ProgressDialog pd){
		return executeGeneralSingleUpdateCommand(activity, uc, pd, new CoreDatabaseProperties(activity.getApplicationContext()));
	}
	
	
	/**
	 * Executes single delete command
	 * @param activity The activity from we execute a delete command
	 * @param dc The delete command
	 * @param pd The progress dialog
	 */
	@Deprecated
	public static JSONArray executeGeneralSingleDeleteCommand(Activity activity, DeleteCommand dc, ProgressDialog pd){
		return executeGeneralSingleDeleteCommand(activity, dc, pd, new CoreDatabaseProperties(activity.getApplicationContext()));
	}	
	
	/**
	 * Do web service communication
	 * @param commandSQL The sql of the query
	 * @param pd The progress dialog 
	 * @return The result of the execution
	 */
	@Deprecated
	public static JSONArray communicationWithWebService(Activity activity, String commandSQL, ProgressDialog pd){
		return communicationWithWebService(activity, commandSQL, pd, new CoreDatabaseProperties(activity.getApplicationContext()));
	}
	
	/**
	 * Do web service communication without progress dialog
	 * @param activity The current activity
	 * @param commandSQL The sql of the query
	 * @return The result of the execution
	 */
	@Deprecated
	public static JSONArray communicationWithWebServiceWithoutProgressDialog(Activity activity, String commandSQL){
		// The Activity supplies only its application context here; no dialog is involved.
		return communicationWithWebServiceWithoutDialog(commandSQL, new CoreDatabaseProperties(activity.getApplicationContext()));
	}	
	
	/**
	 * Communication With Web Service Without Progress Dialog
	 * @param commandSQL The sql of the query
	 * @param dbProperties The database communication properties
	 */
	public static JSONArray communicationWithWebServiceWithoutProgressDialog(String commandSQL, DatabaseCommunicationProperties dbProperties){
		// Use this form when properties are already at hand, to avoid building new ones.
		return communicationWithWebServiceWithoutDialog(commandSQL, dbProperties);
	}

	/**
	 * Executes the Web Method
	 * @param commandSQL The sql command
	 * @param networkMethod OLD_NETWORK_METHOD  or  NEW_NETWORK_METHOD
	 * @param pd The progress dialog
	 */
	public static JSONArray executeWebServiceCommand(Activity activity, String commandSQL, int networkMethod, ProgressDialog pd){ 
		// networkMethod is expected to be Globals.NEW_NETWORK_METHOD or
		// Globals.OLD_NETWORK_METHOD.
		return executeWebServiceCommand(activity,commandSQL,networkMethod,pd,new CoreDatabaseProperties(activity.getApplicationContext()));
	}



	
	/**
	 * Communication With Local DB
	 * @param activity The activity from which we run this method
	 * @param commandSQL The sql command
	 * @param sp The progress dialog
	 * @return The result of the execution
	 */
	@Deprecated
	public static JSONArray communicationWithLocalDB(Activity activity, String commandSQL, ProgressDialog sp){
		// The sp dialog is not passed on, so this behaves the same as
		// communicationWithLocalDBWithoutProgressDialog.
		CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(activity.getApplicationContext());
		return communicationWithLocalDB(activity.getApplicationContext(), commandSQL, dbProperties);
	}
	
	/**
	 * Communication With Local DB without progress dialog.
	 * @param activity The activity from which we run this method
	 * @param commandSQL The sql command
	 * @return The result of the execution
	 */
	@Deprecated
	public static JSONArray communicationWithLocalDBWithoutProgressDialog(Activity activity, String commandSQL){
		CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(activity.getApplicationContext());
		return communicationWithLocalDB(activity.getApplicationContext(), commandSQL, dbProperties);
	}

	/**
	 *  Execute a query on the local database
	 * @param c The current context
	 * @param commandSQL The sql statement 
	 * @return The result of the query
	 */
	@Deprecated
	public static DbResult prepareCursorQueryWithLocalDB(Context c, String commandSQL){
		// Builds properties from the application context even when c is an Activity.
		CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(c.getApplicationContext());
		return prepareCursorQueryWithLocalDB(c, commandSQL, dbProperties);
	}

	/**
	 * Execute insert commands to local DB. 
	 * @param activity The current activity
	 * @param DbManager The local database manager
	 * @param ic Insert commands
	 */
	@Deprecated
	public static DbResult executeInsertsInLocalDB(Activity activity, LocalDbManager DbManager, InsertCommand ic[]) {
		// The given LocalDbManager is used as is. The activity only provides the context for the
		// properties.
		return executeInsertsInLocalDB(DbManager, ic, new CoreDatabaseProperties(activity.getApplicationContext()));
	}

	/**
	 * Execute update commands to local DB. 
	 * @param activity The current activity
	 * @param DbManager The local database manager
	 * @param uc Update commands
	 */
	@Deprecated 
	public static DbResult executeUpdatesInLocalDb(Activity activity, LocalDbManager DbManager, UpdateCommand uc[]) {
		return executeUpdatesInLocalDb(DbManager, uc, new CoreDatabaseProperties(activity.getApplicationContext()));
	}

	/**
	 * Execute delete commands to local DB. 
	 * @param activity The current activity
	 * @param DbManager The local database manager
	 * @param dc Delete commands
	 */
	@Deprecated
	public static DbResult executeDeletesInLocalDb(Activity activity, LocalDbManager DbManager, DeleteCommand dc[]) {
		return executeDeletesInLocalDb(DbManager, dc, new CoreDatabaseProperties(activity.getApplicationContext()));
	}

    /**
	 * Get the offline/online mode code
	 */
	public static int getOfflineOnlineCode(Context context){
		CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(context.getApplicationContext());
		// The mode comes from the properties, which read it from SharedPreferencesManager at call
		// time.
		return getOfflineOnlineCode(dbProperties);
	}
	
	/**
	 * Executes an update command and transforms the result
	 *
	 * @param c The current context 
	 * @param dbIdentifier  The identifier of the local database
	 * @param uc The update command
	 */
	public static JSONArray executeAndTransformUpdateCommand(Context c, String dbIdentifier, UpdateCommand uc){
		CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(c.getApplicationContext());
		// dbIdentifier and uc are passed through unchanged. Only the properties are added here.
		return executeAndTransformUpdateCommand(c, dbIdentifier, uc, dbProperties);
	}

}
