/*
 * Runs the main menu screen for the signed-in salesperson: it puts their name and code in the
 * title, offers a query-analyzer menu item, asks for confirmation on Back and resumes a visit left
 * pending. Dialogs 1, 2, 34 and 47 are built lazily by onCreateDialog; dialogs 1 and 2 read their
 * text from generalResult, so setGeneralResult or showInformativeError must run before showDialog
 * for those ids. The pending-visit path runs from the ShowPending* dialogs through
 * CheckForPendingVisit or OpenCheckPendingVisit to OpenMainPendingVisit. That then starts
 * GetPendingVisitAsyncTask, which loads the visit's customer data and stores the pending ids in
 * both the MerchandiseApp object and the persisted MerchandizeAppHolder. It then opens the
 * customer list. Exiting clears those same session fields in both places, stops the background
 * services and kills the process.
 */
package gr.mivilin.merchandize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obsara.android.baracodamanager.IObsaraReaderService;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragment;
import gr.mivilin.merchandize.newcustomer.CustomerListFragmentActivity;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.service.MerchandizeService;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;

public class MainMenuActivity extends FragmentActivity {
	private ProgressDialog activityProgressDialog;
	/**
	 * Same object as this; lets the anonymous listeners and the inner GetPendingVisitAsyncTask
	 * reach activity methods without qualifying MainMenuActivity.this.
	 */
	private FragmentActivity this_activity; 
	/**
	 * Holds the error message for dialogs 1 and 2. It stays null until setGeneralResult is called,
	 * so showing either dialog before then fails in onCreateDialog.
	 */
	private IResult generalResult;


