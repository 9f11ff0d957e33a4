/*
 * Exposes a fixed set of host functions to Rhino scripts and runs each one against the
 * ScriptingHandler, the local database or the app settings. A property lookup in get goes through
 * checkMethod, which records an action id on one shared GeneralFunctions object and returns that
 * object. When the script calls it, callMethod dispatches on the recorded id, checks the argument
 * count and forwards to a private helper. The handler and context are set after construction and
 * must be in place before scripts call in, since errors and most actions go through the handler
 * and the database actions need the context.
 */
package gr.mivilin.scripting;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptingFunctions extends ScriptableObject
implements org.mozilla.javascript.Scriptable
{
	private static final long serialVersionUID = -8769732441974118104L;
	
	/**
	 * Action ids set by checkMethod and compared in callMethod; each one pairs with one name
	 * visible to scripts.
	 */
	private final static int SHOW_ALERT = 1;
	private final static int DATABASE_COMMUNICATION = 2;
	private final static int DATABASE_COMMAND = 3;
	private final static int SETTINGS = 4;
	private final static int LISTVIEW_ROWCOUNT = 5;
	private final static int LISTVIEW_DESCRIPTION_BY_INDEX = 6;
	private final static int LISTVIEW_DESCRIPTION_BY_NAME = 7;
	private final static int GET_FORMVALUE_BY_KEY = 8;
	private final static int LOG = 9;
	private final static int GET_GRID_CURRENT_CELL = 10;
	private final static int SET_GRID_CURRENT_CELL = 11;
	private final static int PROTECT_ACTION = 12;
	private final static int GET_SELECTED_LINES = 13;
	
	private ScriptingHandler handler;
	private Context context;
	/**
	 * The single callable object returned for every known name; its action id is the only thing
	 * that tells callMethod which function was meant.
	 */
	private GeneralFunctions generalFunctions;
	/**
	 * Fetched once at construction; the database and settings actions read the current slm id from
	 * it.
	 */
	private ISessionParams mSessionParams;
	
	public ScriptingFunctions()
	{
		generalFunctions = new GeneralFunctions();
		mSessionParams = SessionParamsProvider.provide();
	}
	
	/**
	 * Required before query or command, which open the local database with it.
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Required before any call reaches callMethod, since alerts, errors and every forwarded action
	 * use it.
	 */
	public void setHandler(ScriptingHandler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * Any conversion hint gets the object's string form.
	 */
	public Object getDefaultValue(Class<?> typeHint)
	{
		return toString();
	}
	
	public String getClassName()
	{
		return "ScriptingFunctions";
	}
	/**
	 * Every property read, under any name, resolves through checkMethod.
	 */
	public Object get(String name, Scriptable start)
	{
		return checkMethod(name);
	}

   /**
    * Names match case-insensitively, so "LOG" and "log" are the same, and an unknown name returns
    * null. Because one shared object is returned, a script that keeps the result of one lookup and
    * calls it after another lookup runs the later action, so each lookup and its call must stay
    * paired.
    */
   protected Object checkMethod(String name)
    {
            if ("showAlert".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(SHOW_ALERT);
            	return generalFunctions;
            }
            else if ("query".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(DATABASE_COMMUNICATION);
            	return generalFunctions;
            }
            else if ("command".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(DATABASE_COMMAND);
            	return generalFunctions;
            }
            else if ("getSettings".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(SETTINGS);
            	return generalFunctions;
            }
            else if ("getListViewRows".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(LISTVIEW_ROWCOUNT);
            	return generalFunctions;
            }
            else if ("getListViewDetailByIndex".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(LISTVIEW_DESCRIPTION_BY_INDEX);
            	return generalFunctions;
            }
            else if ("getListViewDetailByKey".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(LISTVIEW_DESCRIPTION_BY_NAME);
            	return generalFunctions;
            }
            else if ("getActivityValueByKey".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(GET_FORMVALUE_BY_KEY);
            	return generalFunctions;
            }
            else if ("log".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(LOG);
            	return generalFunctions;
            }
            else if ("getGridCurrentCellValue".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(GET_GRID_CURRENT_CELL);
            	return generalFunctions;
            }
            else if ("setGridCurrentCellValue".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(SET_GRID_CURRENT_CELL);
            	return generalFunctions;
            }
            else if ("protect".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(PROTECT_ACTION);
            	return generalFunctions;
            }
            else if ("getSelectedRows".equalsIgnoreCase(name))
            {
            	generalFunctions.setActionID(GET_SELECTED_LINES);
            	return generalFunctions;
            }
            
            return null;
    }
    
    private class GeneralFunctions extends Functions
    {
        private int actionID;
        public void setActionID(int actionID)
        {
        	this.actionID = actionID;
        }
    	
        /**
         * Ignores the Rhino context, scope and this object; only the arguments reach callMethod.
         */
        public Object call (org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
		{
    	  return callMethod(args);
		}
    }
    
    /**
     * Any exception from a helper or from a wrong argument type is caught below, shown through the
     * handler's error dialog, and the call returns null. An example is the ClassCastException
     * raised when a number is passed where a String is cast. Actions with no result also return
     * null.
     */
    protected Object callMethod(Object[] args) 
    {
    	try 
    	{
			if (generalFunctions.actionID == SHOW_ALERT)
			{
				// With 3 arguments the read of args[4] fails and only prints a stack trace,
				// leaving arg5 null; with 5 arguments both optional reads succeed.
				if(args.length > 0){
					String arg3 = null;
					String arg5 = null;
					try{
						// String concatenation in scripts can produce a ConsString instead of a
						// java.lang.String, so it is turned into text rather than cast.
						arg3 = (args[2] instanceof org.mozilla.javascript.ConsString)?((org.mozilla.javascript.ConsString)args[2]).toString():(String)args[2];
					}
					catch (ArrayIndexOutOfBoundsException ex) {
						ex.printStackTrace();
					}
					
					try{
						arg5 = (args[4] instanceof org.mozilla.javascript.ConsString)?((org.mozilla.javascript.ConsString)args[4]).toString():(String)args[4];
					}
					catch (ArrayIndexOutOfBoundsException ex) {
						ex.printStackTrace();
					}
					
					if (args.length == 3) // show alert with one button
					{
						showAlertWithOneButton(((args[0] instanceof org.mozilla.javascript.ConsString)?((org.mozilla.javascript.ConsString)args[0]).toString():(String)args[0]), (String)args[1], arg3);
					}
					else if (args.length == 5) //show alert with two buttons
					{
						// The arguments are, in order, dialog type, title, message, positive
						// button text and negative button text.
						showAlertWithTwoButtons(((args[0] instanceof org.mozilla.javascript.ConsString)?((org.mozilla.javascript.ConsString)args[0]).toString():(String)args[0]), (String)args[1], arg3, (String)args[3], arg5);
					}
					else
					{
						throw new Exception("showAlert() method must use 3 or 5 input parameters. Please read the documentation");
					}
				}
				else
				{
					throw new Exception("showAlert() method must use input parameters. Please read the documentation");
				}
			}
			
			else if (generalFunctions.actionID == DATABASE_COMMUNICATION)
			{
				if (args.length == 1) // run the query
				{
					return queryDatabase((args[0] instanceof org.mozilla.javascript.ConsString)?((org.mozilla.javascript.ConsString)args[0]).toString():(String)args[0]);
				}
				else
				{
					throw new Exception("query() method must use 1 input parameters. Please read the documentation");
				}
			}
			else if (generalFunctions.actionID == DATABASE_COMMAND)
			{
				if (args.length == 1) // run the command
				{
					return commandDatabase((args[0] instanceof org.mozilla.javascript.ConsString)?((org.mozilla.javascript.ConsString)args[0]).toString():(String)args[0]);
				}
				else
				{
					throw new Exception("command() method must use 1 input parameters. Please read the documentation");
				}
			}
			else if (generalFunctions.actionID == SETTINGS)
			{
				if (args.length == 1)
				{
					return getSettings((String)args[0]);
				}
				else
				{
					throw new Exception("getSetting() method requires 1 input parameters. Please read the documentation");
				}
			}
			else if (generalFunctions.actionID == LISTVIEW_ROWCOUNT)
			{
				if (args.length == 1)
				{
					return getListViewRows((String)args[0]);
				}
				else
				{
					throw new Exception("getListViewRows() method requires 1 input parameters. Please read the documentation");
				}
			}
			else if (generalFunctions.actionID == LISTVIEW_DESCRIPTION_BY_INDEX)
			{
				if (args.length == 3)
				{
					// The position is cast to Double and truncated by intValue, so 2.7 selects
					// position 2.
					return getListViewDetailByIndex((String)args[0], ((Double)args[1]).intValue(), (String)args[2]);
				}
				else
				{
					throw new Exception("getListViewDetailsByIndex() method requires 3 input parameters. Please read the documentation");
				}
			}
			else if (generalFunctions.actionID == LISTVIEW_DESCRIPTION_BY_NAME)
			{
				if (args.length == 3)
				{
					return getListViewDetailByKey((String)args[0], (String)args[1], (String)args[2]);
				}
				else
				{
					throw new Exception("getListViewDetailsByKey() method requires 3 input parameters. Please read the documentation");
				}
			}
			else if (generalFunctions.actionID == GET_FORMVALUE_BY_KEY)
			{
				if (args.length == 1)
				{
					return getActivityValueByKey((String)args[0]);
				}
				else
				{
					throw new Exception("getFormValueByKey() method requires 1 input parameters. Please read the documentation");
				}
			}
			else if (generalFunctions.actionID == LOG)
			{
				if (args.length == 2)
				{
					log((String)args[0], (String)args[1]);
				}
				else
				{
					throw new Exception("log() method requires 2 input parameters. Please read the documentation");
				}
			}
			
			else if (generalFunctions.actionID == GET_GRID_CURRENT_CELL)
			{
				if (args.length == 1)
				{
					return getGridCurrentCellValue((String)args[0]);
				}
				else
				{
					throw new Exception("getGridCurrentCellValue() method requires 1 input parameter. Please read the documentation");
				}
			}
			
			else if (generalFunctions.actionID == SET_GRID_CURRENT_CELL)
			{
				if (args.length == 2)
				{
					setGridCurrentCellValue((String)args[0], (String)args[1]);
				}
				else
				{
					throw new Exception("setGridCurrentCellValue() method requires 2 input parameters. Please read the documentation");
				}
			}
			
			else if (generalFunctions.actionID == PROTECT_ACTION)
			{
				if (args.length == 0)
				{
					protect();
				}
				else
				{
					throw new Exception("protect() method does not require input parameters. Please read the documentation");
				}
			}
			
			else if (generalFunctions.actionID == GET_SELECTED_LINES)
			{
				if (args.length == 0)
				{
					return getSelectedLines();
				}
				else
				{
					throw new Exception("getSelectedRows() method does not require input parameters. Please read the documentation");
				}
			}
		} 
    	catch (Exception e)
		{
			// Needs the handler to be set; the message of the caught exception, which may be null,
			// is all the user sees.
			handler.showErrorDialog(e.getMessage());
		}
    	return null;
	}
    
    private void showAlertWithOneButton(String dialogType, String dialogTitle, String dialogMessage) 
    {
    	handler.showAlertWithOneButton(dialogType, dialogTitle, dialogMessage);
	}
    
    private void showAlertWithTwoButtons(String dialogType, String dialogTitle, String dialogMessage, String buttonPositive, String buttonNegative) 
    {
		handler.showAlertWithTwoButtons(dialogType, dialogTitle, dialogMessage, buttonPositive, buttonNegative);
	}
    private Object queryDatabase(String query)
    {
    	// A new manager is opened on each call for the current slm id, and it is closed on every
    	// return path below.
    	LocalDbManager dbManager = new LocalDbManager(context, mSessionParams.getCurrentSlm().getSlmid());
    	dbManager.openDBWritable();
    	
    	DbResult<Cursor> result = dbManager.executeQueryInLocalDB(query);
    	// On a query error the message is shown and null is returned, so scripts cannot tell an
    	// error from an empty result.
    	if (result.getErrorOccured())
    	{
    		handler.showErrorDialog(result.getErrorMessage());
    		dbManager.closeDB();
    		
    		return null;
    	}
    		
    	Cursor cursor = result.getResult();
    	if (cursor.getCount() == 0)
    	{
    		cursor.close();
    		dbManager.closeDB();
    		return null;
    	}
    	
    	// Example: "SELECT COUNT(*) FROM t" returns one row, so its count comes back as text such
    	// as "12"; extra columns and rows are ignored.
    	cursor.moveToFirst();
    	String returnResult = cursor.getString(0);//return the first column of the first record of the query
    	
    	cursor.close();
    	dbManager.closeDB();
    	
    	return returnResult;
    }
    private Object commandDatabase(String query)
    {
    	LocalDbManager dbManager = new LocalDbManager(context, mSessionParams.getCurrentSlm().getSlmid());
    	dbManager.openDBWritable();
    	
    	// The result is only checked for an error, whose message is shown. The method returns null
    	// whether or not the command succeeded, and closes the database either way.
    	DbResult result = dbManager.executeCommand(query, 2);
    	
    	if (result.getErrorOccured())
    	{
    		handler.showErrorDialog(result.getErrorMessage());
    	}
    	dbManager.closeDB();
		return null;
    }
    
    private Object getSettings(String settingKey)
    {
    	SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
    	
    	// Keys match case-insensitively and only "url" and "slmid" are known; other keys give
    	// null, and a null key throws a NullPointerException that callMethod catches.
    	if (settingKey.equalsIgnoreCase("url"))
    	{
    		return sharedPreferencesManager.getURL();
    	}
    	else if (settingKey.equalsIgnoreCase("slmid"))
    	{
    		return mSessionParams.getCurrentSlm().getSlmid();
    	}
    	else
    		return null;
    }
    
    private void log(String TAG, String text)
    {
    	// Writes at info level to the Android log under the script's tag.
    	Log.i(TAG, text);
    }
    
    /**
     * The list-view, form and grid helpers below only forward to the handler's hooks, so what they
     * do depends on which ScriptingHandler subclass is attached, for example
     * MerchandizingScripting for grid cells.
     */
    private Object getListViewRows(String listViewName)
    {
    	return handler.getListViewRows(listViewName);
    }
    
    private Object getListViewDetailByIndex(String listViewName, int position, String detailName)
    {
    	return handler.implListViewDetailByIndex(listViewName, position, detailName);
    }
    
    private Object getListViewDetailByKey(String listViewName, String key, String detailName)
    {
    	return handler.implListViewDetailByKey(listViewName, key, detailName);
    }
    
    private Object getActivityValueByKey(String key)
    {
    	return handler.getFormValueByKey(key);
    }
    private Object getGridCurrentCellValue(String datamember)
    {
    	return handler.implGetGridCurrentCellValue(datamember);
    }
    
    /**
     * Always returns null; scripts get no confirmation that a cell was written.
     */
    private Object setGridCurrentCellValue(String datamember, String value)
    {
    	handler.implSetGridCurrentCellValue(datamember, value);
    	
    	return null;
    }
    
    private void protect()
    {
    	handler.implProtect();
    }
    
    /**
     * Returns whatever the handler exposes, such as the two-dimensional rows array that
     * ReportsScripting holds.
     */
    private Object getSelectedLines()
    {
    	return handler.getSelectedRows();
    }
}
