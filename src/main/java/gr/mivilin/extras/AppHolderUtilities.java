/*
 * Persists and restores the session state held by the MerchandiseApp application object, so that a
 * process that lost it can resume after a crash. Two files in the working folder carry the data: a
 * serialized MerchandizeAppHolder written as text, and a properties file that mirrors
 * SharedPreferencesManager values. saveAppHolder stores the holder on the application object and
 * then writes both files. checkIfCrashed detects a lost configuration, reloads the holder file
 * into the application's fields, and relaunches IntroActivity as a fresh task.
 * restoreApplicationPreferencesFromFile reads the properties file back separately, mapping each
 * key to a typed setter, and the load and save methods catch and print their file and parsing
 * failures rather than throwing them.
 */
package gr.mivilin.extras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import gr.mivilin.merchandize.IntroActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 
 * Contains some utility functions, related to crash recovery, making possible to recover variables after crashing.
 */
public class AppHolderUtilities  {
	
	/** Checks if appHolder exists.
	 * @param context : 
	 * First recovers the appHolder from application holder, if it no longer exists, it initializes a new MerchandizeAppHolder without saving it.
	 * @return the existing appHolder or a new one
	 */
	public static MerchandizeAppHolder checkApplicationHolder(Context context)
	{
		MerchandizeAppHolder appHolder = ((MerchandiseApp)context.getApplicationContext()).getAppHolder();
		// When the application object holds no holder, a fresh instance is returned but not stored
		// anywhere, so a caller must pass it to saveAppHolder to keep any changes made to it.
		if(appHolder==null)
		{
			appHolder=new MerchandizeAppHolder();
		}
		return appHolder;
	}
	
	/** Saves the appHolder to application object and to a file.
	 * @param context
	 * @param appHolder the appHolder to save
	 */
	public static void saveAppHolder(Context context, MerchandizeAppHolder appHolder)
	{
		((MerchandiseApp)context.getApplicationContext()).setAppHolder(appHolder);
		//then call to save to file
		saveAppHolderInFile(context);
	}
	
