/*
 * Provides app-level overloads over the databasecommunication SqlUtilities. Each overload takes
 * the field cache held by MerchandiseApp, and a CoreDatabaseProperties or database helper, from
 * the given context, and passes them to the inherited method that takes them explicitly. The
 * replaceParameters overloads first put the SLM type number in place of $slmtype$, then run the
 * inherited parameter replacement.
 */
package gr.mivilin.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.SessionParamsProvider;

public class SqlUtilities extends gr.mivilin.databasecommunication.SqlUtilities {

	@Deprecated
	public static boolean FieldExists(String tableName, String fieldName, String fieldRandomName, String fieldType,
			String fieldExtraAtts, String alterTableExecSQL, Activity context, ProgressDialog pd) {

		// The cast requires the Activity's Application to be a MerchandiseApp; any other
		// application class throws ClassCastException.
		final DBFieldsLRUCache dbFieldsLRUCache = ((MerchandiseApp) context.getApplication()).getDBFieldsLRUCache();
		final CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(context.getApplicationContext());
		return FieldExists(tableName, fieldName, fieldRandomName, fieldType, fieldExtraAtts, alterTableExecSQL, context, pd, dbFieldsLRUCache, coreDatabaseProperties);
	}

	public static boolean FieldExists(Context context, String tableName, String fieldName, String fieldRandomName, String fieldType,
			String searchCaseName, String caseParameter) {

		final DBFieldsLRUCache dbFieldsLRUCache = ((MerchandiseApp) context.getApplicationContext()).getDBFieldsLRUCache();
		// A LocalDbManager is created only to supply its DbHelper to the overload that does the
		// check.
		final LocalDbManager dbManager = new LocalDbManager(context);
		return FieldExists(context, dbManager.getDbHelper(), tableName, fieldName, fieldRandomName, fieldType, searchCaseName, caseParameter, dbFieldsLRUCache);
	}

	public static boolean FieldExists(Context context, DbHelper dbHelper, String tableName, String fieldName, String fieldRandomName, String fieldType,
			String searchCaseName, String caseParameter) {

		final DBFieldsLRUCache dbFieldsLRUCache = ((MerchandiseApp) context.getApplicationContext()).getDBFieldsLRUCache();
		return gr.mivilin.databasecommunication.SqlUtilities.FieldExists(context, dbHelper, tableName, fieldName, fieldRandomName, fieldType, searchCaseName, caseParameter, dbFieldsLRUCache);
	}

	public static String replaceParameters(Context context, String inputString, String[][] parameters, int currentSlmType) {

		// The match ignores case. For example, "where Type=$SlmType$" with currentSlmType 3
		// becomes "where Type=3" before the parameters array is applied.
		String modifiedInputString = inputString.replaceAll("(?i)\\$slmtype\\$", String.valueOf(currentSlmType));

		final CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(context.getApplicationContext());
		return replaceParameters(modifiedInputString, parameters, coreDatabaseProperties);
	}

	public static String replaceParameters(Context context, String inputString, String[][] parameters) {

		// Takes the type from the session's current slm, so a current slm must be set.
		return replaceParameters(inputString.replaceAll("(?i)\\$slmtype\\$",
				String.valueOf(SessionParamsProvider.provide().getCurrentSlm().getSlmType())), parameters,
				new CoreDatabaseProperties(context.getApplicationContext()));
	}

}
