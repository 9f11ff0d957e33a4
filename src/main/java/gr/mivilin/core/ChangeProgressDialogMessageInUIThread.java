/*
 * Adapts the database-layer progress-message updater for core activities, supplying
 * CoreDatabaseProperties built from the same activity so callers pass only activity, dialog and
 * message.
 */
package gr.mivilin.core;

import android.app.Activity;
import android.app.ProgressDialog;

import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;

public class ChangeProgressDialogMessageInUIThread extends gr.mivilin.databasecommunication.ChangeProgressDialogMessageInUIThread {
	public ChangeProgressDialogMessageInUIThread(Activity activity, ProgressDialog progressDialog, String message){
		super(activity, progressDialog, message, new CoreDatabaseProperties(activity));
	}

}