	/** initializes the necessary application objects from the appHolder object saved in a file.
	 * @param context
	 */
	public static void initializeNecessaryObjectsFromPreferencesIfNeeded(Activity context)
    {
         // Any failure here, such as a missing or unreadable file or a cast error, leaves every
         // application field untouched; the exception is only printed.
         try
         {
        	
        	 // This must match the name written by saveAppHolderInFile, because both methods build
        	 // the same path in the working folder.
        	 String FILENAME="appHolder";
     		BufferedReader bufferedReader =
                 new BufferedReader( new FileReader (new File(Utils.getWorkingFolderAbsolutePath()+ File.separator + FILENAME)));
     		
    		 String         line = null;
    		 StringBuilder  stringBuilder = new StringBuilder();

    		 // readLine strips line terminators and the lines are joined with nothing between
    		 // them, so the text round-trips only if the serialized form written by
    		 // saveAppHolderInFile contains no line breaks.
    		 while( ( line = bufferedReader.readLine() ) != null ) {
    		     stringBuilder.append( line );
    		     
    		 }
    		 
    		 bufferedReader.close();
    		
    		 // If the text deserializes to some other type, the cast throws ClassCastException,
    		 // which the catch below absorbs.
    		 MerchandizeAppHolder appHolderFromPreferences = (MerchandizeAppHolder) ObjectSerializeDeserialize.ObjectDeserialization(stringBuilder.toString());
    		 
    		
    		 
    		 // A null result copies nothing; otherwise each holder getter feeds the matching
    		 // setter on the application object, one field at a time.
    		 if(appHolderFromPreferences!=null)
    		 {
		        	((MerchandiseApp)context.getApplication()).setConfigObj(appHolderFromPreferences.getConfigObj());
		        	((MerchandiseApp)context.getApplication()).setSlm(appHolderFromPreferences.getCurrentSlm());
					((MerchandiseApp)context.getApplication()).setCurrentCus(appHolderFromPreferences.getCurrentCus());
					((MerchandiseApp)context.getApplication()).setStartVisitDate(appHolderFromPreferences.getStart_visit_date());
		        	((MerchandiseApp)context.getApplication()).setVisitDate(appHolderFromPreferences.getVisit_date());
		        	((MerchandiseApp)context.getApplication()).setBypassTimeCheck(appHolderFromPreferences.isBypass_time_check());
		        	((MerchandiseApp)context.getApplication()).setLastSyncDate(appHolderFromPreferences.getLast_sync_date());
		        	((MerchandiseApp)context.getApplication()).setPendingCusID(appHolderFromPreferences.getPendingCusID());
					((MerchandiseApp)context.getApplication()).setPendingSOID(appHolderFromPreferences.getPendingSOID());
					((MerchandiseApp)context.getApplication()).setPendingVisitTaskListID(appHolderFromPreferences.getPendingVisitTaskListID());
					((MerchandiseApp)context.getApplication()).setPendingVisitToBeDeleted(appHolderFromPreferences.isIsPendingVisitToBeDeleted());
					((MerchandiseApp)context.getApplication()).setSimpleVisitSLMTaskListName(appHolderFromPreferences.getSimpleVisitSLMTaskListName());
					((MerchandiseApp)context.getApplication()).setStartDayCheck(appHolderFromPreferences.getStart_day_check());
					((MerchandiseApp)context.getApplication()).setVisitID(appHolderFromPreferences.getVisitID());
					((MerchandiseApp)context.getApplication()).setWorkingDate(appHolderFromPreferences.getWorkingdate());
					((MerchandiseApp)context.getApplication()).setPendingRequestID(appHolderFromPreferences.getPendingRequestID());
					((MerchandiseApp)context.getApplication()).setSimpleVisit(appHolderFromPreferences.isSimpleVisit());
		        	// The service is started only after all the fields above are copied, and the
		        	// holder itself is stored on the application last.
		        	UtilitiesCore.startService(context);
		        	((MerchandiseApp)context.getApplication()).setAppHolder(appHolderFromPreferences);
    		 }
            }catch(Exception e)
            {
                            e.printStackTrace();
            }
    }
	
