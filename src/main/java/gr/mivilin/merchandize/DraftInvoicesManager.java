/*
 * Decides whether a draft invoice with a closed visit exists by running a configured SQL query
 * against the offline database and checking whether it returns rows.
 */
package gr.mivilin.merchandize;

import android.content.Context;
import android.text.TextUtils;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;

import org.json.JSONException;

public class DraftInvoicesManager {
	
	//Returns true when the configured draft check query returns any rows
	public static boolean draftInvoiceWithClosedVisitExists (Context context) throws JSONException {	
		
		Configuration configuration = Configuration.newInstance() ;
		
		// With no query configured the answer is false and the database is not touched.
		if (TextUtils.isEmpty(configuration.getDraftCheckQuery())) {
			return false;
		}
		else {		
			// The query's parameters are replaced with no explicit values; an empty result array
			// makes getJSONObject(0) throw a JSONException to the caller.
			JSONArray result = InteractingWithDatabaseManager.executeQueryOffline(context,SqlUtilities.replaceParameters(context, configuration.getDraftCheckQuery(), (String[][]) null), 
					new CoreDatabaseProperties(context)
					) ;
			// A failed query counts as no draft found.
			if (!(result.getJSONObject(0).getBoolean("success"))){
				return false;
			}
			else {
				JSONArray errorResult = result.getJSONObject(0).getJSONArray("data");
				if (errorResult.length() != 0 ) {
					
					return true ;
				}
			}		
		}
		return false;
	}
}