	/**
	 * Non-fatal variant. removeDialog(2) drops the cached dialog, so the next showDialog(2) calls
	 * onCreateDialog again and shows the current generalResult message rather than the first one.
	 */
	private DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            removeDialog(2);
        } 
    };

    /**
     * This is the fatal variant. It closes this activity with RESULT_CANCELED after the user
     * acknowledges the error.
     */
    private DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Discarding the managed dialog here means a later showDialog(1) rebuilds it with
            // whatever message generalResult then holds.
            removeDialog(1);
            setResult(RESULT_CANCELED);
            finish();
        } 
    };
	protected Activity myActivityContext;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        UtilitiesCore.addCrashlytics(this);
		myActivityContext = this;

		SharedPreferencesManager sharedPref=SharedPreferencesManager.getInstance();
      	// When the lock preference is set, the screen is forced to portrait before the layout is
      	// inflated.
      	if(sharedPref.getLockScreenOrientation()){
    		myActivityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
        setContentView(R.layout.main_menu_activity);        
        
        this_activity = this;
        
        // If no salesperson is selected, the title is left at the activity's default.
        Slm currentSlmSelected = ((MerchandiseApp) getApplication()).getCurrentSlm();
        if (currentSlmSelected != null) {
        	setTitleWithCodeAndName(currentSlmSelected);
    	}

		
    }
    
    public void setGeneralResult(IResult gRes) {
    	generalResult = gRes;
    }
    
    @SuppressWarnings("deprecation")
	private void setTitleWithCodeAndName(Slm currentSlmSelected) {
    	// Devices below Honeycomb have no action bar, so the name and code are added to the plain
    	// window title. Other devices get the custom action-bar view.
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
            setTitle(this_activity.getString(R.string.MainMenuActivityLabel) + " - " + currentSlmSelected.getSlmname() + " (" + currentSlmSelected.getSlmCode() + ")");

		}else{
	    	setActionBarCustomView(currentSlmSelected);
		}
    }
    

	/**
	 * The caller runs this only on Honeycomb or later, which is where getActionBar exists; that is
	 * why the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	private void setActionBarCustomView(Slm currentSlmSelected) {
		// Inflated with no parent because the action bar, not a view group, hosts the layout.
		View customBar = getLayoutInflater().inflate(R.layout.mainmenu_custom_actionbar, null);
		
		TextView customTitle = (TextView) customBar.findViewById(R.id.MainMenuCustomTitleText);
		customTitle.setText(Html.fromHtml("<b>POCKET</b>BIZ"));
		
		TextView customSlmNameCode = (TextView) customBar.findViewById(R.id.MainMenuCustomSlmNameText);
		customSlmNameCode.setText(currentSlmSelected.getSlmname() + " [" + currentSlmSelected.getSlmCode() + "]");
		

		getActionBar().setCustomView(customBar);
		getActionBar().setDisplayShowCustomEnabled( true );
		// Logo, home icon and default title are all turned off so that only the custom view is
		// visible in the bar.
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

	}
    
 	/**
	    * Create Dialog.
	    *
	    * @param id Dialog ID.
	    * @return The Dialog.
	    */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Ids 1 and 2 are error alerts that close the activity or stay on it; 34 and 47 are the
    	// two exit confirmations chosen by onBackPressed. Any other id goes to the framework
    	// default.
    	switch(id) {
	    	case 1:
	    		// With the dialog not cancelable, the user can only leave by pressing the button,
	    		// so OKbtnError_Click always runs and finishes the activity.
	    		builder.setCancelable(false);
				builder.setTitle(R.string.MainAlertDialogTitle);
				builder.setMessage(generalResult.getErrorMessage());
				builder.setNeutralButton(R.string.OKAlertBtn, OKbtnError_Click);
				dialog = builder.create();
				break;
    		case 2:
    			builder.setCancelable(false);
    			builder.setTitle(R.string.MainAlertDialogTitle);
    			builder.setMessage(generalResult.getErrorMessage());
    			builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
    			dialog = builder.create();
    			break;
    		// Shown when the working day is not marked as started: the user can exit or cancel.
    		case 34:
    			builder.setTitle(R.string.MainMenuDialogExitApp).setCancelable(false)
    			.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					MainMenuActivity.this.removeDialog(33);
    					exit();
    				}
    			}).setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					MainMenuActivity.this.removeDialog(33);
    				}});
    			dialog = builder.create();
    			break;
    		// Shown when the day is started: the user can exit without ending the day, go to the
    		// end-day screen, or cancel.
    		case 47:
    			builder.setTitle(R.string.MainMenuDialogExitAppTitle)
    			.setMessage(R.string.MainMenuDialogExitAppWithoutEndDay)
    			.setCancelable(false)
    			.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					MainMenuActivity.this.removeDialog(33);
    					exit();
    				}
    			}).setNeutralButton(R.string.EndDayScreenLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MainMenuActivity.this.removeDialog(33);
						goToEndDay();
					}
				})
    			.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					MainMenuActivity.this.removeDialog(33);
    				}
				});
    			dialog = builder.create();
    			break;
    		default:
	    		dialog = super.onCreateDialog(id);
	    }
	    return dialog;
    }

 	/**
	     * Create Options Menu.
	     *
	     * @param menu The Options Menu.
	     * @return True if the menu was created.
	     */
	
    public boolean onCreateOptionsMenu(Menu menu) {
	    // Stays false when the connection type is CONNECTION_TYPE_SUP, because no item is added
	    // and the options menu is then not shown.
	    boolean result = false;
    	super.onCreateOptionsMenu(menu);
	    
	    if (DatabaseFunctions.getConnectionType(myActivityContext)!= ConnectionTypes.CONNECTION_TYPE_SUP) {
		    MenuItem m;
		    m = menu.add(0, 0, 0, R.string.OptionsMenuQueryAnalyzer);
		    m.setIcon(R.drawable.database);
		    m.setAlphabeticShortcut('q');
		    m.setOnMenuItemClickListener(query_analyzer_Click);
			result = true;
	    }
	    
	    


        return result;
    }
        
        
  
 	/**
	     * Listener for the query analyzer command.
	     */
	    private MenuItem.OnMenuItemClickListener query_analyzer_Click = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
            // Opens QueryAnalyzerActivity on top of this one, so Back returns to the menu.
            Intent queryAnalyzerIntent = new Intent(this_activity, QueryAnalyzerActivity.class);
			startActivity(queryAnalyzerIntent);
		
			return true;
	    }
	    };
    
    private void goToEndDay() {
    	// StartDayActivity is opened, with 2 under "startorendday", only when getTrackTrace()
    	// returns 0. The menu finishes in either case.
    	if (((MerchandiseApp) getApplication()).getConfigObj().getTrackTrace()==0) {
	    	Bundle data = new Bundle();
			data.putInt("startorendday", 2);
			Intent i = new Intent(this,StartDayActivity.class);
			i.putExtras(data);
        	startActivity(i);
    	}
		finish();
    }
       
    /**
     * updateTblPdaLog runs first because it reads the current salesperson's id from the
     * application object before the session fields below are reset.
     */
    private void exit() {
    	updateTblPdaLog();
    	((MerchandiseApp) getApplication()).setSlm(null);
    	((MerchandiseApp) getApplication()).setStartDayCheck(-1);
    	((MerchandiseApp) getApplication()).setBypassTimeCheck(false);
    	((MerchandiseApp) getApplication()).setStartVisitDate(null);
    	((MerchandiseApp) getApplication()).clearDBFieldsLRUCache();
		
		// Stops MerchandizeService. stopService has no effect if the service is not running.
		Intent stopServiceIntent = new Intent(this, MerchandizeService.class);
		stopService(stopServiceIntent);

		// Check to see if ObsaraReaderService is started.
		// If it is, then stop it (If already stopped, no problem)
		if (((MerchandiseApp) getApplication()).getObsaraService() != null) {
			// The Obsara reader service is addressed by its interface name with an explicit
			// package. Android requires an explicit package or component for service intents on
			// newer versions.
			stopServiceIntent = new Intent(IObsaraReaderService.class.getName());
			stopServiceIntent.setPackage("com.obsara.android.baracodamanager");
			stopService(stopServiceIntent);			
		}
		
		// The persisted holder mirrors the session fields reset above. It is saved here so that a
		// later launch does not restore the old salesperson, start-day check or visit date.
		MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(myActivityContext);
		appHolder.setStart_visit_date(null);
		appHolder.setStart_day_check(-1);
		appHolder.setBypass_time_check(false);
		appHolder.setCurrentSlm(null);
		AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
		
    	finish();
    	// Killing the process after finish() discards all in-memory application state, including
    	// the singletons, so the next launch starts fresh.
    	android.os.Process.killProcess(android.os.Process.myPid()); 
    }
    
    private void updateTblPdaLog() {
    	//gia to security an to setting den einai on den ginetai tipota
    	SharedPreferencesManager  spm    = SharedPreferencesManager.getInstance();
    	// Nothing is logged unless enhanced security is on. When it is on, a current salesperson
    	// must exist or the next line fails.
    	if (spm.getEnhancedSecurity()) {
	    	String slmID = ((MerchandiseApp) getApplication()).getCurrentSlm().getSlmid();
	    	LocalDbManager dbManager = new LocalDbManager(myActivityContext, slmID);
	    	dbManager.openDBWritable();
	    	DbResult res = new DbResult();
	    	// tableExists reports its answer as a result whose text parses to an int. A value of 0
	    	// means tblPDALog is absent, and that case and the error case only close the database.
	    	res = dbManager.tableExists("tblPDALog");
	    	if (res.getErrorOccured()) dbManager.closeDB();
	    	else {
		    	int tblExists = Integer.parseInt(res.getResult().toString());
		    	if (tblExists == 0) dbManager.closeDB();
		    	else {
			    	DateFormatter frm = new DateFormatter();
			    	ContentValues values = new ContentValues();
			        // Each close writes a new row with a random UUID key, the salesperson id, the
			        // current date-time in the default time zone and the type "CLOSE APP".
			        values.put("PDAlogid",UUID.randomUUID().toString());
			        values.put("slmid",slmID);
			        values.put("createdon",frm.formatCurrentDateTimeToDefaultTimeZone());
			        values.put("type", "CLOSE APP");
			        dbManager.makeInsert("tblPDALog", values);
		        	dbManager.closeDB();
		    	}
	    	}
    	}
    }
      
    /**
     * Back never calls super, so it only opens a confirmation: dialog 47 when getStartDayCheck()
     * is 1, otherwise dialog 34.
     */
    public void onBackPressed() {
    	
    	if(((MerchandiseApp) getApplication()).getStartDayCheck() == 1)
    		this.showDialog(47);
    	else this.showDialog(34);
    
    }
        
        
    /**
     * Chains two alerts. OK on the pending-items message opens a second alert naming the current
     * date-time in the user's configured format, and OK there goes on to CheckForPendingVisit.
     */
    protected void ShowPendingMessagesAndLater(String PendingDaysAndVisits) {
    	AlertDialog ClosedDaysAndVisitsDialog = new AlertDialog.Builder(this_activity)
        	.setTitle(R.string.app_name)	
			.setMessage(PendingDaysAndVisits)
			.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			    	DateFormatter df = new DateFormatter();
			    	SharedPreferencesManager spm=SharedPreferencesManager.getInstance();
					Date ddate = new Date();
					AlertDialog LaterDateDialog = new AlertDialog.Builder(this_activity)
			        	.setTitle(R.string.app_name)	
						.setMessage(String.format(this_activity.getString(R.string.MainMenuDialogLaterEntriesFound),df.formatDateToCustomFormat(ddate,spm.getDateTimeFormat())))
						.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								CheckForPendingVisit();
							}}).create();
					LaterDateDialog.show();
					dialog.cancel();
				}
			}).create();
		
		ClosedDaysAndVisitsDialog.show();
    }
    
    /**
     * Single-alert form of ShowPendingMessagesAndLater: OK goes straight to CheckForPendingVisit.
     */
    protected void ShowPendingMessages(String PendingDaysAndVisits) {
    	AlertDialog ClosedDaysAndVisitsDialog = new AlertDialog.Builder(this_activity)
        	.setTitle(R.string.app_name)	
			.setMessage(PendingDaysAndVisits)
			.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					CheckForPendingVisit();
				}}).create();
    	
    	ClosedDaysAndVisitsDialog.show();
    }

    /**
     * Shows only the later-entries notice, stamped with the current date-time, then resumes the
     * pending-visit check through OpenCheckPendingVisit.
     */
    protected void ShowPendingLater() {
    	DateFormatter df = new DateFormatter();
    	SharedPreferencesManager spm=SharedPreferencesManager.getInstance();
		Date ddate = new Date();
		AlertDialog ClosedDaysAndVisitsDialog = new AlertDialog.Builder(this_activity)
        	.setTitle(R.string.app_name)	
			.setMessage(String.format(this_activity.getString(R.string.MainMenuDialogLaterEntriesFound),df.formatDateToCustomFormat(ddate,spm.getDateTimeFormat())))
			.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferencesManager spm=SharedPreferencesManager.getInstance();
					dialog.cancel();
					OpenCheckPendingVisit(spm);
				}
				}).create();
		ClosedDaysAndVisitsDialog.show();
	}
    
    /**
     * If a pending visit id is stored, it is copied to the application object and the saved holder
     * before the visit prompt is shown. If the id is blank, the pending preferences and data are
     * cleared.
     */
    protected void OpenCheckPendingVisit(SharedPreferencesManager spm) {
    	if (StringUtils.isNotBlank(spm.getPendingVisitID())) {
			((MerchandiseApp) this_activity.getApplication()).setVisitID(spm.getPendingVisitID());
    		
    		MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(myActivityContext);
    		appHolder.setVisitID(spm.getPendingVisitID());
    		AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
			
			((MainMenuActivity) this_activity).OpenMainPendingVisit();
		}
		else CustomerVisitActionsFragment.ClearPendingPreferencesAndData(this_activity);
    }

    
    /**
     * Same logic as OpenCheckPendingVisit, but it fetches the preferences manager itself.
     */
    private void CheckForPendingVisit() {
    	SharedPreferencesManager spm=SharedPreferencesManager.getInstance();
		if (StringUtils.isNotBlank(spm.getPendingVisitID())) {
			((MerchandiseApp) this_activity.getApplication()).setVisitID(spm.getPendingVisitID());
			
    		MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(myActivityContext);
    		appHolder.setVisitID(spm.getPendingVisitID());
    		AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
			OpenMainPendingVisit();
		}
		else CustomerVisitActionsFragment.ClearPendingPreferencesAndData(this_activity);
    }
    
    
    protected void OpenMainPendingVisit() {

    	if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("cameFromCrash")
				&& getIntent().getBooleanExtra("cameFromCrash", false)) {
    		// Passed this point, application has crashed during a visit.
    		// There is no need to ask whether the user wants to cancel the visit.
    		new GetPendingVisitAsyncTask().execute(((MerchandiseApp) this_activity.getApplication()).getVisitID());  
    	}
    	else {
    		// Both buttons start the same load task. Cancel first sets the
    		// pending-visit-to-be-deleted flag in the application object and the holder; the task
    		// itself never reads that flag.
    		AlertDialog OpenPendingVisitDialog = new AlertDialog.Builder(this_activity)
	    		.setTitle(R.string.app_name)	
	    		.setMessage(R.string.VisitPendingWarningMessage)
	    		.setCancelable(false)
				.setPositiveButton(R.string.MainMenuDialogContinueVisitText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new GetPendingVisitAsyncTask().execute(((MerchandiseApp) this_activity.getApplication()).getVisitID());  
						dialog.cancel();
					}}).setNegativeButton(R.string.MainMenuDialogCancelVisitText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((MerchandiseApp) this_activity.getApplication()).setPendingVisitToBeDeleted(true);
						MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(myActivityContext);
						appHolder.setIsPendingVisitToBeDeleted(true);
						AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
						new GetPendingVisitAsyncTask().execute(((MerchandiseApp) this_activity.getApplication()).getVisitID());  
						dialog.cancel();
					}			
					}).create();
			OpenPendingVisitDialog.show();
    	}
     }
    
    /**
     * Finishes the menu, so Back from the customer list does not return here.
     */
    private void goToCustomerList() {
    	Intent intent = new Intent(this_activity, CustomerListFragmentActivity.class);
        startActivity(intent);
        this_activity.finish();
    }

    private void dismissActivitysProgressDialog() {
		// dismiss can throw if the dialog's window is already gone, for example after the activity
		// is torn down. That exception is printed and ignored.
		if (activityProgressDialog != null && activityProgressDialog.isShowing()) {
			try {
				activityProgressDialog.dismiss();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Creates a new error result on each call and then shows dialog 2 on the UI thread, so it can
     * be called from any thread. The message appears as given because OKbtn_Click removed the
     * previous dialog 2.
     */
    protected void showInformativeError(String message) {
		IResult generalResult = new DbResult();
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(message);
		((MainMenuActivity) this_activity).setGeneralResult(generalResult);
		this_activity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		this_activity.showDialog(2);
	    	}
        });
	}
    
    /**
     * Loads the pending visit's customer and visit data in the background. On success it stores
     * the pending ids and opens the customer list; on failure it reports the problem through
     * showInformativeError.
     */
    public class GetPendingVisitAsyncTask extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			// The progress dialog is kept in the activity field so dismissActivitysProgressDialog
			// can close it, and it is also passed to the database query.
			activityProgressDialog = ProgressDialog.show(this_activity, 
					this_activity.getString(R.string.app_name),
					this_activity.getString(R.string.SplashRetrievingPendingVisit));
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			String visitid = String.valueOf(params[0]);
			// Needs a current salesperson. params[0] is the visit id taken from the application
			// object when the task started.
			JSONArray result = DatabaseFunctions.selectCusAndVisitInfoFromTblVisits(((MerchandiseApp) this_activity.getApplication()).getCurrentSlm().getSlmid(), 
					visitid, this_activity, activityProgressDialog);
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			
			// A null result means the query failed outright. The activity stays open and only
			// dialog 2 is shown.
			if (result == null)  {
				showInformativeError(this_activity.getString(R.string.MainMenuDialogPendingVisitInfo) +
						this_activity.getString(R.string.ErrorRetrievingDataFromDatabase));
			}
			else {
				try {
					// The first element is expected to carry "success", an error "description" and
					// a "data" array of matching visit rows.
					JSONObject obj = result.getJSONObject(0);
						
					if (!obj.getBoolean("success")) {
						showInformativeError(this_activity.getString(R.string.MainMenuDialogPendingVisitInfo)+obj.getString("description"));
					}
					else {
						JSONArray array = obj.getJSONArray("data");
						
						// An empty array means the stored visit id matches no row. The stale
						// pending state is cleared before the user is told.
						if (array.length() == 0) {
							//No data matching the visitid exist in tblvisits
							CustomerVisitActionsFragment.ClearPendingPreferencesAndData(this_activity);
							showInformativeError(this_activity.getString(R.string.MainMenuDialogPendingVisitInfo) +
									this_activity.getString(R.string.MainMenuDialogPendingNotExist));
						}
						else {
							JSONObject jObj = array.getJSONObject(0);
							
							// Navigation happens only when the row has a cusid. If cusid is null,
							// the task ends with no message and no screen change.
							if (!jObj.isNull("cusid")) {
								MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(myActivityContext);
								((MerchandiseApp) this_activity.getApplication()).setPendingCusID(jObj.optString("cusid"));
								appHolder.setPendingCusID(jObj.optString("cusid"));
								// slmtasklistid and requestid are optional. Each one is copied
								// only when present, so the values kept from earlier remain
								// otherwise.
								if (!jObj.isNull("slmtasklistid"))  {
									((MerchandiseApp) this_activity.getApplication()).setPendingVisitTaskListID(jObj.getString("slmtasklistid"));
									appHolder.setPendingVisitTaskListID(jObj.getString("slmtasklistid"));
								}
								if (!jObj.isNull("requestid")) {
									((MerchandiseApp) this_activity.getApplication()).setPendingRequestID(jObj.getString("requestid"));
									appHolder.setPendingRequestID(jObj.getString("requestid"));
								}
								// The holder is saved before navigating, so the pending ids
								// survive even if the process ends in the next screen.
								AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
								goToCustomerList();
							}
						}
					}
				} 
				catch (JSONException e) {
					// A malformed response shows the parser's message after the pending-visit
					// prefix.
					showInformativeError(this_activity.getString(R.string.MainMenuDialogPendingVisitInfo) + e.getMessage());
				}
			}
		}		
	}
}