	/** Saves application preferences to a properties file
	 */
	public static void saveApplicationPreferencesToFile()
	{
		try 
		{
            SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
           
                Properties properties = new Properties();
                
                
                // Properties extends Hashtable, so setProperty throws NullPointerException on a
                // null value. Any string getter that returns null here ends the whole save in the
                // catch below before the file is opened, which leaves the previous file in place.
                properties.setProperty("synccompanyid", String.valueOf(spm.getSyncCompanyID()));
                properties.setProperty("databasepath",String.valueOf(spm.getFullDatabasePath()));
                properties.setProperty("syncpassword",spm.getSyncPassword());
                properties.setProperty("syncusername",spm.getSyncUsername());
                properties.setProperty("dateformat",spm.getDateTimeFormat());
                properties.setProperty("webserviceurl",spm.getURL());
                // Numeric and boolean values are stored as their text via String.valueOf;
                // saveRestoredPreference parses them back with the matching valueOf for each key.
                properties.setProperty("applicationmode",String.valueOf(spm.getApplicationMode()));
                
                properties.setProperty("pendingvisittaskscompleted",spm.getPendingVisitTasksCompleted());
                properties.setProperty("pendingvisitvisitreason",spm.getPendingVisitVisitReason());
                properties.setProperty("splashimagepath",spm.getSplashImagePath());
                properties.setProperty("debugenabled",String.valueOf(spm.getDebugFileEnabled()));
                properties.setProperty("locksdcardcheckbox",String.valueOf(spm.getEnableSaveDatabaseInSdCardCheckbox()));
                properties.setProperty("errorlogfilesize",String.valueOf(spm.getErrorLogSize()));
                properties.setProperty("lastmaxmediabatchsize",String.valueOf(spm.getLastMaxMediaBatchSize()));
                properties.setProperty("lockorientation",String.valueOf(spm.getLockScreenOrientation()));
                properties.setProperty("messageUv",String.valueOf(spm.getMessagesUv()));
                properties.setProperty("numberofsignatures",String.valueOf(spm.getNumberOfSignatures()));
                properties.setProperty("pendingvisitid",String.valueOf(spm.getPendingVisitID()));
                properties.setProperty("pendingvisitvisitissuccessful",String.valueOf(spm.getPendingVisitVisitIsSuccessful()));
                properties.setProperty("previousloginslmid",String.valueOf(spm.getPreviousLoggedInSLMID()));
                properties.setProperty("dbinsdcard",String.valueOf(spm.getSaveDatabaseInSdCard()));
                properties.setProperty("scanner",String.valueOf(spm.getScannerMode()));
                properties.setProperty("surveysearchthreashold",String.valueOf(spm.getSearchThreashold()));
                properties.setProperty("signaturerefusal",String.valueOf(spm.getSignatureRefusal()));
                // The start date is optional. When it is absent the key is omitted, so a later
                // restore leaves the stored start date as it is. When present it is stored as
                // epoch milliseconds, so a Date 1000 ms after the epoch becomes "1000".
                if(spm.getStartVisitDate()!=null)
                {
                	properties.setProperty("startvisitdatetime",String.valueOf(spm.getStartVisitDate().getTime()));
                }
                properties.setProperty("scannerAddress",spm.getObsaraScannerAddress());
                properties.setProperty("companyname",spm.getCompanyName());
                properties.setProperty("enhancedsecurity",String.valueOf(spm.getEnhancedSecurity()));
                properties.setProperty("endvisitinfo",String.valueOf(spm.getEndVisitInfo()));
                properties.setProperty("showPosRecPrompt",String.valueOf(spm.getShowPositionRecordingPrompt()));                
              
                // This is the same path that restoreApplicationPreferencesFromFile reads.
                // FileOutputStream truncates any existing file before the new content is written.
                File file = new File(Utils.getWorkingFolderAbsolutePath()+ File.separator + "appPreferences"+".properties");
                FileOutputStream fileOut = new FileOutputStream(file);
                
                try {
                    // store escapes keys and values and writes a timestamp comment line; the null
                    // argument only omits the extra comment line.
                    properties.store(fileOut, null); 
                } finally {
                    fileOut.close();
                }
        }catch (Exception e) 
        {
               e.printStackTrace();
        }
        
	}
	
	
	/** Restores application preferences from a properties file
	 * @param context
	 */
	public static void restoreApplicationPreferencesFromFile(Activity context)
	{
	       try 
	       {
	          
	           // A missing or unreadable file is caught below, and in that case no preference is
	           // changed.
	           File file = new File(Utils.getWorkingFolderAbsolutePath()+ File.separator + "appPreferences"+".properties");
	           FileInputStream fileInput= new FileInputStream(file);
	          
	           Properties properties = new Properties();
	           properties.load(fileInput);
	         
	           fileInput.close();
	         
	           // Keys come out in hash order, which does no harm because each key drives its own
	           // setter independently. A value that fails to parse, such as a non-numeric
	           // "errorlogfilesize", throws NumberFormatException out of the loop. Keys not yet
	           // visited are then skipped, while the ones already applied stay applied.
	           Enumeration<Object> enuKeys = properties.keys();
	           while (enuKeys.hasMoreElements()) 
	           {
	               String key = (String) enuKeys.nextElement();
	               String value = properties.getProperty(key);
	           
	               saveRestoredPreference(context,key,value);
	              
	           }
	        }catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	}
	
