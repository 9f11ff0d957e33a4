package gr.mivilin.merchandizeClasses;

import android.content.Context;

import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class SQLConversionsMethods 
{


	public static final int CONVERT_DATETIME_TO_DATE_CODE = 0;

	/**
	 * Use this for cases that certain parts of the SQL Query are not supported by SQLite
	 */
	public static String convertSQLStatement(String field,int code,Context oContext)
	{
		// Any other code returns field unchanged.
		if (code == CONVERT_DATETIME_TO_DATE_CODE )
		{
			StringBuilder sb = new StringBuilder();

			//Checking the method for offline connectivity to use the correct sql statement
			if (InteractingWithDatabaseManager.getOfflineOnlineCode(oContext) == SharedPreferencesManager.MODE_OFFLINE)//offline 
			{
				// SQLite strftime gives the date as 'YYYY-MM-DD' text, dropping the time.
				sb.append("strftime('%Y-%m-%d', ").append(field).append(")");
			}
			else//online
			{
				// Floors the numeric day value, e.g. 1.75 becomes 1, so the datetime cast back
				// lands on midnight.
				sb.append("cast(floor(cast(").append(field).append(" as float)) as datetime)");
			}

			field = sb.toString();
		}

		return field;
	}


}