	/** Saved the restored preference, called from restoreApplicationPreferencesFromFile.
	 * @param context
	 * @param key
	 * @param value
	 */
	private static void saveRestoredPreference(Activity context,String key,String value)
	{
	       // Keys are compared case-insensitively, and a key with no branch is silently ignored.
	       // Boolean.valueOf yields true only for "true" in any letter case and false for anything
	       // else, so a damaged boolean never throws, while the Integer and Long branches throw on
	       // non-numeric text.
	       SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
		       //need to get the data type of the object to cast it properly
		      
		       if(key.equalsIgnoreCase("applicationmode"))
		       {
		    	   preferencesManager.setApplicationMode(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("synccompanyid"))
		       {
		    	   preferencesManager.setSyncCompanyID(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("databasepath"))
		       {
		    	   preferencesManager.setFullDatabasePath(value);
		       }else if(key.equalsIgnoreCase("syncpassword"))
		       {
		    	   preferencesManager.setSyncPassword(value);
		       }else if(key.equalsIgnoreCase("syncusername"))
		       {
		    	   preferencesManager.setSyncUsername(value);
		       }else if(key.equalsIgnoreCase("dateformat"))
		       {
		    	   preferencesManager.setDateTimeFormat(value);
		       }else if(key.equalsIgnoreCase("webserviceurl"))
		       {
		    	   preferencesManager.setURL(value);
		       }else if(key.equalsIgnoreCase("pendingvisittaskscompleted"))
		       {
		    	   preferencesManager.setPendingVisitTasksCompleted(value);
		       }else if(key.equalsIgnoreCase("pendingvisitvisitreason"))
		       {
		    	   preferencesManager.setPendingVisitVisitReason(value);
		       }else if(key.equalsIgnoreCase("splashimagepath"))
		       {
		    	   preferencesManager.setSplashImagePath(value);
		       }else if(key.equalsIgnoreCase("debugenabled"))
		       {
		    	   preferencesManager.setDebugFileEnabled(Boolean.valueOf(value));
		       }else if(key.equalsIgnoreCase("locksdcardcheckbox"))
		       {
		    	   preferencesManager.setEnableSaveDatabaseInSdCardCheckbox(Boolean.valueOf(value));
		       }else if(key.equalsIgnoreCase("errorlogfilesize"))
		       {
		    	   preferencesManager.setErrorLogSize(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("lastmaxmediabatchsize"))
		       {
		    	   preferencesManager.setLastMaxMediaBatchSize(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("lockorientation"))
		       {
		    	   preferencesManager.setLockScreenOrientation(Boolean.valueOf(value));
		       }else if(key.equalsIgnoreCase("messageUv"))
		       {
		    	   preferencesManager.setMessagesUv(Long.valueOf(value));
		       }else if(key.equalsIgnoreCase("numberofsignatures"))
		       {
		    	   preferencesManager.setNumberOfSignatures(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("pendingvisitid"))
		       {
		    	   preferencesManager.setPendingVisitID(value);
		       }else if(key.equalsIgnoreCase("pendingvisitvisitissuccessful"))
		       {
		    	   preferencesManager.setPendingVisitVisitIsSuccessful(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("previousloginslmid"))
		       {
		    	   preferencesManager.setPreviousLoggedInSLMID(value);
		       }else if(key.equalsIgnoreCase("dbinsdcard"))
		       {
		    	   preferencesManager.setSaveDatabaseInSdCard(Boolean.valueOf(value));
		       }else if(key.equalsIgnoreCase("scanner"))
		       {
		    	   preferencesManager.setScannerMode(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("surveysearchthreashold"))
		       {
		    	   preferencesManager.setSearchThreashold(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("signaturerefusal"))
		       {
		    	   preferencesManager.setSignatureRefusal(Integer.valueOf(value));
		       }else if(key.equalsIgnoreCase("startvisitdatetime"))
		       {
		    	
		    	   // This reverses the epoch-millisecond form written by
		    	   // saveApplicationPreferencesToFile, so "1000" becomes 1000L.
		    	   preferencesManager.setStartVisitDate(Long.valueOf(value));
		       }else if(key.equalsIgnoreCase("scannerAddress"))
		       {
		    	   preferencesManager.setObsaraScannerAddress(value);
		       }else if(key.equalsIgnoreCase("companyname"))
		       {
		    	   preferencesManager.setCompanyName(value);
		       }else if(key.equalsIgnoreCase("enhancedsecurity"))
		       {
		    	   preferencesManager.setEnhancedSecurity(Boolean.valueOf(value));
		       }else if(key.equalsIgnoreCase("endvisitinfo"))
		       {
		    	   preferencesManager.setEndVisitInfo(String.valueOf(value));
		       }else if(key.equalsIgnoreCase("showPosRecPrompt"))
		       {
		    	   // showPosRecPrompt is stored as an integer rather than a boolean, so it is
		    	   // parsed with Integer.valueOf.
		    	   preferencesManager.setShowPositionRecordingPrompt(Integer.valueOf(value));
		       }
	}
	
	/** Set appHolder to null
	 * @param context
	 */
	public static void clearMerchandizeAppHolder(Activity context)
	{
		MerchandizeAppHolder appHolder=null;
		// This stores null on the application object, and saveAppHolderInFile then hands that null
		// holder to the serializer for the holder file and rewrites the preference file.
		AppHolderUtilities.saveAppHolder(context,appHolder);
	}
	
	
	/** Initializes all necessary objects after crashing.
	 * @param activityContext
	 */
	public static void initializeObjectsAfterCrashing(Activity activityContext)
	{
		//first restore the application objects from the saved file
	     AppHolderUtilities.initializeNecessaryObjectsFromPreferencesIfNeeded(activityContext);
	     //return to IntroActivity
	      Intent gotoMainMenuIntent = new Intent(activityContext,IntroActivity.class);
	      // CLEAR_TASK takes effect only together with NEW_TASK; together they discard the
	      // existing back stack so that IntroActivity becomes the root of the task.
	      // EXCLUDE_FROM_RECENTS keeps the task out of the recents list.
	      gotoMainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    
	      // These extras mark the launch as crash recovery. runpendingchecks is put as the int 1,
	      // so the receiving side has to read it as an int.
	      gotoMainMenuIntent.putExtra("cameFromCrash",true);
	      gotoMainMenuIntent.putExtra("runpendingchecks",1);
	      activityContext.startActivity(gotoMainMenuIntent);

	      // The calling activity is also finished explicitly after the new task is requested.
	      activityContext.finish();
	}
	
	/** Checks if the application has crashed and initializes objects.
	 * @param context
	 * @return true if it has crashed
	 */
	public static boolean checkIfCrashed(Activity context)
	{
		// A null configuration object on the application is the only crash signal checked. When it
		// is seen, the caller gets true after IntroActivity has been started and the caller itself
		// has been told to finish.
		boolean hasCrached=false;
		 //a null configuration means the application objects were lost, return to IntroActivity
		if(((MerchandiseApp)context.getApplicationContext()).getConfigObj()==null)
        {
        	Log.d(AppHolderUtilities.class.getSimpleName(),"Application has crashed. Configuration is null");
        	// The relaunch happens even when the holder file cannot be read, in which case the
        	// configuration stays null.
        	AppHolderUtilities.initializeObjectsAfterCrashing(context);
        	hasCrached=true;
        }
		
		return hasCrached;
	}
	
	/** Function to save the AppHolder in a file*/
	private static void saveAppHolderInFile(Context context)
	{
		try {
			// The holder is read back from the application object rather than taken as a
			// parameter, which is why saveAppHolder has to set it before calling this method.
			MerchandizeAppHolder appHolder = ((MerchandiseApp)context.getApplicationContext()).getAppHolder();
		
			String merchandizeAppHolderAsString=ObjectSerializeDeserialize.ObjectSerialization(appHolder);
			String FILENAME="appHolder";
			// FileWriter replaces any existing content of the holder file instead of appending to
			// it.
			BufferedWriter bufferedWriter =
	                 new BufferedWriter( new FileWriter (new File(Utils.getWorkingFolderAbsolutePath()+ File.separator + FILENAME)));
			
			try {
				bufferedWriter.write(merchandizeAppHolderAsString);
			} finally {
				bufferedWriter.close();
			}
		
			// The preferences are saved only after the holder file is written. If that write
			// throws, the control jumps to the catch and the preference file is left as it was.
			saveApplicationPreferencesToFile();
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
}
