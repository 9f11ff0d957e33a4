/*
 * Shows the tasks of one customer visit as a list, starts the screen or external app behind each
 * task, and ends, cancels or closes visits. GetCustomerActionsAsyncTask loads the rows into
 * customerActions and the list adapter, and restores a pending visit's completed tasks and reason
 * from preferences. A tap goes through getCusActions and the scripting layer before startCusAction
 * records currentAction and launches the task. Results come back through onActivityResultLogic,
 * which marks the row at currentAction done and appends its task ID to a comma-separated
 * preference. The location task chains background searches from GPS to network before inserting
 * the position. Ending a visit first checks mandatory tasks, the device clock and, for one
 * connection type, unprinted invoices.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ActionBarItems;
import gr.mivilin.actionbarlibrary.core.CustomListFragment;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.CameraActivity;
import gr.mivilin.merchandize.CustomerDetailsFragmentActivity;
import gr.mivilin.merchandize.CustomerVisitActionsFragmentActivity;
import gr.mivilin.merchandize.InsertCommentActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.MerchandizeActivity;
import gr.mivilin.merchandize.MerchandizeIntroActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SimpleVisitFragmentActivity;
import gr.mivilin.merchandize.SurveyActivity;
import gr.mivilin.merchandize.signature.SignatureActivity;
import gr.mivilin.merchandizeAdapters.CustomCusActionsAdapter;
import gr.mivilin.merchandizeAdapters.CustomerActionListItems;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.merchandizeClasses.CustomResultCodes;
import gr.mivilin.merchandizeClasses.CustomerVisitActions;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.merchandizeClasses.EndVisitInfo;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.VisitReasonItem;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.SMLocationManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.scanning.BarcodeScanningService;
import gr.mivilin.scripting.CustomerActionsScripting;
import gr.mivilin.supConnectors.SupDBConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;

/**
 * The progressDialog, activityContext, layoutView and locker fields used throughout are not
 * declared here, so they come from CustomListFragment. Each AsyncTask below stores its own dialog
 * in the shared progressDialog in onPreExecute, so only the most recently opened dialog is
 * reachable through that field. Almost every method reads activityContext and the launching
 * intent's extras, so the fragment must be attached to an activity that was started with extras.
 */
public class CustomerVisitActionsFragment extends CustomListFragment {
	//TASK CODES CONSTANTS
	public static final String SURVEY_CODE = "Survey";
	/**
	 * Each task code is matched with equalsIgnoreCase against a row's Action value in
	 * startCusAction, getCusActions and numberOfTasks, so the letter case sent by the server does
	 * not matter.
	 */
	public static final String MERCHANDIZE_CODE = "Merchandise";
	public static final String COMMENTS_CODE= "COMMENTS";
	public static final String ENDVISIT_CODE = "ENDVISIT";
	public static final String PHOTO_CODE = "Photo"; 
	public static final String LOCATION_CODE = "Location";
	public static final String SALES_CODE = "Sales";
	public static final String EXVANSALES_CODE = "ExvanSales";
	public static final String EXVAN_VIEW="EXVANVIEW";
	public static final String FIELD_SERVICE_CODE = "FIELDSERVICE";
	public static final String ESIGNATURE_CODE = "Signature";
	public static final String MONEY_CODE = "MoneyCollection";
	public static final String BLANK_CODE = "BLANK";
	public static final String SIMPLE_VISIT_CODE="SimpleVisit";
	public static final String COLLECTION="COLLECTION";
	//EXTRAS INTENTS CONSTANTS
	public static final String VISITACTIONS_SURVEYID = "surveyid";
	/**
	 * visitActionsLogic reads this key into slmtasklistid, which selects the task list for a
	 * normal visit and is later passed to CustomerVisitActions when the visit ends.
	 */
	public static final String SLMTASKLISTID = "slmtasklistid";
	/**
	 * When the launching intent carries true under this key, rows come from the configured
	 * simple-visit task list instead of slmtasklistid, and a visit with a single counted task
	 * starts it as soon as the list loads.
	 */
	public static final String INTENT_EXTRAS_IS_SIMPLE_VISIT="ISSIMPLEVISIT";
	//request code used when the user is sent to the location settings to enable GPS
	public static final int LOCATION_SETTINGS_REQUEST_CODE = 15;
	//request code used when the user is sent to the location settings to enable location through wifi/cell id
	public static final int LOCATION_SETTINGS_THROUGH_WIFI_AND_CELLID_REQUEST_CODE = 20;
	//customerActions is an array connected with the listView of the activity.
	//every object value correspond to an action held by the customer.
	private CustomerActionListItems[] customerActions;
	/**
	 * Filled in visitActionsLogic and then read by getActions, insertGPSPosition, dialog 43 and
	 * the field initialisers of SendEndVisitInfoAsyncTask, so it is null until the view has been
	 * created.
	 */
	private Slm currentSlm;
	/**
	 * Created in onCreate only when the scanner mode is 2; onResume and onPause test the same mode
	 * before starting and stopping it.
	 */
	private BarcodeScanningService scanningService;
	//for continue anyway
	private int randomGeneratedNumber=-1 , randomGeneratedNumberAnswer = -1;
	//for visit reason
	private VisitReasonItem selectedVisitReason = null;
	/**
	 * Stays empty for a normal visit only if the launching intent carries no value under
	 * SLMTASKLISTID; getCustomersActions passes it unchanged to the database call.
	 */
	private String slmtasklistid = "";
	private boolean isSimpleVisit = false;
	/**
	 * Customer ID taken from the "cusid" extra, empty when absent; it is handed to the scripting
	 * objects, the pay-off check and the exvan view intent.
	 */
	private String selectedcusid = "";
	/**
	 * Position found by the early GPS search; startGPSLocationFinder inserts it directly when it
	 * is set, and InsertingGPSLocationAsyncTask resets it to null after each attempt, whether the
	 * insert succeeded or not.
	 */
	private Location locationToSave = null;
	/**
	 * Shared by the fragment-level location code and created lazily by whichever path needs it
	 * first; startGPSLocationFinder and startLocationUpdatesAndGetResult may replace it with a new
	 * or application-wide manager.
	 */
	private SMLocationManager locationManager = null;
	/**
	 * When several rows have the Location code, the last one parsed is kept, because each match
	 * overwrites this field.
	 */
	private CustomerActionListItems locationTask = null;// the location task of the list, if any
	/**
	 * Index into both customerActions and the adapter; it stays -1 until a task is started, and
	 * the result handlers, the prepare*Intent methods and insertGPSPosition all read the row at
	 * this index.
	 */
	private int currentAction = -1;// used to update img when returning from an action
	/**
	 * Kept so that onDestroy and startGPSLocationFinder can stop the early background GPS search.
	 */
	private FindingGPSLocationImmediatelyAsyncTask findingGPSLocationImmediatelyAsyncTask=null;
	/**
	 * Rebuilt from scratch by every hasNotFinishedMandatoryTasks call; dialog 42 lists the
	 * descriptions of the rows it holds.
	 */
	private ArrayList<CustomerActionListItems> mandatoryNotFinishedActions;//used to store mandatory tasks never started/done
	/**
	 * Set by the network-provider dialog just before it opens the location settings; the settings
	 * result then decides whether to go straight to the network search.
	 */
	private boolean continue_to_retrieving_wifi_location = false;
	//unfinished mandatory tasks Dialog Click listeners
		private DialogInterface.OnClickListener UnfinishedTasks_Okbtn_click=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		};
		/**
		 * The continue-anyway path asks for a numeric answer instead of ending the visit at once.
		 */
		private DialogInterface.OnClickListener UnfinishedTasks_Continuebtn_click=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//continue anyway
				generateRandomNumber();
				showVisitActionsDialogs(43);
			}
		};
	/** This method is called when the fragment is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	  super.onCreate(savedInstanceState);  
    	  // The single action bar item built by createActionBarItems opens the customer details
    	  // screen.
    	  setActionBarItems(createActionBarItems());
    	 
    	  // Scanner mode 2 is the only mode that creates the scanning service; the later start and
    	  // stop calls are guarded by the same mode test, so they find scanningService set as long
    	  // as the mode does not change while the fragment lives.
    	  if(SharedPreferencesManager.getInstance().getScannerMode() == 2){
    		  scanningService = new BarcodeScanningService(activityContext,
    				  SharedPreferencesManager.getInstance().getObsaraScannerAddress());
    	  }
    	  	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showView(R.layout.customeractions_fragment,inflater,container);//the layout that will be displayed
		return layoutView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Loading waits until the view exists, because the load's onPostExecute calls
		// getListView() to attach the adapter.
		if(activityContext!=null && !activityContext.isFinishing())//if activity is finishing no use to execute
			visitActionsLogic();
	}
	//results of the actions started by this fragment are received here
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(activityContext!=null && !activityContext.isFinishing())//if activity is finishing no use to execute
			onActivityResultLogic(requestCode, resultCode, data);
		
	}
	@Override
	public void onDestroy()
	{
		// Only the early GPS search is stopped here. Its own cancel() also stops the location
		// updates and resets the row image; the other location tasks are not tracked in fields and
		// are left running.
		if(findingGPSLocationImmediatelyAsyncTask!=null && findingGPSLocationImmediatelyAsyncTask.isRunning())
		{
			try
			{
				findingGPSLocationImmediatelyAsyncTask.cancel();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
       // A tap goes through getCusActions, which applies the end-visit, blocked-customer and
       // pay-off rules and runs the scripting before any task starts.
       getCusActions(position);
    }
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
	{
		inflater.inflate(R.menu.customervisitactions_menu, menu);
		// For the CONNECTION_TYPE_SUP connection type the close-all-pending-visits item is both
		// hidden and disabled.
		if(getActivity()!=null && DatabaseFunctions.getConnectionType(getActivity())==ConnectionTypes.CONNECTION_TYPE_SUP)
		{
			menu.findItem(R.id.closeAllPendingVisitsCustomerDetails).setVisible(false);
			menu.findItem(R.id.closeAllPendingVisitsCustomerDetails).setEnabled(false);
		}
		
		// A non-blank requestid extra hides the customer details item. getExtras() is dereferenced
		// directly here, so the launching intent must carry extras.
		String requestid=StringUtils.retDefaultValueToNullString(getActivity().getIntent().getExtras().getString("requestid"),"");
		if(StringUtils.isNotBlank(requestid))
			menu.findItem(R.id.showCustomerDetailsVisitActions).setVisible(false);
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any item other than close-all, including the details item, opens the customer details
		// screen.
		if(item.getItemId()==R.id.closeAllPendingVisitsCustomerDetails)
			showCloseAllPendingVisits();
		else
			startCustomerDetails();
		return true;
	}
	private void showCloseAllPendingVisits()
	{
		// The confirmation dialog cannot be dismissed with back; the user must choose either
		// button, and only the positive one starts the close-all task.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setCancelable(false);
		builder.setTitle(R.string.WarningDialogTitle);
		
		String message=activityContext.getString(R.string.QuestionCloseAllPendingVisits);
		builder.setMessage(message);
		builder.setPositiveButton(activityContext.getString(R.string.WarningOKText), new 
				DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					
					CloseAllPendingVisits();

					dialog.dismiss(); 
				}
			});
		builder.setNegativeButton(activityContext.getString(R.string.WarningNOTOKText), new 
				DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) {
					
					dialog.dismiss(); 
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	public void CloseAllPendingVisits()
	{
		// Public entry point that only starts the background task; the success or failure message
		// is shown by that task's onPostExecute.
		new CloseAllPendingVisitsAsyncTask().execute();
	}
	private ActionBarItems[] createActionBarItems()
	{
		// The array has exactly one entry, shown in the action bar at all times and opening the
		// customer details screen when clicked.
		ActionBarItems[] items=new ActionBarItems[1];
		//add the item is shown always
		ActionBarItems aItem=new ActionBarItems();
		aItem.setFlags(ActionBarItems.ALWAYS);
		aItem.setTitle(getString(R.string.VisitActionsInfoText));
		aItem.setIcon(getResources().getDrawable(R.drawable.visitactions_info));
		//on click will trigger this method
		aItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startCustomerDetails();
				
			}
		});
		items[0]=aItem;
		
		return items;
	}
	private void visitActionsLogic()
	{
		
		//current Slm, current Customer and Customers Actions are retrieved 
		Bundle extrasFromPrevious = activityContext.getIntent().getExtras();
		// The salesman comes from the application object and the visit flags from the launching
		// intent; cusid falls back to an empty string, and the load is started only after these
		// fields are set because the async task reads them.
		currentSlm = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm();
		isSimpleVisit=extrasFromPrevious.getBoolean(INTENT_EXTRAS_IS_SIMPLE_VISIT,false);
		slmtasklistid = extrasFromPrevious.getString(SLMTASKLISTID);
		selectedcusid = StringUtils.retDefaultValueToNullString(extrasFromPrevious.getString("cusid"),"");
		getActions(selectedcusid);
		
	}
	private void onActivityResultLogic(int requestCode, int resultCode, Intent data)
	{
		// Each case keys on the request code used when the task was launched. The save branches
		// call SetTaskCompletedToPreferences and updateSelectedImageAsCurrent, both of which read
		// the row at currentAction, so currentAction must still point at the launched task when
		// the result arrives. Result codes not named in a case leave the row unchanged.
		switch(requestCode){
		case RequestCodes.NEWSURVEY :
			//returning from the survey
			if(resultCode == Activity.RESULT_OK)
			{
				//a completed task is stored to the preferences and ticked in the list
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			
				((Vibrator)activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.SurveySaved), Toast.LENGTH_SHORT));	
			}
			//continue to next task code
			else if(resultCode==SurveyActivity.RESULT_SAVE_AND_NEXT){
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			
				((Vibrator)activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.SurveySaved), Toast.LENGTH_SHORT));
				if(currentAction!=-1)
				{//automatic focus on the next item
					ListView lv = getListView();
					if((currentAction+1)<lv.getCount())
					{
						lv.setSelection(currentAction+1);
						getCusActions(currentAction+1);
					}
				}
			}else if (resultCode==SurveyActivity.RESULT_SAVE_AND_NEW){
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			
				((Vibrator)activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.SurveySaved), Toast.LENGTH_SHORT));
				if(currentAction!=-1)
				{//automatic focus on the same item again
					ListView lv = getListView();
					if(currentAction<lv.getCount())
					{
						lv.setSelection(currentAction);
						getCusActions(currentAction);
					}
				}
			}
			else
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.SurveyNotSaved), Toast.LENGTH_SHORT));
			break;
		// A saved comment only vibrates and shows a toast; the comments row is neither marked done
		// nor added to the completed-tasks preference.
		case RequestCodes.VISIT_ACTIONS_TO_COMMENTS :
			//returning from the comments
			if(resultCode == Activity.RESULT_OK)
			{
				((Vibrator) activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.VisitActionsOnActivityReturnCommentSavedMsg), Toast.LENGTH_SHORT));
			}
			else
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.VisitActionsOnActivityReturnCommentNotSavedMsg), Toast.LENGTH_SHORT));
			break;
		// The camera result does not vibrate or show a toast. Save-and-next marks the row done and
		// opens the following row; RESULT_OK marks it done and stays; any other result leaves the
		// row as it was.
		case RequestCodes.NEWPHOTO:
			//returning from the camera
			if(resultCode == CameraActivity.RESULT_SAVE_AND_NEXT){
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
				if(currentAction!=-1)
				{//automatic focus on the next item
					ListView lv = getListView();
					if((currentAction+1)<lv.getCount())
					{
						lv.setSelection(currentAction+1);
						getCusActions(currentAction+1);
					}
				}
			}
				
			else if(resultCode == Activity.RESULT_OK)
			{
				
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			}
			break;
		// Both save results rebuild selectedVisitReason from the returned extras, and a set reason
		// makes endVisit end the visit as a simple visit. The row is ticked on screen, but its ID
		// is not added to the completed-tasks preference. A missing description leaves any earlier
		// reason in place.
		case RequestCodes.SIMPLE_VISIT:
			//returning from the simple visit (visit reasons)
			if(resultCode == SimpleVisitFragment.RESULT_SAVE_AND_NEXT)
			{
				//get the reason selected from the intent extras
				String selectedReasonId=StringUtils.retDefaultValueToNullString(data.getStringExtra("selected_reason_id"),"-1");

				String selectedReasonDescription=data.getStringExtra("selected_reason_description");
			
				int selectedReasonIsSuccessful=data.getIntExtra("selected_reason_is_successful",0);
				//create the selected reason object
				if(selectedReasonDescription!=null){
					selectedVisitReason=new VisitReasonItem(selectedReasonId, selectedReasonDescription,selectedReasonIsSuccessful);
				}
			
				updateSelectedImageAsCurrent();
				//automatic focus on the next item
				ListView lv = getListView();
				// currentAction was set when the simple visit row was launched, so the next row is
				// currentAction+1 when the list has one.
				if((currentAction+1)<lv.getCount())
				{
					lv.setSelection(currentAction+1);
					getCusActions(currentAction+1);
				}

			}else if(resultCode == SimpleVisitFragment.RESULT_SAVE_AND_EXIT)
			{
				//get the reason selected from the intent extras
				String selectedReasonId=StringUtils.retDefaultValueToNullString(data.getStringExtra("selected_reason_id"),"-1");

				String selectedReasonDescription=data.getStringExtra("selected_reason_description");
			
				int selectedReasonIsSuccessful=data.getIntExtra("selected_reason_is_successful",0);
				//create the selected reason object
				if(selectedReasonDescription!=null){
					selectedVisitReason=new VisitReasonItem(selectedReasonId, selectedReasonDescription,selectedReasonIsSuccessful);
				}
			
				updateSelectedImageAsCurrent();
			}
				
			break;
			
		// SALES_CANCELED is silent; any other result except RESULT_OK shows the not-saved toast.
		// Rows with the EXVANSALES code are also launched under NEWSALES, so their results arrive
		// here as well.
		case RequestCodes.NEWSALES:
			if(resultCode == Activity.RESULT_OK)
			{
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			
				((Vibrator)activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.DocumentSaved), Toast.LENGTH_SHORT));
			}
			else if(resultCode != CustomResultCodes.SALES_CANCELED)
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.DocumentNotSaved), Toast.LENGTH_SHORT));
			break;
		// Returning from the GPS settings starts a search only if the GPS provider is now on; if
		// the user left it off, nothing happens and the location row stays as it was.
		case LOCATION_SETTINGS_REQUEST_CODE:
			if(locationManager==null)
				locationManager = new SMLocationManager(activityContext);
			if(locationManager.isProviderEnabled(SMLocationManager.GPS_MODE)){//check if the GPS provider is enabled
				startLocationUpdatesAndGetResult();
			}
			break;
		// A field service result other than RESULT_OK leaves the row unmarked and shows nothing.
		case RequestCodes.FIELD_SERVICE:
			//field service return
			if(resultCode == Activity.RESULT_OK)
			{
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			}
			break;
		// FROMEXVAN_DEACTIVATED is silent; any other result except RESULT_OK shows the not-saved
		// toast.
		case RequestCodes.EXVAN_NEWSALES:
			if(resultCode==Activity.RESULT_OK){
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			
				((Vibrator)activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.DocumentSaved), Toast.LENGTH_SHORT));
			}else if (resultCode != CustomResultCodes.FROMEXVAN_DEACTIVATED){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.DocumentNotSaved), Toast.LENGTH_SHORT));
			}
			break;
		case RequestCodes.ESIGNATURE:
			//signature return
			if(resultCode == Activity.RESULT_OK)
			{
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			}
			break;
		// Returning from the location settings does nothing unless the network provider is now
		// enabled.
		case LOCATION_SETTINGS_THROUGH_WIFI_AND_CELLID_REQUEST_CODE :
			if(locationManager==null)
				locationManager = new SMLocationManager(activityContext);
			if(locationManager.isProviderEnabled(SMLocationManager.NETWORK_MODE)){//check if the NETWORK provider is enabled
				// The flag is true when the settings were opened after a GPS search had already
				// failed; the network search then starts directly instead of going through
				// startLocationUpdatesAndGetResult, which could pick GPS again.
				if(continue_to_retrieving_wifi_location)
				{
					//retrieving location from cell id
					locationManager.useNetwork();//changes the location provider to network
					locationManager.startUpdates();
					//execute a task to actually get the result
					new FindingGPSLocationThroughCellIDAsyncTask().execute(locationManager);
					
				}else{
					startLocationUpdatesAndGetResult();
				}
				
			}
			break;
		// A successful collection vibrates before marking the row, and other results leave it
		// unchanged.
		case RequestCodes.COLLECTION:
			// collection return
			if(resultCode==Activity.RESULT_OK){
				((Vibrator)activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			}
			break;
		case RequestCodes.MUSICUSES:
			// Music Uses return
			if(resultCode==Activity.RESULT_OK){
				((Vibrator)activityContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			}
			break;
		// 200 is the literal request code used by startCusAction for each merchandise launch.
		case 200:
			//came from Merchandize
			if(resultCode == MerchandizeActivity.SAVE_AND_NEXT)
			{
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
				if(currentAction!=-1)
				{//automatic focus on the next item
					ListView lv = getListView();
					if((currentAction+1)<lv.getCount())
					{
						lv.setSelection(currentAction+1);
						getCusActions(currentAction+1);
					}
				}
			}
			else if(resultCode == MerchandizeActivity.RESULT_CANCELED_AND_NEXT && currentAction!=-1)
			{//automatic focus on the next item
					
				ListView lv = getListView();
				if((currentAction+1)<lv.getCount())
				{
					lv.setSelection(currentAction+1);
					getCusActions(currentAction+1);
				}
			}
			else if(resultCode == MerchandizeActivity.SAVE_AND_EXIT)
			{
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
			}
			break;
		}
		
	}
	/**
	 * The load runs only when the launching intent has extras; the task receives the salesman ID
	 * and the customer ID in that order, matching params[0] and params[1] in doInBackground.
	 */
	private void getActions(String cusid)
	{
		Bundle extras = activityContext.getIntent().getExtras();
		if( extras != null)
		{
			//getCustomerActions is the asynchronous task that retrieves the data.
			//OnPostExecute in the asynctask is where we handle the response
			GetCustomerActionsAsyncTask getCustomerActions = new GetCustomerActionsAsyncTask();
		
			getCustomerActions.execute(currentSlm.getSlmid(),cusid);
		}
	}
	
	
	/**
	 * Every extra of this screen is passed on, plus HasLoadedVisit and withvisits set to true;
	 * getExtras() is used without a null check.
	 */
	private void startCustomerDetails()
	{
		Intent detailsIntent = new Intent(activityContext,CustomerDetailsFragmentActivity.class);
		Bundle extras = activityContext.getIntent().getExtras();
		detailsIntent.putExtra("HasLoadedVisit", true);
		extras.putBoolean("withvisits",true);
		detailsIntent.putExtras(extras);
		startActivity(detailsIntent);
	}
	
	/**retrieve customer actions for a visit created by simple visit*
	 * @param String slmid
	 * @param String cusid
	 * @return JSONArray if null will be catched upstairs!
	 */
	private JSONArray getCustomerActionsForSimpleVisit(String slmid,String cusid)
	{
		// The task list ID for a simple visit comes from the configuration object, not from the
		// slmtasklistid extra; this call runs on the background thread of
		// GetCustomerActionsAsyncTask.
		String simpleVisitSlmTaskListId=((MerchandiseApp)activityContext.getApplication()).getConfigObj().getSimpleVisitSLMTaskID();
		
		return DatabaseFunctions.getCustomerTasksForSimpleVisit(slmid, cusid,simpleVisitSlmTaskListId,activityContext,progressDialog);
	}
	private JSONArray getCustomersActions(String slmid,String cusid)
	{
		// Uses the slmtasklistid read in visitActionsLogic; the JSON result is checked for null,
		// success and data in onPostExecute.
		return DatabaseFunctions.getCustomerTasks(slmid, cusid,slmtasklistid,activityContext,progressDialog);
	}
	/**
	 * Copies each JSON row into a CustomerActionListItems. A key that is absent, JSON null or the
	 * text "null" is skipped, so the item keeps its default for that field; for example a row with
	 * SurveyID "null" keeps the default survey ID, which startCusAction then tests against -1.
	 */
	private void createCustomerListFromJSONArray(JSONArray cusJArray)
	{
		int cusJArrayLength = cusJArray.length();
		CustomerActionListItems[] customerActionsLocal = new CustomerActionListItems[cusJArrayLength];
		for(int i =0; i<cusJArrayLength;i++)
		{
			JSONObject jObj = new JSONObject();
			CustomerActionListItems customerAction = new CustomerActionListItems();
			try
			{
				jObj = cusJArray.getJSONObject(i);
				if(!jObj.isNull("SLMTaskID") && !jObj.getString("SLMTaskID").equalsIgnoreCase("null"))
					customerAction.setSLMTaskID(jObj.getInt("SLMTaskID"));
				
				if(!jObj.isNull("Action") && !jObj.getString("Action").equalsIgnoreCase("null"))
					customerAction.setAction(jObj.getString("Action"));
				if(!jObj.isNull("TaskDescription") && !jObj.getString("TaskDescription").equalsIgnoreCase("null"))
					customerAction.setTaskDescription(jObj.getString("TaskDescription"));
				if(!jObj.isNull("MerchScenarioID") && !jObj.getString("MerchScenarioID").equalsIgnoreCase("null"))
					customerAction.setScenarioID(jObj.getInt("MerchScenarioID"));
				if(!jObj.isNull("MerchCategoryID") && !jObj.getString("MerchCategoryID").equalsIgnoreCase("null"))
					customerAction.setMerchCategoryID(jObj.getInt("MerchCategoryID"));
				if(!jObj.isNull("MerchCompanyID") && !jObj.getString("MerchCompanyID").equalsIgnoreCase("null"))
					customerAction.setMerchCompanyID(jObj.getInt("MerchCompanyID"));
				if(!jObj.isNull("SurveyID") && !jObj.getString("SurveyID").equalsIgnoreCase("null"))
					customerAction.setSurveyID(jObj.getInt("SurveyID"));
				if(!jObj.isNull("Mandatory") && !jObj.getString("Mandatory").equalsIgnoreCase("null"))
					customerAction.setManadtory(jObj.getInt("Mandatory")==1);
				if(!jObj.isNull("sdtid") && !jObj.getString("sdtid").equalsIgnoreCase("null"))
					customerAction.setSdtid(jObj.getInt("sdtid"));
				if(!jObj.isNull("DamageRecordID") && !jObj.getString("DamageRecordID").equalsIgnoreCase("null"))
					customerAction.setDamageRecordID(jObj.getString("DamageRecordID"));
					
				// getAction() is called on every row here, so each row is expected to carry an
				// Action value.
				if(customerAction.getAction().equalsIgnoreCase(LOCATION_CODE))
				{
					//keep the location task so that the location can be searched initially
					locationTask = customerAction;
					
				}	
				if(!jObj.isNull("fdtid") && !jObj.getString("fdtid").equalsIgnoreCase("null"))
					customerAction.setFdtid(jObj.getString("fdtid"));
				if(!jObj.isNull("barcode") && !jObj.getString("barcode").equalsIgnoreCase("null"))
					customerAction.setBarcode(jObj.getString("barcode"));
				// startAfterPayOff becomes true only for the value 1, and getCusActions then runs
				// the pay-off check before starting the row.
				if(!jObj.isNull("startAfterPayOff") && !jObj.getString("startAfterPayOff").equalsIgnoreCase("null"))
					customerAction.setStartAfterPayOff(jObj.getInt("startAfterPayOff") == 1);
				
				customerActionsLocal[i] = customerAction;
			} catch (JSONException e)
			{
				e.printStackTrace();
				// A parse error ends the loop and leaves no partially filled list behind.
				synchronized (locker) {
					customerActions = null;
				}
				return;
			}
			// The new array is assigned under locker after each row, so the field points at it
			// once the first row is parsed, with later slots still null until they are filled.
			// With an empty JSON array the loop body never runs and customerActions keeps its
			// earlier value, which on a first load is null and leads to dialog 20.
			synchronized (locker) {
				customerActions = customerActionsLocal;
			}
		}
	}
	
	
	/**
	 * A GPS open method of 2 starts the early search for any location row; 1 starts it only when
	 * that row is mandatory; other values start nothing. The row image is set to 1 before the
	 * search starts. Callers check that locationTask is set first.
	 */
	private void prepareCheckForLocation()
	{
		if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getGPSOpenMethod() == 2)
		{
			locationTask.setImageToShow(1);
			findingGPSLocationImmediatelyAsyncTask = new FindingGPSLocationImmediatelyAsyncTask(locationTask);
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
					// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the
					// thread pool keeps this search of up to 30 seconds from holding back the
					// survey, sales and insert tasks.
					findingGPSLocationImmediatelyAsyncTask.executeOnExecutor(FindingGPSLocationImmediatelyAsyncTask.THREAD_POOL_EXECUTOR);
				} else{
					findingGPSLocationImmediatelyAsyncTask.execute();
				}

		}else if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getGPSOpenMethod() == 1 && locationTask.isMandatory())
		{
			locationTask.setImageToShow(1);
			findingGPSLocationImmediatelyAsyncTask = new FindingGPSLocationImmediatelyAsyncTask(locationTask);
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
					findingGPSLocationImmediatelyAsyncTask.executeOnExecutor(FindingGPSLocationImmediatelyAsyncTask.THREAD_POOL_EXECUTOR);
				} else{
					findingGPSLocationImmediatelyAsyncTask.execute();
				}

		}
	}
	/**
	 * Counts rows, not unfinished ones despite the variable name, leaving out BLANK, ENDVISIT and
	 * COMMENTS. For example Survey, Photo, COMMENTS and ENDVISIT rows give 2. It returns 0 while
	 * customerActions is null.
	 */
	private int numberOfTasks()
	{
		int unfinshedTasks=0;
		
		if(customerActions!=null)
		{			
			for(CustomerActionListItems item:customerActions)
			{
				//these actions are never counted in this measurement
				if(!item.getAction().equalsIgnoreCase(BLANK_CODE) && !item.getAction().equalsIgnoreCase(ENDVISIT_CODE) && !item.getAction().equalsIgnoreCase(COMMENTS_CODE))
					unfinshedTasks++;
			}		
		}
		return unfinshedTasks;
	}
	/** Marks as done the list item of the given task id **/
	private void updateImageAsCurrent(String actionTaskID)
	{
		CustomCusActionsAdapter adapter = (CustomCusActionsAdapter)getListView().getAdapter();
		int length = adapter.getCount();
		Integer temp;
		for(int i =0;i<length;i++)
		{
			temp = adapter.getItem(i).getSLMTaskID();
			if(temp.toString().equals(actionTaskID))
			{
				//as an action is done we set to true to the field and as a result image is updated
				adapter.getItem(i).setActionDone();
				getListView().invalidateViews();
				break;
			}
		}
		
	}
	/**Method calls the proper taskLogic for every separate task code
	 * @param Integer position
	 * */
	public void startCusAction(Integer position)
	{
		
		CustomerActionListItems selectedItem = customerActions[position];
		String action = selectedItem.getAction();
		if(action.equalsIgnoreCase(SURVEY_CODE)){
			// A survey row whose survey ID is -1 cannot be started and shows dialog 25 instead;
			// currentAction is left unchanged in that case.
			if(selectedItem.getSurveyID() != -1)
			{
				currentAction = position;
				new GetExistingSurvey().execute(selectedItem,((MerchandiseApp)activityContext.getApplication()).getVisitID());
				
				
			}else{
				showVisitActionsDialogs(25);	
			}
		}else if(action.equalsIgnoreCase(MERCHANDIZE_CODE))
		{
			int merchScenario =  selectedItem.getScenarioID();
			int categoryid = selectedItem.getMerchCategoryID();
			Intent startMerch = null;
			String cusId=StringUtils.retDefaultValueToNullString(activityContext.getIntent().getExtras().getString("cusid"),"");
			//with no scenario and no category all categories are shown
			if( merchScenario == -1 && categoryid == -1)
			{
				startMerch = new Intent(activityContext,MerchandizeIntroActivity.class);
				//we put as extras the customer id.
				startMerch.putExtra("cusid", cusId);
				startMerch.putExtra("slmtaskid", selectedItem.getSLMTaskID());
			}
			else if(merchScenario != -1 && categoryid != -1)
			{
				startMerch = new Intent(activityContext,MerchandizeActivity.class);
				startMerch.putExtra("MerchScenarioID", merchScenario);
				startMerch.putExtra("categoryID", categoryid);
				startMerch.putExtra("one-category", true);
				//we put as extras the customer id.
				startMerch.putExtra("cusid", cusId);
				startMerch.putExtra("slmtaskid", selectedItem.getSLMTaskID());
			}
			else if(merchScenario != -1 && categoryid == -1)
			{
				startMerch = new Intent(activityContext,MerchandizeIntroActivity.class);
				startMerch.putExtra("MerchScenarioID", merchScenario);
				startMerch.putExtra("hasScenario", true);
				//we put as extras the customer id.
				startMerch.putExtra("cusid", cusId);
				startMerch.putExtra("slmtaskid", selectedItem.getSLMTaskID());
			}
			else
			{
				//with only a category the intro screen opens with that category saved
				startMerch = new Intent(activityContext,MerchandizeIntroActivity.class);
				startMerch.putExtra("cusid", cusId);
				startMerch.putExtra("slmtaskid", selectedItem.getSLMTaskID());
				startMerch.putExtra("SavedCategory", categoryid);
			}
				// All four paths return as request 200.
				currentAction = position;
				startActivityForResult(startMerch,200);
			
		}
		else if(action.equalsIgnoreCase(BLANK_CODE)){
			
		}
		else if(action.equalsIgnoreCase(ENDVISIT_CODE)){
			
			// This branch calls endVisit directly, so the unprinted-invoice check in
			// checkForXVanUnPrintedInvoices is not part of this path.
			endVisit();
		}else if(action.equalsIgnoreCase(COMMENTS_CODE)){
			
			currentAction = position;
			Intent commentIntent = new Intent(activityContext,InsertCommentActivity.class);
			// putExtras with an Intent copies all extras of the launching intent, so the comments
			// screen receives the customer and visit values this screen was given.
			commentIntent.putExtras(activityContext.getIntent());
			startActivityForResult(commentIntent, RequestCodes.VISIT_ACTIONS_TO_COMMENTS);
		}else if (action.equalsIgnoreCase(PHOTO_CODE)){
			Intent startCamera = new Intent(activityContext, CameraActivity.class);
			currentAction = position;
			startCamera.putExtras(activityContext.getIntent().getExtras());
			startCamera.putExtra("slmtaskid",selectedItem.getSLMTaskID());
			startActivityForResult(startCamera,RequestCodes.NEWPHOTO);
		}else if (action.equalsIgnoreCase(LOCATION_CODE)){
			currentAction = position;
			// currentAction is set before the search because insertGPSPosition later reads the
			// task ID of that row.
			startGPSLocationFinder();
		}else if (action.equalsIgnoreCase(SALES_CODE)){
			currentAction = position;
			//look for existing sales order documents of this task first
			new GetSalesOrderExistingItems().execute(selectedItem.getSLMTaskID(),((MerchandiseApp)activityContext.getApplication()).getVisitID());
		}
		else if(action.equalsIgnoreCase(FIELD_SERVICE_CODE)){
			currentAction = position;
			// Field service rows need the configuration flag set to 1 and a damage record ID on
			// the row; each refusal shows its own long toast and starts nothing.
			if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getFieldService() == 1)
			{
				if(selectedItem.getDamageRecordID()!=null)
				{
					Intent field_service = prepareFieldServiceIntent(selectedItem.getDamageRecordID());

					try{
						startActivityForResult(field_service,RequestCodes.FIELD_SERVICE);
					}catch(ActivityNotFoundException e){
						activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.FieldServiceAppNotFoundMessage), Toast.LENGTH_LONG));
					}
				}
				else
					activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.FieldServiceNoDamageRecordSetMessage), Toast.LENGTH_LONG));
				
			}
			else
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.FieldServiceNotAllowedMessage), Toast.LENGTH_LONG));
		}else if (action.equalsIgnoreCase(ESIGNATURE_CODE)){
			currentAction = position;
			goToSignatureActivity();
		}else if(action.equalsIgnoreCase(MONEY_CODE)){
			//nothing to do for this action
				
			
		}else if(action.equalsIgnoreCase(SIMPLE_VISIT_CODE)){
			//open the Simple Visit activity
			Intent startSimpleVisit=new Intent(activityContext,SimpleVisitFragmentActivity.class);
			currentAction = position;
			startSimpleVisit.putExtras(activityContext.getIntent().getExtras());
			startSimpleVisit.putExtra("simple_visit_title", selectedItem.getTaskDescription());
			startSimpleVisit.putExtra("taskid", selectedItem.getSLMTaskID());
			startActivityForResult(startSimpleVisit, RequestCodes.SIMPLE_VISIT);

		}else if(action.equalsIgnoreCase(EXVANSALES_CODE)){
			Intent startExVanSales = null;
			currentAction = position;
			// prepareExvanSalesIntent declares throws Exception, and any failure shows a toast and
			// returns with currentAction already set to this row.
			try{
				startExVanSales = prepareExvanSalesIntent();
			}catch (Exception e){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, "Problem in starting Exvan Document", Toast.LENGTH_LONG));
				return;
			}
			try{
				// The exvan document returns under RequestCodes.NEWSALES, so its result is handled
				// by the NEWSALES case.
				startActivityForResult(startExVanSales,RequestCodes.NEWSALES);
			}catch(ActivityNotFoundException e){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext,activityContext.getString(R.string.ExvanSalesOrderAppNotFoundMessage),Toast.LENGTH_LONG));
			}
			
		}else if(action.equalsIgnoreCase(EXVAN_VIEW)){
			currentAction=position;
			Intent xvanview=null;
			try{
				xvanview = prepareXVanViewIntent(selectedItem.getTaskDescription());
			}catch (Exception e){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, "Problem in starting Exvan View Action", Toast.LENGTH_LONG));
				return;
			}
			try{
				startActivityForResult(xvanview, RequestCodes.EXVAN_VIEW);
			}catch(ActivityNotFoundException e){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext,activityContext.getString(R.string.ExvanSalesOrderAppNotFoundMessage),Toast.LENGTH_LONG));
			}
		} else if (action.equalsIgnoreCase(COLLECTION)) {
			currentAction=position;
			Intent pocketBizCollection=prepareCollectionIntent();
			try{
				startActivityForResult(pocketBizCollection,RequestCodes.COLLECTION);
			}catch (ActivityNotFoundException e){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.PocketBizCollectionAppNotFoundMessage), Toast.LENGTH_LONG));
			}
		}else if(action.equalsIgnoreCase("MUSICUSES")){
			currentAction=position;
			Intent pocketBizMusicUses=prepareMusicUsesIntent();
			try{
				startActivityForResult(pocketBizMusicUses,RequestCodes.MUSICUSES);
			}catch (ActivityNotFoundException e){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext, "Music Uses not found", Toast.LENGTH_LONG));
			}
		}
		else
		{
			// Codes not listed above, including rows whose Action differs only by spelling, end
			// here with dialog 26.
			showVisitActionsDialogs(26);
			
		}
	
	}
	
	
	/*
	 * intent for the music uses application
	 * */
	private Intent prepareMusicUsesIntent() {
		Intent startMusicUses=new Intent();
		startMusicUses.setComponent(new ComponentName("gr.mivilin.musicuses","gr.mivilin.musicuses.MusicUseMainActivity"));
		String cusid = StringUtils.retDefaultValueToNullString(activityContext.getIntent().getExtras().getString("cusid"),"");
		startMusicUses.putExtra("customerid", cusid);
		String slmid = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid();
		startMusicUses.putExtra("slmid", slmid);
		startMusicUses.putExtra("visitid", ((MerchandiseApp)activityContext.getApplication()).getVisitID());
		startMusicUses.putExtra("taskid", customerActions[currentAction].getSLMTaskID());
		return startMusicUses;
	}
	/*
	 * runs the scripting for the selected action, which then starts the action*/
	private void getCusActions(int position)
	{
		CustomerActionListItems selectedItem = customerActions[position];
		String action = selectedItem.getAction();
		// create the scripting instance
		CustomerActionsScripting scripting=new CustomerActionsScripting(activityContext,selectedcusid);
		
		if(action.equalsIgnoreCase(ENDVISIT_CODE))
		{		
			scripting.setJavaMethodParameters(position);
			scripting.executeScript(CustomerActionsScripting.ScriptingEnum.END_VISIT,this);
		}
		else if(((MerchandiseApp)activityContext.getApplication()).getCurrentCus().getCusRemarks().equalsIgnoreCase(getString(R.string.CustomerBlockedMsg))
				&& !action.equalsIgnoreCase(COLLECTION)){
			//if customer is blocked only the collection is allowed
			showInformativeMessage(getString(R.string.CustomerBlockedMsg));
		} else if(selectedItem.getStartAfterPayOff()){
			
			new checkIfIsPaidOff(position).execute();
		} 
		else
		{
			scripting.setJavaMethodParameters(position);
			scripting.setSLMTaskID(String.valueOf(selectedItem.getSLMTaskID()));
			scripting.executeScript(CustomerActionsScripting.ScriptingEnum.START_ACTION,this);
		}
		
	}
	
	/** class that checks if the customer has paid off before starting the action
	 */
	private class checkIfIsPaidOff extends AsyncTask<Void, Void, JSONArray>{
		private int position;
		
		public checkIfIsPaidOff(int pos) {
			super();
			this.position = pos;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), 
					activityContext.getString(R.string.CheckIfCustomerHasPaidOff));
		}
		
		@Override
		protected JSONArray doInBackground(Void... params) {
			
			return DatabaseFunctions.checkIfIsPaidOff(activityContext, selectedcusid);
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dismissActivitysProgressDialog(); 
			if(result == null)
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			else
			{
				try{
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false){
						showInformativeMessage(obj.getString("description"));
					}
					else{
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray==null || jArray.length()==0){
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						}else{
							// optBoolean gives false when isPaidOff is missing, so a reply without
							// that key is treated as not paid off.
							boolean hasPaidOff = jArray.getJSONObject(0).optBoolean("isPaidOff");
							if(hasPaidOff){
								//start the action through the scripting
								CustomerActionListItems selectedItem = customerActions[position];
								CustomerActionsScripting scripting=new CustomerActionsScripting(activityContext,selectedcusid);
								scripting.setJavaMethodParameters(position);
								scripting.setSLMTaskID(String.valueOf(selectedItem.getSLMTaskID()));
								scripting.executeScript(CustomerActionsScripting.ScriptingEnum.START_ACTION,CustomerVisitActionsFragment.this);
							}else{
								showInformativeMessage(activityContext.getString(R.string.CantStartActionNoPaidOff));			
							}
						}
					}	
				}catch(Exception e){
					showInformativeMessage(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Builds the explicit collection intent from customer, salesman, visit and the row at
	 * currentAction, adding the row's fdtid as well as its task ID.
	 */
	private Intent prepareCollectionIntent() {
		Intent startCollection=new Intent();
		startCollection.setComponent(new ComponentName("gr.mivilin.pocketbizcollection","gr.mivilin.pocketbizcollection.CollectionMainActivity"));
		String cusid = StringUtils.retDefaultValueToNullString(activityContext.getIntent().getExtras().getString("cusid"),"");
		startCollection.putExtra("customerid", cusid);
		String slmid = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid();
		startCollection.putExtra("slmid", slmid);
		startCollection.putExtra("visitid", ((MerchandiseApp)activityContext.getApplication()).getVisitID());
		startCollection.putExtra("taskid", customerActions[currentAction].getSLMTaskID());
	    startCollection.putExtra("fdtid", customerActions[currentAction].getFdtid());
		
		return startCollection;
	}
	
	/**
	 * this method checks if there are mandatory tasks never finished*/
	public boolean hasNotFinishedMandatoryTasks(){
		
		mandatoryNotFinishedActions=new ArrayList<CustomerActionListItems>();
		
		for(int i=0;i<customerActions.length;i++)
		{
			if(customerActions[i].isMandatory())
			{
				if(!customerActions[i].getActionDone())
					mandatoryNotFinishedActions.add(customerActions[i]);
				
			}
		}
		
		return !mandatoryNotFinishedActions.isEmpty();
	}
	/**
	 * Public entry for ending or cancelling. Only the CONNECTION_TYPE_SUP connection asks the
	 * server about unprinted invoices, and only when the visit has an EXVANSALES row; every other
	 * case cancels or ends at once.
	 */
	public void checkForXVanUnPrintedInvoices(boolean forCancelVisit){
		
		String visitId=((MerchandiseApp)activityContext.getApplication()).getVisitID();
		//the xvan invoices are checked only in sup connection
		if(DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP)
		{
			//check if there is an exvan action in this visit
			boolean hasXVanInvoice=false;
			// Only the first EXVANSALES row starts the server check and the loop stops there; the
			// cancel or end then happens in CheckForEXVANPrintedInvoices.onPostExecute if the
			// server allows it.
			for(int i=0;i<customerActions.length;i++){
				if(customerActions[i].getAction().equalsIgnoreCase(EXVANSALES_CODE)){
					new CheckForEXVANPrintedInvoices(forCancelVisit).execute(visitId);
					hasXVanInvoice=true;
					break;
				}
			}
			if(!hasXVanInvoice){
				if(forCancelVisit){
					((CustomerVisitActionsFragmentActivity)activityContext).CancelVisit(visitId);
				}else{
					endVisit();
				}
			}
			
		}else{
			if(forCancelVisit){
				((CustomerVisitActionsFragmentActivity)activityContext).CancelVisit(visitId);
			}else{
				endVisit();
			}
		}
	}
	/**LOGIC TO END VISIT
	 * it first checks if there are unfinished mandatory tasks
	 * then checks that the current time is not before the start of the visit
	 * then ends the simple visit if a visit reason is selected, else the common visit*/
	private void endVisit(){
		// The current time is taken once and compared with the recorded start. A negative
		// compareTo means the clock reads earlier than the start, for example start 10:15 and now
		// 10:05, which shows dialog 56. With no recorded start date the clock check is skipped.
		Date now = new Date();
		if(hasNotFinishedMandatoryTasks())
		{
			showVisitActionsDialogs(42);
		}else if(((MerchandiseApp)activityContext.getApplication()).getStartVisitDate() != null && now.compareTo( ((MerchandiseApp)activityContext.getApplication()).getStartVisitDate()) < 0){//end time smaller than start Time
			//date is not set correctly!!
			showVisitActionsDialogs(56);	
		}else if(selectedVisitReason!=null)
		{//we should end simple visit
			Slm currentSlm = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm();
			Bundle extras = activityContext.getIntent().getExtras();
			endSimpleVisit(currentSlm.getSlmid(),StringUtils.retDefaultValueToNullString(extras.getString("cusid"),""));
			
		}else{
			//we should end common visit
			Slm currentSlm = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm();
			Bundle extras = activityContext.getIntent().getExtras();
			endVisit(currentSlm.getSlmid(),StringUtils.retDefaultValueToNullString(extras.getString("cusid"),""),extras.getString("requestid"));
		}
	}
	/**
	 * Runs the database update synchronously, so it is called only from
	 * EndSimpleVisitAsyncTask.doInBackground; the reason description is sent as the comment and
	 * isSuccessful as the success value.
	 */
	private JSONArray endSimpleVisit(String slmid,String cusid,String comments,int successful)
	{
		
		return DatabaseFunctions.updateTblVisitsEndSimpleVisit(slmid, cusid, ((MerchandiseApp)activityContext.getApplication()).getVisitID(), comments,successful,activityContext,progressDialog);
		
	}
	/**
	 * The salesman and customer IDs become params[0] and params[1] of the task, which also reads
	 * selectedVisitReason when it runs.
	 */
	private void endSimpleVisit(String slmid,String cusid){
		EndSimpleVisitAsyncTask sendDataToTblVisitToEndSimpleVisit = new EndSimpleVisitAsyncTask();
		sendDataToTblVisitToEndSimpleVisit.execute(slmid,cusid);
	}
	/**
	 * The three strings are wrapped in one String[] because EndVisitTask is typed on String[], so
	 * doInBackground reads them as params[0][0], params[0][1] and params[0][2].
	 */
	private void endVisit(String slmid,String cusid,String requestid){
		EndVisitTask sendDataToTblVisitToEndVisit = new EndVisitTask();
		sendDataToTblVisitToEndVisit.execute(new String[]{slmid,cusid,requestid});
	}
	/**
	 * Picks a six-digit challenge number and stores both it and the expected answer in fields read
	 * by dialog 43. The loop repeats while the value is 100000 or below; with an unparsable
	 * salesman ID the multiplier falls back to 1.
	 */
	private int generateRandomNumber()
    {
    	String slmid=((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid();
		
    	do{
    		//generate the random number
    		randomGeneratedNumber=(int)Math.floor(Math.random()*1000000);
    		//if the random number has not 6 digits we should repeat the generation
    	}while(randomGeneratedNumber>=1000000 || randomGeneratedNumber<=100000);
		//generate the correct answer depending on the random number and slm id
    	int slmid_int=1;
    	try{
    		slmid_int=Integer.parseInt(slmid);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
		// randomGeneratedNumber/13 is integer division, so for number 130000 and salesman 7 the
		// answer is 10000 + 21 = 10021.
		randomGeneratedNumberAnswer=(int)(Math.floor(randomGeneratedNumber/13)+3*slmid_int);
		
		return randomGeneratedNumber;
    }
	/**
	 * Public; goToPrinting is either "false" or "printoutId|documentId", so "7|123" prints
	 * document 123 with printout 7. In both cases pending visit data is cleared and the activity
	 * finishes with RESULT_OK, returning control to the caller.
	 */
	public void startPocketBizPrinting(String goToPrinting) {
		if(!goToPrinting.equalsIgnoreCase("false")){//otherwise goToPrinting holds the printout id and the document id
			String[] attributesForPrinting=goToPrinting.split("\\|");
			goToPocketBizPrinting(attributesForPrinting[0],attributesForPrinting[1]);
		}

		ClearPendingPreferencesAndData(activityContext);
		
		//set the result that is returned to the calling activity
		activityContext.setResult(Activity.RESULT_OK);
		//finish the activity
		activityContext.finish();
		
	}
	/**
	 * Starts an explicit printing activity in another package with one document, one printout, the
	 * Invoice type and a single copy; if that activity is not installed a toast is shown and the
	 * caller still finishes the visit screen.
	 */
	private void goToPocketBizPrinting(String printoutId,String documentId) {
		try {
			Intent print = new Intent();
			print.setComponent(new ComponentName("gr.mivilin.pocketbizprinting","gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
			print.putExtra("documentIDs" ,new String[] {documentId});
			print.putExtra("slmid", String.valueOf(((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid()));
			print.putExtra("printoutIDs", new String[] {printoutId});
			print.putExtra("PrintingType", "Invoice");
			print.putExtra("Copies", new int[] {1});
			startActivity(print);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activityContext, "PocketBiz Printing application is not installed",
			Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Builds and shows one of several fixed dialogs chosen by code: 20 no rows loaded, 25 survey
	 * without ID, 26 unknown action, 42 unfinished mandatory tasks, 43 continue-anyway challenge,
	 * 56 end time before start time.
	 */
	private void showVisitActionsDialogs(int code)
	{
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext);
		final EditText editText;
		switch(code)
		{
			case 26:				//Unknown action.
				dialog.setCancelable(false);
				dialog.setTitle(R.string.MainAlertDialogTitle);			//set tittle as set in string values.
				dialog.setMessage(R.string.VisitUnknownActionError);
				dialog.setNeutralButton(activityContext.getString(R.string.OKAlertBtn), OKbtn_Click);
				break;
			case 20: //no actions retrieved
				dialog.setCancelable(false);
				dialog.setTitle(R.string.MainAlertDialogTitle);			//set tittle as set in string values.
				dialog.setMessage(R.string.VisitNoActionsRetrievedError);
				// Unlike the other OK buttons, this one finishes the activity, because without
				// loaded rows the screen has nothing to offer.
				dialog.setNeutralButton(activityContext.getString(R.string.OKAlertBtn), OKbtnError_Click);
				break;
			case 25:						//the survey action has no Survey ID
				dialog.setCancelable(false);
				dialog.setTitle(R.string.MainAlertDialogTitle);			//set tittle as set in string values.
				dialog.setMessage(R.string.VisitNoSurveyIDError);
				dialog.setNeutralButton(activityContext.getString(R.string.OKAlertBtn), OKbtn_Click);
				break;
			// The message lists one description per row collected by the last
			// hasNotFinishedMandatoryTasks call, each on its own line.
			case 42:
				String message=getString(R.string.VisitActionsHasUnfinishedMandatoryTasks);
				for(int i=0;i<mandatoryNotFinishedActions.size();i++)
					message+="\n"+mandatoryNotFinishedActions.get(i).getTaskDescription();
				dialog.setCancelable(false);
				dialog.setTitle(R.string.WarningTitle);			//set tittle as set in string values.
				dialog.setMessage(message);
				dialog.setPositiveButton(activityContext.getString(R.string.OKAlertBtn), UnfinishedTasks_Okbtn_click);
				dialog.setNegativeButton(activityContext.getString(R.string.VisitActionsContinueAnyway), UnfinishedTasks_Continuebtn_click);
				break;
			// The dialog shows the salesman ID and the challenge number; the typed value must
			// match randomGeneratedNumberAnswer, so the answer depends on both.
			case 43:
				//dialog asking for an answer based on user id and random number
				//also checks for visitreason
				editText =new EditText(activityContext);
				editText.setHint(R.string.VisitActionsContinueAnywayDialogHidenInputText);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				dialog.setTitle(R.string.VisitActionsContinueAnywayDialogTitle);//set tittle as set in string values.
				dialog.setMessage(getString(R.string.VisitActionsContinueAnywayDialogMessage,currentSlm.getSlmid(),String.valueOf(randomGeneratedNumber)));
				dialog.setView(editText);
				dialog.setNeutralButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -2 stays in answer when the input cannot be parsed as an integer.
						int answer=-2;
						try{
							answer=Integer.parseInt(editText.getText().toString());
						}catch(Exception e){
							dialog.dismiss();
							Toast.makeText(activityContext, R.string.VisitActionsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
						}
							if(answer==randomGeneratedNumberAnswer){
								//dialog should be closed right away
								dialog.dismiss();
								// A correct answer ends the visit the same way endVisit would,
								// choosing a simple visit when a reason is set, but without
								// repeating the mandatory-task and clock checks.
								if(selectedVisitReason!=null){
									Slm currentSlm = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm();
									Bundle extras = activityContext.getIntent().getExtras();
									endSimpleVisit(currentSlm.getSlmid(),StringUtils.retDefaultValueToNullString(extras.getString("cusid"),""));
								}else{
									Slm currentSlm = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm();
									Bundle extras = activityContext.getIntent().getExtras();
									endVisit(currentSlm.getSlmid(),StringUtils.retDefaultValueToNullString(extras.getString("cusid"),""),extras.getString("requestid"));
								}               
							}else{
								dialog.dismiss();
								Toast.makeText(activityContext, R.string.VisitActionsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
							}
						}
					});
				break;
			// Dialog 56 shows the recorded start time and offers to open the system date settings;
			// cancelling leaves the visit open.
			case 56:
				DateFormatter df = new DateFormatter();
				String startTimeAsString=df.formatDateTimeToDefaultTimeZone(((MerchandiseApp)activityContext.getApplication()).getStartVisitDate());
				//need to inform that date is not correct and prompt to change it
				dialog.setCancelable(true);
				dialog.setTitle(R.string.WarningTitle);			//set tittle as set in string values.
				dialog.setMessage(getString(R.string.EndTimeBeforeStartTimeDialogMessage)+" "+startTimeAsString);
				dialog.setPositiveButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
					}
				});
				dialog.setNegativeButton(activityContext.getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				break;
			default:
				break;
		}
		dialog.create().show();
	}
	protected DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	/**
	 * Used only for the no-actions error, where closing the dialog also closes the activity.
	 */
	protected DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activityContext.finish();
		}

	};
	/**
	 * Shows the given error, then a second dialog about the pending visit, and finishes the
	 * activity when that second dialog is closed; both dialogs block back.
	 */
	protected void Show2MessagesError(String message1)
	{
		AlertDialog Message1Dialog = new AlertDialog.Builder(activityContext).setCancelable(false).setTitle(R.string.MainAlertDialogTitle).setMessage(message1)
				.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog Message2Dialog = new AlertDialog.Builder(activityContext).setCancelable(false).setTitle(R.string.MainAlertDialogTitle)
								.setMessage(R.string.CustomerPendingVisitNotOpenedCanceled).setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.cancel();
										activityContext.finish();
									}
								}).create();
						Message2Dialog.show();
						dialog.cancel();
					}
				}).create();
		Message1Dialog.show();
	}
	
	/*
	 * private class to execute the logic of Sales Activity*/
	private class GetSalesOrderExistingItems extends AsyncTask<Object, Void, JSONArray>
	{
		/**
		 * Kept so that DeleteSalesDocument can close the chooser after a delete.
		 */
		private AlertDialog edittedDialog;
		/**
		 * Parallel to the chooser rows: slot i holds the document ID of row i, and the last slot
		 * stays null for the new-document entry.
		 */
		private String[] invmasteridResults;
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, null, activityContext.getString(R.string.VisitActionsPreviousSalesOrderDocuments));
		}
		@Override
		protected JSONArray doInBackground(Object... params) {
			// params[0] is the task ID and params[1] the visit ID, matching the order used in
			// startCusAction.
			int slmtaskid = Integer.parseInt(params[0].toString());
			String visitid = params[1].toString();
			return DatabaseFunctions.getExistingSalesOrderDocument(activityContext, slmtaskid, visitid, progressDialog);
		}
		@Override
		protected void onPostExecute(JSONArray result)
		{
			super.onPostExecute(result);
			dismissActivitysProgressDialog();
			if(result==null)
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			else
			{
				//Creating the dialog
				try
				{
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false){
						showInformativeMessage(obj.getString("description"));
						
						
					}
					else
					{
						JSONArray jsonArray = obj.getJSONArray("data");
						if (jsonArray==null)
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						else if(jsonArray.length()==0 || ((MerchandiseApp)activityContext.getApplication()).getConfigObj().getSellOut()==1){
							
							//if no existing sales order document is found or
							//if SLM performing a sellout
							Intent sales = prepareSalesIntent();
							try{
								CustomerVisitActionsFragment.this.startActivityForResult(sales,RequestCodes.NEWSALES);
							}catch(ActivityNotFoundException e){
								activityContext.runOnUiThread(new DisplayToastMessage(activityContext,activityContext.getString(R.string.SalesOrderAppNotFoundMessage),Toast.LENGTH_LONG));
							}
						}else{
							parseAndShowSalesIntentDialog(jsonArray);
						}
					}
				}
				catch(Exception e)
				{
					showInformativeMessage(e.getMessage());
				}
			}
		}

		/**
		 * Builds one row per document showing date, document type and total, plus a last row for a
		 * new document. A date that does not match yyyy-MM-dd HH:mm:ss throws, and onPostExecute
		 * shows the exception message instead of the chooser.
		 */
		private void parseAndShowSalesIntentDialog(JSONArray result) throws Exception {
			String[] items = new String[result.length()+1];	
			invmasteridResults = new String[result.length()+1];
			items[items.length-1] = activityContext.getString(R.string.VisitActionsNewSalesOrder);
			DateFormatter df = new DateFormatter();
			for(int i=0;i<result.length();i++){
				JSONObject obj = result.getJSONObject(i);
				String date = obj.getString("dockatahorisidate");
				date = df.formatDateToCustomFormat(df.parseDateFromString(date,"yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy HH:mm:ss");
				String s1 = "\n"+obj.getString("sdtdescription") + " - " + obj.getString("tdosumvalue");
				items[i]=date+s1;
				// optString supplies "0" when a document carries no invmasterid.
				invmasteridResults[i] = obj.optString("invmasterid","0"); 
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle(getString(R.string.VisitActionsSalesOrderSelectDocument));

			
			ListAdapter listAdapter = createListAdapterLogic(items);
			builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					// Position length-1 is the added new-document row and maps to -1; any other
					// position opens that document.
					if(pos==invmasteridResults.length-1)//we have selected new sales order document
						startSalesIntent(-1, dialog, invmasteridResults);
					else// editing existing sales order document
						startSalesIntent(pos, dialog, invmasteridResults);
					
				}
			});

			edittedDialog = builder.create();
			edittedDialog.show();
			
		}
		/**
		 * -1 starts a new document; any other index adds status 1 and that document's invmasterid
		 * so the sales app opens it for editing.
		 */
		private void startSalesIntent(int which,DialogInterface dialog,String[] invmasteridResults) {
			dialog.dismiss();
			Intent sales = prepareSalesIntent();
			if(which!=-1){
				sales.putExtra("status", 1);
				sales.putExtra("invmasterid",invmasteridResults[which]);
			}
			
			try{
				CustomerVisitActionsFragment.this.startActivityForResult(sales,RequestCodes.NEWSALES);
			}catch(ActivityNotFoundException e){
				activityContext.runOnUiThread(new DisplayToastMessage(activityContext,activityContext.getString(R.string.SalesOrderAppNotFoundMessage),Toast.LENGTH_LONG));
			}
		}
		/**
		 * Shows every row with a delete icon except the last new-document row, whose icon is
		 * hidden.
		 */
		private ListAdapter createListAdapterLogic(final String[] items) {
			ListAdapter adapter = new ArrayAdapter<String>(activityContext,R.layout.visit_actions_salesorder_dialog_adapter,items){
				
				
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					if(convertView==null){
						convertView=activityContext.getLayoutInflater().inflate(R.layout.visit_actions_salesorder_dialog_adapter, null);
						holder=new ViewHolder();
						holder.icon=(ImageView)convertView.findViewById(R.id.VisitActionsSalesOrderDialogImage);
						holder.title=(TextView)convertView.findViewById(R.id.VisitActionsSalesOrderDialogText);
						convertView.setTag(holder);
					}else{
						holder=(ViewHolder)convertView.getTag();
					}
				if(position==items.length-1){
					 //at this point we need to make the icon invisible because we have new sales order selection
					holder.icon.setVisibility(View.INVISIBLE);
				}else{
					holder.icon.setVisibility(View.VISIBLE);
					// The listener is set again on each bind with the current position, so a
					// recycled view deletes the document it now shows rather than the one it
					// showed before.
					holder.icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							warnSalesOrderDelete(position);
						}
					});
					
				}
				holder.title.setText(items[position]);
				return convertView;
				}
			
				// Asks for confirmation before deleting; only the OK button runs
				// DeleteSalesDocument for that position.
				private void warnSalesOrderDelete(final int position) 
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
					alert.setTitle(R.string.WarningDialogTitle);
					alert.setMessage(R.string.VisitActionsSalesOrderDeleteMessage);
					
					alert.setPositiveButton(getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							new DeleteSalesDocument().execute(invmasteridResults[position]);

						}
					});
					alert.setNegativeButton(getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					alert.create().show();
				}

			
				class ViewHolder{
					public ImageView icon;
					public TextView title;
					
				}
			};
			return adapter;
		}
		/**
		 * deletes the sales document with the given invmasterid
		 * returns a JSONArray if successfull, will be null if fail; all will be reported in the onPostExecute method */
		private class DeleteSalesDocument extends AsyncTask<String, Void, JSONArray>
		{

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(activityContext, null, activityContext.getString(R.string.VisitActionsSalesOrderDeleteDocument));
			}
			@Override
			protected JSONArray doInBackground(String... params)
			{
				// The CONNECTION_TYPE_SUP connection deletes through its connector; otherwise
				// detail rows and then the master row are removed in one database transaction.
				if(DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
					SupDBConnector connector=new SupDBConnector(activityContext);
					return connector.deleteSalesDoc(params[0]);
					}else{
					CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(activityContext.getApplicationContext());
					DatabaseTransaction trans = new DatabaseTransaction(activityContext,progressDialog,dbProperties);
					DeleteCommand deleteDetail = new DeleteCommand("tblInvDetail","invmasterid="+params[0]);
					DeleteCommand deleteMaster = new DeleteCommand("tblInvMaster","invmasterid="+params[0]);
					trans.beginTransaction(dbProperties);
					trans.addCommandForTransaction(deleteDetail);
					trans.addCommandForTransaction(deleteMaster);
					return trans.executeTransaction();
				}
			}
			@Override
			protected void onPostExecute(JSONArray result) 
			{
				super.onPostExecute(result);
				dismissActivitysProgressDialog();
				// The chooser is closed whatever the outcome, so the user must start the task
				// again to see the updated list.
				edittedDialog.dismiss();
				if(result==null)
				{
					showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
				else
				{
					try
					{	
						JSONObject obj = result.getJSONObject(0);
						if(obj.getBoolean("success")==false)
						{
							showInformativeMessage(obj.getString("description"));
						}
						else
						{
							//if we have deleted the sole sales order document from this task
							if(invmasteridResults.length==2){
								customerActions[currentAction].setActionUndone();
								getListView().invalidateViews();
							}	
					
							// The task ID is removed from the completed-tasks preference after any
							// successful delete, even when other documents remain.
							removeCurrentActionFromPreferences(customerActions[currentAction].getSLMTaskID());
							
						}
				
					}
					catch(Exception e){
						showInformativeMessage(e.getMessage());
					}
				}			
			}
			/**
			 * Removes the first matching occurrence of the task ID from the comma-separated
			 * completed list and writes the result back.
			 */
			private void removeCurrentActionFromPreferences(int slmTaskID)
			{
				SharedPreferencesManager spm=SharedPreferencesManager.getInstance();
				String pendingVisitTasksCompletedFromPreferences=spm.getPendingVisitTasksCompleted();
				if(!pendingVisitTasksCompletedFromPreferences.equalsIgnoreCase(""))
				{
					// A leading ID is cut from the front: removing 12 from "12,34,56" gives
					// ",34,56" and then "34,56". Otherwise ",id," is replaced inside the list with
					// a trailing comma added: removing 34 gives "12,56," and then "12,56".
					if((pendingVisitTasksCompletedFromPreferences+",").startsWith(slmTaskID+","))
					{
						pendingVisitTasksCompletedFromPreferences=pendingVisitTasksCompletedFromPreferences.replaceFirst(String.valueOf(slmTaskID), "");
						if(pendingVisitTasksCompletedFromPreferences.startsWith(","))
							pendingVisitTasksCompletedFromPreferences=pendingVisitTasksCompletedFromPreferences.replaceFirst(",", "");
					}
					else
						pendingVisitTasksCompletedFromPreferences=(pendingVisitTasksCompletedFromPreferences+",").replaceFirst(","+slmTaskID+",", ",").replaceFirst(",$", "");
				}
				//setting the preference to be equal to the updated one
				SharedPreferences prefs = activityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
				android.content.SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putString("pendingvisittaskscompleted", pendingVisitTasksCompletedFromPreferences);
				prefEditor.commit();
			}

		}
	}
	/**GETS the existing surveys of this visit from the database
	 * and lets the user edit one of them or start a new one*/
	private class GetExistingSurvey extends AsyncTask<Object, Void, JSONArray>
	{
		private CustomerActionListItems selectedItem;
		private AlertDialog edittedDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, null, activityContext.getString(R.string.SurveyRetrieving));
		}
		@Override
		protected JSONArray doInBackground(Object... params) {
			// selectedItem is assigned here on the background thread and read later by the dialog
			// callbacks and startSurveyActivity.
			selectedItem = (CustomerActionListItems)params[0];
			String visitId = params[1].toString();
			return DatabaseFunctions.getExistingSurvey(activityContext, visitId, selectedItem.getSurveyID(), progressDialog);
		}
		@Override
		protected void onPostExecute(JSONArray result) 
		{
			if(result==null)
			{
				progressDialog.dismiss();
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}
			else
			{
				try
				{
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false){
						progressDialog.dismiss();
						showInformativeMessage(obj.getString("description"));
						
					}
					else
					{
						JSONArray jsonArray = obj.getJSONArray("data");
						if (jsonArray==null){
							progressDialog.dismiss();
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						}else if(jsonArray.length()==0){
							// With field service enabled and a SurveyTemplateSQL column in
							// tblSurveys, templates are looked up before a new survey starts;
							// otherwise the survey starts empty.
							if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getFieldService() == 1 && 
									SqlUtilities.FieldExists("tblSurveys", "SurveyTemplateSQL", "0","0","0","0", activityContext, progressDialog))
							{
								progressDialog.dismiss();
								new GetSurveyTemplateSQL().execute(selectedItem);
							}else{
								//start a new survey because we have no previous survey documents
								progressDialog.dismiss();
								startSurveyActivity();
							}
						}else{
							progressDialog.dismiss();
							parseAndShowSurveysIntentDialog(jsonArray);
							
						}
					}
				}catch(Exception e)
				{
					progressDialog.dismiss();
					showInformativeMessage(e.getMessage());
				}
			}
		}
		/**
		 * Builds one row per saved survey from its creation date, and keeps each survey's data ID
		 * and start time in parallel arrays indexed by row.
		 */
		private void parseAndShowSurveysIntentDialog(JSONArray result) throws Exception {
			String[] items = new String[result.length()];	
			final String[] surveyIds = new String[result.length()];
			final String[] startDate = new String[result.length()];
			DateFormatter df = new DateFormatter();
			for(int i=0;i<result.length();i++){
				JSONObject obj = result.getJSONObject(i);
				String date = obj.getString("createDate");
				startDate[i] = obj.getString("start_time");
                String s = getResources().getString(R.string.SurveyCreatedOn) + df.formatDateToCustomFormat(df.parseDateFromString(date,"yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy HH:mm:ss");
				items[i]=s;
				surveyIds[i]= result.getJSONObject(i).getString("surveydata_Id");
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle(getResources().getString(R.string.SurveyChoose));

			
			ListAdapter listAdapter = createListAdapterLogic(items);
			builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					// editing existing survey
					startSurveyActivity(surveyIds[pos],startDate[pos],false);
				}
			});
			
			// The New button follows the same rule as an empty result: template lookup under field
			// service when the column exists, else an empty new survey.
			builder.setPositiveButton(getResources().getString(R.string.SurveyNewBtn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getFieldService() == 1 && 
							SqlUtilities.FieldExists("tblSurveys", "SurveyTemplateSQL", "0","0","0","0", activityContext, progressDialog))
					{
						new GetSurveyTemplateSQL().execute(selectedItem);
					}else{
						//start a new survey
						startSurveyActivity();
					}
					
				}
			});
			

			edittedDialog = builder.create();
			edittedDialog.show();
			
		}

		private ListAdapter createListAdapterLogic(final String[] items) {
			ListAdapter adapter = new ArrayAdapter<String>(activityContext,R.layout.visit_actions_survey_dialog_adapter,items){
				
				
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					if(convertView==null){
						convertView=activityContext.getLayoutInflater().inflate(R.layout.visit_actions_survey_dialog_adapter, null);
						holder=new ViewHolder();
						holder.title=(TextView)convertView.findViewById(R.id.VisitActionsSurveyDialogText);
						convertView.setTag(holder);
					}else{
						holder=(ViewHolder)convertView.getTag();
					}
				holder.title.setText(items[position]);
				return convertView;
				}
			
				class ViewHolder{
					public TextView title;
					
				}
			};
			return adapter;
		}

		/**
		 * A new survey carries no data ID or start time.
		 */
		private void startSurveyActivity(){
			startSurveyActivity(null,null,true);
		}
		/**
		 * newSurvey tells the survey screen whether to create data; SurveyID and startDate are
		 * null for a fresh survey, and the result returns under NEWSURVEY.
		 */
		private void startSurveyActivity(String SurveyID,String startDate,boolean newSurvey) {
			Intent startSurvey = new Intent(activityContext,SurveyActivity.class);
			startSurvey.putExtras(activityContext.getIntent().getExtras());
			startSurvey.putExtra(VISITACTIONS_SURVEYID,selectedItem.getSurveyID());
			startSurvey.putExtra("newSurvey", newSurvey);//is new survey
			startSurvey.putExtra("surveyDataId", SurveyID);
			startSurvey.putExtra("slmtaskid",selectedItem.getSLMTaskID());
			startSurvey.putExtra("taskDescription", selectedItem.getTaskDescription());
			startSurvey.putExtra("startTime",startDate);
			CustomerVisitActionsFragment.this.startActivityForResult(startSurvey,RequestCodes.NEWSURVEY);
			
		}
		
		/**
		 * Fetches survey templates for the salesman, customer and related ID; a tapped template
		 * starts a new survey prefilled from it.
		 */
		private class GetSurveyTemplateSQL extends AsyncTask<Object, Void, JSONArray>
		{

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(activityContext, null, activityContext.getString(R.string.SurveyRetrieving));
				
			}
			@Override
			protected JSONArray doInBackground(Object... params)
			{
				// This writes the selectedItem field of the enclosing GetExistingSurvey, which
				// startSurveyActivity reads.
				selectedItem = (CustomerActionListItems)params[0];

				return DatabaseFunctions.getSurveysTemplates(activityContext, selectedItem.getSurveyID(), ((MerchandiseApp)CustomerVisitActionsFragment.this.getActivity().getApplication()).getCurrentSlm().getSlmid(), ((MerchandiseApp)CustomerVisitActionsFragment.this.getActivity().getApplication()).getCurrentCus().getCusid(),((MerchandiseApp)CustomerVisitActionsFragment.this.getActivity().getApplication()).getCurrentCus().getRelatedID(),progressDialog);
			
			}
			
			@Override
			protected void onPostExecute(JSONArray result) 
			{
				progressDialog.dismiss();
				// A null result falls back to an empty new survey instead of showing an error.
				if(result==null)
				{
					startSurveyActivity();
					
				}
				else
				{
					try
					{	
						JSONObject obj = result.getJSONObject(0);
						if(obj.getBoolean("success")==false)
						{
							progressDialog.dismiss();
							showInformativeMessage(obj.getString("description"));
						}
						else
						{
							JSONArray jsonArray = obj.getJSONArray("data");
							if (jsonArray==null){
								progressDialog.dismiss();
								showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							}else if(jsonArray.length()==0){
								//start a new survey because we have no previous survey documents
								startSurveyActivity();
							}else{
							
								parseAndShowTemplatesSurveysIntentDialog(jsonArray);
								
							}
					
						}
					}
					catch(Exception e){
						showInformativeMessage(e.getMessage());
					}
				}			
			}
			/**
			 * Template rows show start_time as received, without reformatting, and a tap passes
			 * newSurvey true together with the template's data ID.
			 */
			private void parseAndShowTemplatesSurveysIntentDialog(JSONArray result) throws Exception {
				String[] items = new String[result.length()];	
				final String[] surveyIds = new String[result.length()];
				final String[] startDate = new String[result.length()];
				DateFormatter df = new DateFormatter();
				for(int i=0;i<result.length();i++){
					startDate[i]=result.getJSONObject(i).getString("start_time");
					String s = getResources().getString(R.string.SurveyCreatedOn)+startDate[i];
					items[i]="" + s;
					surveyIds[i]= result.getJSONObject(i).getString("surveydata_Id");
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				builder.setTitle(getResources().getString(R.string.SurveyCreatedOnPreviousVisits));

				
				ListAdapter listAdapter = createListAdapterLogic(items);
				builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						startSurveyActivity(surveyIds[pos],startDate[pos],true);
					}
				});
				
				builder.setPositiveButton(getResources().getString(R.string.SurveyNewBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						startSurveyActivity();
						
					}
				});
				

				edittedDialog = builder.create();
				edittedDialog.show();
				
			}
		}
		
	}

	/**
	 * checks that the xvan invoices of the visit allow to cancel or end the visit
	 * */
	private class CheckForEXVANPrintedInvoices extends AsyncTask<Object, Void, JSONArray>
	{
		private AlertDialog edittedDialog;
		String visitId;
		boolean forCancelVisit;

		public CheckForEXVANPrintedInvoices(boolean forCancelVisit)
		{
			this.forCancelVisit = forCancelVisit;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, null, activityContext.getString(R.string.EndVisitCheckingForPrintedXVanInvoices));
		}
		@Override
		protected JSONArray doInBackground(Object... params) {
			visitId = params[0].toString();
			JSONArray array;
			if(DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
				SupDBConnector connector=new SupDBConnector(activityContext);
				array = connector.checkForXVanPrintedInvoices(visitId, forCancelVisit);
			}else{
				// Only the CONNECTION_TYPE_SUP connection queries the server; other connection
				// types get null, which shows the retrieval error.
				array = null;
			}
			return array;
		}
		@Override
		protected void onPostExecute(JSONArray result)
		{
			dismissActivitysProgressDialog();
			if(result==null)
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			else
			{
				try
				{
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false){
						showInformativeMessage(obj.getString("description"));
					}
					else
					{
						JSONArray jsonArray = obj.getJSONArray("data");
						if(jsonArray!=null && jsonArray.length()!=0){
							// optBoolean gives false when result is missing, which blocks both
							// cancelling and ending.
							boolean allowToProcede = jsonArray.getJSONObject(0).optBoolean("result");
							if(forCancelVisit){
								if(allowToProcede)
									((CustomerVisitActionsFragmentActivity)activityContext).CancelVisit(visitId);
								else
									showWarning(activityContext.getString(R.string.ExvanInvoicesFoundCancelNotAllowed));
							}else if(allowToProcede){
								endVisit();
							}else{
								showWarning(activityContext.getString(R.string.ExvanInvoicesNotPrintedFoundEndVisitNotAllowed));
							}
						}else{
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						}
					}
				}
				catch(Exception e)
				{
					progressDialog.dismiss();
					showInformativeMessage(e.getMessage());
				}
			}
		}
	}
	
/**
 * sends the end of visit information to the slm monitor service
 * */
private class SendEndVisitInfoAsyncTask extends AsyncTask<Void,Void,IResult>{

	/**
	 * These initialisers run when the task is constructed on the calling thread, capturing
	 * salesman, device and visit IDs before the visit data is cleared; localDateTime is filled
	 * later in doInBackground.
	 */
	private String slmid = String.valueOf(currentSlm.getSlmid());
	private String action = "SAVED VISIT";
	private String deviceId = Utils.getDeviceId(activityContext);
	private String localDateTime;
	private String visitId = String.valueOf(((MerchandiseApp)activityContext.getApplication()).getVisitID());



	
	@Override
	protected IResult doInBackground(Void... params) {
		DateFormatter df = new DateFormatter();
		localDateTime = df.formatCurrentDateTimeToDefaultTimeZone();
		HttpResponseResult wsCall =DatabaseFunctions.SlmMonitor(
				slmid, 
				deviceId, 
				localDateTime, 
				action, 
				visitId, 
				"1", 
				activityContext);
		IResult result;
		// Any status other than 200 is marked as an error and returned without parsing the body.
		if(wsCall.getErrorOccured() || wsCall.getHttpStatusCode()!=200)
		{
			wsCall.setErrorOccured(true);
			result = wsCall;
		}
		else
		{
			HttpResponseProcessor httpRP = new HttpResponseProcessor(new CoreDatabaseProperties(activityContext.getApplicationContext()));
			result = httpRP.processHttpResponseResultReturnResultWithoutDialog(wsCall);
		}
		return result;
	}
	@Override
	protected void onPostExecute(IResult result)
	{
		// On any failure the report is kept in preferences, and the visit still finishes through
		// ClearPreferencesAndData, so a failed report does not hold up the user.
		if(result.getErrorOccured())
		{
			saveInfoToPreferences(slmid,deviceId,localDateTime,action,visitId);
			ClearPreferencesAndData();
		}
		else
		{
			IResult result1 = parseResponceForSendEndVisitInfo(result);
			if(result1.getErrorOccured())
			{
				saveInfoToPreferences(slmid,deviceId,localDateTime,action,visitId);
				ClearPreferencesAndData();
			}
			else
			{
				// On success the server's Description arrives in the error message field; a
				// non-empty text is shown in a dialog before the visit finishes.
				String message = ((HttpResponseResult)result1).getErrorMessage();
				if(message.equals(""))
					ClearPreferencesAndData();
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					builder.setMessage(message);
	    	    	builder.setCancelable(false)
	    	    	       .setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
	    	    	           public void onClick(DialogInterface dialog, int id) {
	    	    	                dialog.dismiss();
	    	    	                ClearPreferencesAndData();
	    	    	           }
	    	    	       });
	    	    	AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
		
	}
}



/**
 * Appends one report to a serialized list under "endvisitinfo"; when the list already holds 100
 * entries the new one is dropped. Any failure is only printed.
 */
private void saveInfoToPreferences(String slmid,String deviceId,String localDateTime,String action, String visitId){
	
	try{

		SharedPreferences prefs = activityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		ArrayList<EndVisitInfo> visitInfoArray = new ArrayList<EndVisitInfo>();
		// When nothing is stored yet, the default is a serialized empty list, so the deserialized
		// value starts empty.
		visitInfoArray = (ArrayList<EndVisitInfo>)ObjectSerializeDeserialize.ObjectDeserialization(prefs.getString("endvisitinfo", ObjectSerializeDeserialize.ObjectSerialization(new ArrayList<EndVisitInfo>())));
		if(visitInfoArray.size()==100)
			return;
		visitInfoArray.add(new EndVisitInfo(slmid, deviceId, localDateTime, action, visitId));
		String serialisedVisitInfo = ObjectSerializeDeserialize.ObjectSerialization(visitInfoArray);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString("endvisitinfo", serialisedVisitInfo);
		prefEditor.commit();
    }catch(Exception e)
    {
            e.printStackTrace();
    }

}
/**
 * Turns the monitor reply into an HttpResponseResult: a null or empty array, a missing Success or
 * Description, false Success, or a JSON error all set the error flag, while true Success returns
 * Description as the message without the flag.
 */
private IResult parseResponceForSendEndVisitInfo(IResult convRes)
{
	HttpResponseResult wsCall = new HttpResponseResult();
	JSONArray endVisitInfoJsonArray=(JSONArray)convRes.getResult();
	
	if(endVisitInfoJsonArray==null)
	{
		wsCall.setErrorOccured(true);
		wsCall.setErrorMessage(activityContext.getString(R.string.InteractingWithAzureDatabaseError));
		return wsCall;
	}
	
	if(endVisitInfoJsonArray.length()==0)
	{
		wsCall.setErrorOccured(true);
		wsCall.setErrorMessage(activityContext.getString(R.string.MainAlertDialogInvalidUsernameOrPassword));
		return wsCall;
	}
	else
	{
		JSONObject endVisitInfo = new JSONObject();
		try
		{
			endVisitInfo = endVisitInfoJsonArray.getJSONObject(0);
			if(endVisitInfo.isNull("Success"))
			{
				wsCall.setErrorOccured(true);
				wsCall.setErrorMessage("SUCCESS NULL");
				return wsCall;
			}
			if(endVisitInfo.isNull("Description"))
			{
				wsCall.setErrorOccured(true);
				wsCall.setErrorMessage("DESCRIPTION NULL");
				return wsCall;
			}
			if(!endVisitInfo.getBoolean("Success"))//if success is false the description is returned as error
			{
				wsCall.setErrorOccured(true);
				String description = endVisitInfo.getString("Description");
				wsCall.setErrorMessage(description);
				return wsCall;
			}
			
			//if success then the result is succesfull, and should insert description to the error message
			String description = endVisitInfo.getString("Description");
			wsCall.setErrorMessage(description);
			return wsCall;
		} catch (JSONException e)
		{
			e.printStackTrace();
			wsCall.setErrorOccured(true);
			wsCall.setErrorMessage(e.getMessage());
		}
	}
	return wsCall;
}
/**
 * Final step after a visit ends; it runs the end-visit-success script with this fragment, and a
 * failure while closing the progress dialog is only printed.
 */
private void ClearPreferencesAndData()
{

	try{
		dismissActivitysProgressDialog();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
						
	CustomerActionsScripting endVisitSuccessScripting=new CustomerActionsScripting(activityContext,selectedcusid);
	endVisitSuccessScripting.executeScript(CustomerActionsScripting.ScriptingEnum.END_VISIT_SUCCESSFULL,this);
	
	
}

	/** class responsible for ending a simple visit
	 * it uses the following parameters:
	 * <slmid,cusid>
	 */
	private class EndSimpleVisitAsyncTask extends AsyncTask<String,Void,JSONArray>
	{
		@Override
		protected void onPreExecute() {
			// The false, false arguments make the dialog determinate and not cancelable, so back
			// cannot dismiss it while the visit is being sent.
			progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), activityContext.getString(R.string.SendingData),false,false);
		}
		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray array;
			// Without a selected reason no update is sent, and the null result shows the fatal
			// error message.
			if(selectedVisitReason==null){
				array = null;
			}else if(DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
				String visit_id=((MerchandiseApp) activityContext.getApplication()).getVisitID();
				SupDBConnector connector=new SupDBConnector(activityContext);
				array = connector.endSimpleVisit(selectedVisitReason, visit_id);
			}else{
				array = endSimpleVisit(params[0], params[1], selectedVisitReason.getVisitReasonDescription(), selectedVisitReason.isSuccessful());
			}
			return array;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			((MerchandiseApp)activityContext.getApplication()).setStartVisitDate(null);
			// The start date is cleared in both the application and the saved holder before the
			// result is known, so a failed end also loses it and the next clock check in endVisit
			// is skipped.
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			appHolder.setStart_visit_date(null);
			AppHolderUtilities.saveAppHolder(activityContext, appHolder);
			
			if(result==null){
				dismissActivitysProgressDialog();
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}else{
				try
				{
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false)
					{
						dismissActivitysProgressDialog();
						showFatalMessage(obj.getString("description"));
					}
					else if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getSlmMonitor() == 1)
					{
						// With the monitor setting at 1, the visit finishes only after the report
						// task completes; otherwise it finishes at once.
						new SendEndVisitInfoAsyncTask().execute();
					}
					else
					{
						ClearPreferencesAndData();
					}
				}
				catch(JSONException e){
					showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			}
		}
	}

	/** class! responsible for task endvisit completion
	 * it uses the following parameters:
	 * <slmid,cusid,requestid>
	 */
	private class EndVisitTask extends AsyncTask<String[],Void,JSONArray>
	{
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), activityContext.getString(R.string.SendingData),false,false);
		}
		@Override
		protected JSONArray doInBackground(String[]... params) {
			// Starts as an empty array that each branch replaces; the JSON error branch sets it to
			// null, which shows the retrieval error.
			JSONArray insertionResult=new JSONArray();
			//in sup connection the visit is ended by the server
			if(DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
				String visit_id=((MerchandiseApp) activityContext.getApplication()).getVisitID();
				SupDBConnector connector=new SupDBConnector(activityContext);
				insertionResult = connector.endSimpleVisit(null, visit_id);
			}else if(params.length<=0){
				try {
					JSONObject obj=new JSONObject();
					obj.put("success", false);
					obj.put("description", "Invalid parameters");
					insertionResult.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
					insertionResult = null;
				}				
			}
			else{
				// params[0] holds salesman, customer and request ID in that order, as built by
				// endVisit.
				CustomerVisitActions curCusAction=new CustomerVisitActions(params[0][0],params[0][1],params[0][2],((MerchandiseApp) activityContext.getApplication()).getVisitID(),slmtasklistid);
				// use the pending soid if no soid is set
				String soid= ((CustomerVisitActionsFragmentActivity)activityContext).getSoid();
				if(((MerchandiseApp)activityContext.getApplication()).getPendingSOID()!=null && soid==null && ((CustomerVisitActionsFragmentActivity)activityContext).getTypeFieldService()==0 )
					soid= ((MerchandiseApp)activityContext.getApplication()).getPendingSOID();
				// The pending SOID fallback applies only when the activity's field service type is
				// 0 and its own SOID is null.
				curCusAction.setSOID(soid);

				insertionResult=curCusAction.endVisit(activityContext, activityContext.getString(R.string.UnknownErrorCommandToServer),progressDialog);
			}
			return insertionResult;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			((MerchandiseApp)activityContext.getApplication()).setStartVisitDate(null);
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			appHolder.setStart_visit_date(null);
			AppHolderUtilities.saveAppHolder(activityContext, appHolder);
			
			if(result==null){
				dismissActivitysProgressDialog();
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}else{

				try
				{	
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false)
					{
						dismissActivitysProgressDialog();
						showInformativeMessage(obj.getString("description"));
						
					}
					else
					{
						if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getSlmMonitor() == 1){
							
							SendEndVisitInfoAsyncTask task = new SendEndVisitInfoAsyncTask();
							task.execute();
						}else{
							ClearPreferencesAndData();
						}
						//when visit is saved with success then we update the pendingRequestID = "";
						((MerchandiseApp)activityContext.getApplication()).setPendingRequestID("");
						// The pending request ID is cleared in the application and the saved
						// holder only after a successful end, unlike the start date above.
						appHolder.setPendingRequestID("");
						AppHolderUtilities.saveAppHolder(activityContext, appHolder);
					}
			
				}
				catch(Exception e){
					e.printStackTrace();
					dismissActivitysProgressDialog();
					showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			}
		}
		
	}
	
	/**                  THE PROCESS TO GET AN LOCATION IS FROM GPS --> WIFI NETWORK --> CELL ID ---->   **/
	/**
	 * 	Class that is responsible to take
		Location param and asynchronously as DoinBackground insert it to the database 
		onPostExecute --> when insertion is complete
	 * */
	private class InsertingGPSLocationAsyncTask extends AsyncTask<Location, Void, JSONArray>
	{

		@Override
		protected void onPreExecute()
		{
			// Changes the message of the progress dialog opened by the finder task instead of
			// opening a new one; that dialog stays open until onPostExecute here.
			activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext, progressDialog, activityContext.getString(R.string.CustomerDetailsInsertingGpsPosition)));
		}

		@Override
		protected JSONArray doInBackground(Location... params)
		{
			return insertGPSPosition(params[0]);
		}

		@Override
		protected void onPostExecute(JSONArray result)
		{
			dismissActivitysProgressDialog();
			// Cleared whatever the outcome, so the next start of the location task searches again
			// instead of reusing this position.
			locationToSave = null;
			if(result==null){
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}else{
				try
				{
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false)
					{
						showInformativeMessage(obj.getString("description"));
					}
					else
					{
						//inserted successfully, so we update the current image and the preferences for this visit
						updateSelectedImageAsCurrent();
						// The row is shown done before its ID is stored, and both use
						// currentAction, which startCusAction set to the location row.
						SetTaskCompletedToPreferences();
						activityContext.runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.CustomerDetailsToastMessageLocationInserted), Toast.LENGTH_SHORT));
					}
				}
				catch(JSONException e)
				{
					showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			}
		}
	}

	/** class that searches the gps location in the background as soon as the actions are loaded,
	 * so that it is ready when the user starts the location task*/
	private class FindingGPSLocationImmediatelyAsyncTask extends AsyncTask<Void, Void, Location>
	{
		/**
		 * The row whose image reflects the search: 1 while searching, 2 once a position is held, 0
		 * otherwise.
		 */
		CustomerActionListItems customerAction = null;
		/**
		 * Set in onPreExecute and cleared in onPostExecute, so onDestroy only calls cancel() while
		 * the search is actually in progress.
		 */
		private boolean is_running = false;

		public FindingGPSLocationImmediatelyAsyncTask(CustomerActionListItems _customerAction)
		{
			// Creates the shared manager if no earlier path has created it.
			if(locationManager==null)
				locationManager = new SMLocationManager(activityContext);
			customerAction = _customerAction;
			is_running = false;
		}

		public boolean isRunning()
		{
			return is_running;
		}

		@Override
		protected void onPreExecute()
		{
			is_running = true;
			locationManager.setVibrateAndStopUpdates(true);
			locationManager.useGPS();
			locationManager.startUpdates();
		}

		/**
		 * Stops the updates and resets the row image in addition to AsyncTask cancellation; the
		 * list is refreshed only while the activity is not finishing.
		 */
		public void cancel()
		{
			cancel(true);
			locationManager.stopUpdates();
			customerAction.setImageToShow(0);
			if(activityContext!=null && !activityContext.isFinishing())
				((CustomCusActionsAdapter)getListView().getAdapter()).notifyDataSetChanged();
		}

		@Override
		protected Location doInBackground(Void... params)
		{
			// Polls once a second for up to 30 seconds and stops early once a position arrives;
			// with GPS disabled it returns null at once.
			int secondsToSleep = 30;
			if(locationManager.isProviderEnabled(SMLocationManager.GPS_MODE))
			{
				while(secondsToSleep > 0)
				{
					try
					{
						Thread.sleep(1000);
						secondsToSleep--;
						if(locationManager.getCurrentLocation()!=null)
							break;
					} catch (InterruptedException e)
					{
						Thread.currentThread().notify();
						e.printStackTrace();
						break;
					}
				}
				locationManager.stopUpdates();
				return locationManager.getCurrentLocation();
			}
			customerAction.setImageToShow(0);
			locationManager.stopUpdates();
			return null;
		}

		@Override
		protected void onPostExecute(Location location)
		{
			// The found position is kept for startGPSLocationFinder; null resets the row image to
			// 0.
			locationToSave = location;
			if(locationToSave!=null)
				customerAction.setImageToShow(2);
			else
				customerAction.setImageToShow(0);
			((CustomCusActionsAdapter)getListView().getAdapter()).notifyDataSetChanged();
			is_running = false;
		}
	}

	/** class used as an async task to run some time on the background to find the gps location
	 * with gps sensor*/
	
	private class FindingGPSLocationThroughGPSAsyncTask extends AsyncTask<Integer, Void, Location>
	{
		/**
		 * This field hides the fragment's locationManager, so reassigning it in onPostExecute does
		 * not change the fragment's field.
		 */
		private SMLocationManager locationManager = null;
		public FindingGPSLocationThroughGPSAsyncTask(SMLocationManager _locationManger)
		{
			locationManager = _locationManger;
			
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog can be cancelled, which cancels this task and stops the manager's updates
			// if it is still searching.
			progressDialog = ProgressDialog.show(activityContext, null, activityContext.getString(R.string.CustomerDetailsProgressDialogGettingLocation), true, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dismissActivitysProgressDialog();
					cancelAsyncTask();
				}
			});
		}
		protected void cancelAsyncTask()
		{
			cancel(true);
			if(locationManager!=null && locationManager.isSearching())
			{
				locationManager.stopUpdates();
			}
		}

		@Override
		protected Location doInBackground(Integer... params)
		{
			// The argument is the number of one-second polls, and -1 means wait until a position
			// arrives. For 20, the loop polls at most 20 times before giving up.
			int seconds = params[0];
			while(locationManager.getCurrentLocation()== null && (seconds > 0 || seconds==-1))
			{
				if(seconds != -1)
					seconds--;
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					Thread.currentThread().notify();
					e.printStackTrace();
				}
			}
			locationManager.stopUpdates();
			return locationManager.getCurrentLocation();
		}

		@Override
		protected void onPostExecute(Location current)
		{

			// Without a GPS fix the search moves to the network provider; with a fix the position
			// is inserted while the dialog stays open.
			if(current==null){
				//no GPS fix, so continue with the network location
				if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getLocationTaskMethod()!=-1)
				{
					// Unless the search method is -1, the application-wide manager, or a new one,
					// replaces this task's manager and the network provider must be enabled;
					// otherwise the dialog asks the user to enable it and the search goes straight
					// to the network on return.
					locationManager = ((MerchandiseApp)activityContext.getApplication()).getLocationManager();
					if(locationManager == null)
					{
						locationManager = new SMLocationManager(activityContext);
						if(!locationManager.isProviderEnabled(SMLocationManager.NETWORK_MODE)){
							dismissActivitysProgressDialog();
							showNetworkProviderNotEnabledDialog(true);
							return;
						}
					}else{
						if(!locationManager.isProviderEnabled(SMLocationManager.NETWORK_MODE)){
							dismissActivitysProgressDialog();
							showNetworkProviderNotEnabledDialog(true);
							return;
						}
					}
				
				}
				// The network provider is started only if the chosen manager is not already
				// searching, then the network wait task takes over.
				if(!locationManager.isSearching())
				{
					locationManager.useNetwork();//changes the location provider to network
					locationManager.startUpdates();
				}
				dismissActivitysProgressDialog();
				new FindingGPSLocationThroughCellIDAsyncTask().execute(locationManager);
			}
			else{
				
				new InsertingGPSLocationAsyncTask().execute(current);
			}
		}

	}
	/** class used as an async task to run some time on the background to find the gps location
	 * with wifi location sensor*/
	
	private class FindingGPSLocationThroughCellIDAsyncTask extends AsyncTask<SMLocationManager, Void, Location>
	{

		
		@Override
		protected void onPreExecute()
		{

			// The progress dialog can be cancelled, which cancels this task; the manager's updates
			// are not stopped here.
			progressDialog = ProgressDialog.show(activityContext, null, activityContext.getString(R.string.CustomerDetailsProgressDialogGettingLocationWifiOrCellID), true, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog)
				{	
					dismissActivitysProgressDialog();
					cancelAsyncTask();
				}
			});
		}
		protected void cancelAsyncTask()
		{
			cancel(true);
		}

		@Override
		protected Location doInBackground(SMLocationManager... params)
		{
			SMLocationManager location = params[0];
			// The position held at the start is remembered, so the loop waits for a new position,
			// not one left over from an earlier search.
			Location previous_location = location.getCurrentLocation();
			//wait until a location different from the previous one is found
			while(location.getCurrentLocation()== null || (previous_location != null && location.getCurrentLocation().equals(previous_location)))
			{
				try
				{
					
					// Polls every three seconds with no time limit; only a position, cancellation
					// with interrupt, or an exception ends the wait.
					Thread.sleep(3000);
				} catch (InterruptedException e)
				{
					Thread.currentThread().notify();
					e.printStackTrace();
					break;
				}
				catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
			
			
			return location.getCurrentLocation();
		}

		@Override
		protected void onPostExecute(Location current)
		{

			// Without a position the dialog is closed and the row stays unchanged.
			if(current==null){
				dismissActivitysProgressDialog();
			}
			else{
				//at this point we have found location
				new InsertingGPSLocationAsyncTask().execute(current);
			}
		}

	}

	/** class that retrieves the actions of the customer and fills the list*/
	private class GetCustomerActionsAsyncTask extends AsyncTask<String, Void, JSONArray>
	{
		@Override
		protected void onPreExecute()
		{
			// Under field service the progress message uses the service-call wording.
			String message = getString(R.string.CustomerListProgressDialogMessageRetrieving);
			if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getFieldService() == 1)
				message = getString(R.string.ServiceCallListProgressDialogMessageRetrieving);
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.CustomerListProgressDialogTitle), message);
		}

		@Override
		protected JSONArray doInBackground(String... params)
		{
			// The simple-visit list and the normal list take the same salesman and customer IDs
			// and differ only in the task list ID.
			return isSimpleVisit ? getCustomerActionsForSimpleVisit(params[0], params[1]) : getCustomersActions(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray result)
		{
			dismissActivitysProgressDialog();
			if(result==null)
			{
				// With a pending customer set, each load failure shows the two-step error and
				// clears the pending data; otherwise it shows the fatal message.
				if(StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID()))
				{
					Show2MessagesError(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					ClearPendingPreferencesAndData(activityContext);
				}
				else
					showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}
			else
			{
				try
				{
					JSONObject obj = result.getJSONObject(0);
					if(obj.getBoolean("success")==false)
					{
						if(StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID()))
						{
							Show2MessagesError(obj.getString("description"));
							ClearPendingPreferencesAndData(activityContext);
						}
						else
							showFatalMessage(obj.getString("description"));
					}
					else
					{
						JSONArray jArray = obj.getJSONArray("data");
						if(jArray==null)
						{
							if(StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID()))
							{
								Show2MessagesError(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
								ClearPendingPreferencesAndData(activityContext);
							}
							else
								showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						}
						else
						{
							// createCustomerListFromJSONArray leaves customerActions null on a
							// parse error, and on an empty data array when nothing was loaded
							// before; both cases end in dialog 20.
							createCustomerListFromJSONArray(jArray);
							if(customerActions==null)
							{
								showVisitActionsDialogs(20);
							}
							else
							{
								// A fresh adapter is built on each successful load, and it shares
								// the customerActions array, so marking a row done through the
								// adapter also changes it for hasNotFinishedMandatoryTasks.
								ListView lv = getListView();
								CustomCusActionsAdapter customerActionArrayAdapter = new CustomCusActionsAdapter(activityContext, R.layout.cus_visit_actions_item, customerActions);
								lv.setAdapter(customerActionArrayAdapter);
								lv.setItemsCanFocus(false);
								SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
								// A pending visit restores its completed rows and reason, and
								// starts the early location search only if the location row is not
								// already done; a new visit starts it whenever there is a location
								// row.
								if(StringUtils.isNotBlank(spm.getPendingVisitID()))
								{
									//restore the state of a pending visit
									CheckTasksCompleted(spm);
									GetPendingReason(spm);
								}
								else if(locationTask!=null)
									prepareCheckForLocation();
								((MerchandiseApp)activityContext.getApplication()).setPendingCusID(selectedcusid);
								SharedPreferences prefs = activityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
								android.content.SharedPreferences.Editor prefEditor = prefs.edit();
								prefEditor.putString("pendingvisitid", ((MerchandiseApp)activityContext.getApplication()).getVisitID());
								prefEditor.commit();
								//with only one task in a simple visit, it is started right away
								if(numberOfTasks()==1 && isSimpleVisit)
								{
									// currentAction is still -1 on a first load, so this opens the
									// row at index 0.
									lv.setSelection(currentAction+1);
									getCusActions(currentAction+1);
								}
								// A visit flagged for deletion is cancelled right after its rows
								// are shown.
								if(((MerchandiseApp)activityContext.getApplication()).getPendingVisitToBeDeleted())
									((CustomerVisitActionsFragmentActivity)activityContext).CancelVisitTaskProcedure(((MerchandiseApp)activityContext.getApplication()).getVisitID());
							}
						}
					}
				}
				catch(JSONException e)
				{
					if(StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID()))
					{
						Show2MessagesError(e.getMessage());
						ClearPendingPreferencesAndData(activityContext);
					}
					else
						showFatalMessage(e.getMessage());
				}
			}
		}

		/**
		 * Marks each stored task ID done in the list. The early location search starts only when a
		 * location row exists and its ID is not among the stored ones.
		 */
		private void CheckTasksCompleted(SharedPreferencesManager spm)
		{
			if(StringUtils.isNotBlank(spm.getPendingVisitID()) && !spm.getPendingVisitTasksCompleted().equals(""))
			{
				String[] temptaskidarray = spm.getPendingVisitTasksCompleted().split(",");
				boolean prepare_check_for_location = true;
				int length = temptaskidarray.length;
				for(int i=0;i<length;i++)
				{
					if(locationTask!=null)
					{
						//the location task is already done
						if(String.valueOf(locationTask.getSLMTaskID()).equalsIgnoreCase(temptaskidarray[i]))
							prepare_check_for_location = false;
					}
					else if(locationTask==null)
						prepare_check_for_location = false;
					updateImageAsCurrent(temptaskidarray[i]);
				}
				if(prepare_check_for_location)
					prepareCheckForLocation();
			}
		}

		/**
		 * A restored reason gets the ID "-2" and keeps the stored description and success flag, so
		 * endVisit ends the visit as a simple visit.
		 */
		private void GetPendingReason(SharedPreferencesManager spm)
		{
			if(StringUtils.isNotBlank(spm.getPendingVisitID()) && !spm.getPendingVisitVisitReason().equals(""))
				selectedVisitReason = new VisitReasonItem("-2", spm.getPendingVisitVisitReason(), spm.getPendingVisitVisitIsSuccessful());
		}
	}

	/** class that closes all the pending visits of the salesman*/
	private class CloseAllPendingVisitsAsyncTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Both fields are written on the background thread and read in onPostExecute.
		 */
		boolean PendingDaysClosed;
		String PendingDaysCloseMessage = "";

		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), activityContext.getString(R.string.MainMenuDialogEndPendingVisits));
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Offline and online modes use different close calls; any other mode does nothing,
			// which leaves PendingDaysClosed false and shows the error message with an empty
			// detail.
			if(InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext)==SharedPreferencesManager.MODE_OFFLINE)
			{
				DbResult dbRes = DatabaseFunctions.ClosePendingVisitOffline(((MerchandiseApp)getActivity().getApplication()).getCurrentSlm().getSlmid(), new Vector<>(), activityContext, progressDialog);
				parseResultOffline(dbRes, false);
			}
			else if(InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext)==SharedPreferencesManager.MODE_ONLINE)
			{
				JSONArray jarray = DatabaseFunctions.ClosePendingVisitOnline(((MerchandiseApp)getActivity().getApplication()).getCurrentSlm().getSlmid(), new Vector<>(), activityContext, progressDialog);
				parseResultOnline(jarray, false);
			}
			return null;
		}

		private void parseResultOnline(JSONArray jarray, boolean isday)
		{
			boolean tempsucceeded = false;
			String tempmessage = "";
			if(jarray==null)
				tempmessage = activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
			else
			{
				try
				{
					JSONObject obj = jarray.getJSONObject(0);
					if(obj.getBoolean("success")==false)
						tempmessage = obj.getString("description");
					else
						tempsucceeded = true;
				}
				catch(JSONException e)
				{
					tempmessage = e.getMessage();
				}
			}
			PendingDaysClosed = tempsucceeded;
			PendingDaysCloseMessage = tempmessage;
		}

		private void parseResultOffline(DbResult dbRes, boolean isday)
		{
			boolean tempsucceeded = false;
			String tempmessage = "";
			if(dbRes==null)
				tempmessage = activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
			else
			{
				try
				{
					if(dbRes.getErrorOccured())
						tempmessage = dbRes.getErrorMessage();
					else
						tempsucceeded = true;
				}
				catch(Exception e)
				{
					tempmessage = e.getMessage();
				}
			}
			PendingDaysClosed = tempsucceeded;
			PendingDaysCloseMessage = tempmessage;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dismissActivitysProgressDialog();
			// Success needs both the closed flag and an empty message; the activity then finishes
			// after pending data is cleared.
			if(PendingDaysClosed && PendingDaysCloseMessage.equalsIgnoreCase(""))
			{
				showWarning(activityContext.getString(R.string.CloseAllPendingVisitsSuccessfully));
				ClearPendingPreferencesAndData(activityContext);
				activityContext.finish();
			}
			else
				showInformativeMessage(activityContext.getString(R.string.ErrorInClosingAllPendingVisits) + (PendingDaysCloseMessage == null ? "" : PendingDaysCloseMessage));
		}
	}

	/**
	 * Saves the current row index, a copy of the rows and the task ID to the app holder before
	 * launching, so that this state is stored while the other app runs. It also resets the sales
	 * crash flag and sends the row's sdtid and task ID.
	 */
	private Intent prepareSalesIntent() {
		
		//save to appholder current attributes
		MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
		
		appHolder.setCurrentVisitAction(currentAction);
		appHolder.setCustomerActions(new ArrayList<CustomerActionListItems>(Arrays.asList(customerActions)));
		appHolder.setSlmTaksId(customerActions[currentAction].getSLMTaskID());
		
		AppHolderUtilities.saveAppHolder(activityContext, appHolder);
		SharedPreferencesManager.getInstance().setSalesCrashed(false);

		Intent startSales=new Intent();
		startSales.setComponent(new ComponentName("gr.mivilin.merchandize.salesorder","gr.mivilin.merchandize.salesorder.SalesOrderActivity"));
		String cusid = StringUtils.retDefaultValueToNullString(activityContext.getIntent().getExtras().getString("cusid"),"");
		startSales.putExtra("customerid", cusid);
		String slmid = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid();
		startSales.putExtra("slmid", slmid);
		startSales.putExtra("sdtid", customerActions[currentAction].getSdtid());
		startSales.putExtra("visitid", ((MerchandiseApp)activityContext.getApplication()).getVisitID());
		startSales.putExtra("taskid", customerActions[currentAction].getSLMTaskID());
		// The visit date is sent only when the configuration's define-date flag is 1 and a visit
		// date is set.
		if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getDefineDate()==1 && ((MerchandiseApp)activityContext.getApplication()).getVisitDate()!=null)
			startSales.putExtra("visitdate",new DateFormatter().formatDateToDefaultTimeZone(((MerchandiseApp)activityContext.getApplication()).getVisitDate()));	
		
		return startSales;
	}
	/**
	 * Sends the same customer, salesman, document type, visit and task values as a sales order,
	 * adding the customer's related ID as scid under field service, and resets the exvan crash
	 * flag.
	 */
	private Intent prepareExvanSalesIntent() throws Exception {
		
		Intent startExvanSales=new Intent();
		startExvanSales.setComponent(new ComponentName("gr.mivilin.xvan","gr.mivilin.xvan.XVanActivity"));
		String cusid = StringUtils.retDefaultValueToNullString(activityContext.getIntent().getExtras().getString("cusid"),"");
		startExvanSales.putExtra("customerid", cusid);
		String slmid = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid();
		startExvanSales.putExtra("slmid", slmid);

		startExvanSales.putExtra("sdtid", customerActions[currentAction].getSdtid());
		startExvanSales.putExtra("visitid", ((MerchandiseApp)activityContext.getApplication()).getVisitID());
		startExvanSales.putExtra("taskid", customerActions[currentAction].getSLMTaskID());
		if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getFieldService() == 1 )
			startExvanSales.putExtra("scid", ((MerchandiseApp)activityContext.getApplication()).getCurrentCus().getRelatedID());
		SharedPreferencesManager.getInstance().setXvanCrashed(false);
		return startExvanSales;
	}
	/**
	 * Opens the exvan menu activity with CLEAR_TOP, passing the row description as the button
	 * title and the customer in a bundle flagged comesFromOtherApp.
	 */
	private Intent prepareXVanViewIntent(String taskDescription) throws Exception {
		Intent startXvanView=new Intent();
		Bundle xvavViewBundle=new Bundle();
		xvavViewBundle.putBoolean("comesFromOtherApp", true);
		xvavViewBundle.putString("cusid", selectedcusid);
		startXvanView.setComponent(new ComponentName("gr.mivilin.xvan","gr.mivilin.xvan.XVanMenuActionActivity"));
		startXvanView.putExtra("menuaction",2);
		startXvanView.putExtra("slmid", ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid());
		startXvanView.putExtra("buttonTitle", taskDescription);
		startXvanView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startXvanView.putExtras(xvavViewBundle);
		SharedPreferencesManager.getInstance().setXvanCrashed(false);
		return startXvanView;
		
	}
	/**
	 * Gathers salesman, customer and service order values for the explicit field service intent;
	 * the model and category IDs are sent as integers only when present.
	 */
	private Intent prepareFieldServiceIntent(String damageRecordID) {
		
		Intent startFieldService=new Intent();
		startFieldService.setComponent(new ComponentName("gr.mivilin.field_service","gr.mivilin.field_service.FieldServiceActivity"));
		String slmid = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid();
		int slmtype = ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmType();
		String scid = ((MerchandiseApp)activityContext.getApplication()).getCurrentCus().getRelatedID();
		int checkServiceMinTime = ((MerchandiseApp)activityContext.getApplication()).getCurrentCus().getCheckServiceMinTime();
		String soid= ((CustomerVisitActionsFragmentActivity)activityContext).getSoid();
		int type = ((CustomerVisitActionsFragmentActivity)activityContext).getTypeFieldService();
		String famodelId = ((CustomerVisitActionsFragmentActivity)activityContext).getSOFAModelID();
		String facategoryId = ((CustomerVisitActionsFragmentActivity)activityContext).getSOFACategoryID();
		
		// As in EndVisitTask, the pending SOID, model and category replace the activity's values
		// only when its SOID is null and its field service type is 0.
		if(((MerchandiseApp)activityContext.getApplication()).getPendingSOID()!=null && soid==null && type==0){ 
			soid = ((MerchandiseApp)activityContext.getApplication()).getPendingSOID();
			famodelId = ((MerchandiseApp)activityContext.getApplication()).getSOFAMODELID();
			facategoryId = ((MerchandiseApp)activityContext.getApplication()).getSOFACATEGORYID();
		}
		
			// Integer.valueOf throws NumberFormatException when the stored value is not a decimal
			// integer.
			if(famodelId!=null)
				startFieldService.putExtra("FAModelID", Integer.valueOf(famodelId).intValue());
			if(facategoryId!=null)
				startFieldService.putExtra("FACategoryID", Integer.valueOf(facategoryId).intValue());
		startFieldService.putExtra("slmid", slmid);
		startFieldService.putExtra("slmtype", slmtype);
		startFieldService.putExtra("scid", scid);
		startFieldService.putExtra("damageRecordId", damageRecordID);
		startFieldService.putExtra("SOID", soid);
		startFieldService.putExtra("CheckServiceMinTime", checkServiceMinTime);
		
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		Date date = null;
		 // The start date comes from the preferences manager rather than the application object
		 // and is sent as epoch milliseconds when set.
		 date = spm.getStartVisitDate();
		if(date != null){
			startFieldService.putExtra("startVisitDate", date.getTime());
		}
		
		return startFieldService;
	}
	/**
	 * Passes this screen's extras plus the task ID of the row at currentAction, which
	 * startCusAction sets before calling.
	 */
	private void goToSignatureActivity() {
		
		Intent startSignature = new Intent(activityContext,SignatureActivity.class);
		startSignature.putExtras(activityContext.getIntent().getExtras());
		startSignature.putExtra("slmtaskid", customerActions[currentAction].getSLMTaskID());
		startActivityForResult(startSignature, RequestCodes.ESIGNATURE);
		
	}
	
	
	
	
	/**
	 * starts the location task:
	 * if a location has already been found it is inserted right away,
	 * otherwise the location is searched through GPS (if enabled) and then through the network
	 * */
	private void startGPSLocationFinder()
	{
		// The early search is cancelled first because it shares the fragment's locationManager,
		// which the GPS branch below replaces.
		if(findingGPSLocationImmediatelyAsyncTask!=null)
			findingGPSLocationImmediatelyAsyncTask.cancel();
		// we should check about the mock locations..
		if(checkMockLocations())
		{
			// A position found by the early search is inserted straight away without a new search.
			if(locationToSave!=null)
			{
				//ready for update, background thread
				new InsertingGPSLocationAsyncTask().execute(locationToSave);
			}
			else{
				// A new manager is created so the GPS check and search start from a fresh state;
				// if GPS is off, the user may open the location settings, whose return is handled
				// under LOCATION_SETTINGS_REQUEST_CODE.
				locationManager = new SMLocationManager(activityContext);
				if(!locationManager.isProviderEnabled(SMLocationManager.GPS_MODE)){
					// we should request for user to go to GPS settings to change his GPS Settings...
					final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					    	    	builder.setMessage(R.string.CustomerDetailsAlertNoGPSEnabled);
					    	    	builder.setCancelable(false)
					    	    	       .setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
					    	    	           public void onClick(DialogInterface dialog, int id) {
					    	    	                dialog.cancel();
					    	    	           }
					    	    	       })
					    	    	       .setNegativeButton(R.string.VisitsSettingsAllertButton, new DialogInterface.OnClickListener() {
							    	    	           public void onClick(DialogInterface dialog, int id) {
							    	    	                dialog.cancel();								    	    	
							    	    	                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),LOCATION_SETTINGS_REQUEST_CODE);
							    	    	           }
					    	    	       });
					    	    	
					    	    	AlertDialog alert = builder.create();
					    	    	alert.show();
										
					}else{
						startLocationUpdatesAndGetResult();
					}
			}	
		}
	}

	//stores the completed task id to the pending visit preferences
	public void SetTaskCompletedToPreferences(String... params) 
	{
		// With an argument, that string must parse as an integer task ID; without one, the ID is
		// read from the adapter row at currentAction.
		int SLMTaskID;
		String temptaskid;
		if(params.length>0)			
		{//task id given by the caller
			SLMTaskID = Integer.parseInt(params[0]);
		}
		else
		{//started from startActivityForResult
			CustomCusActionsAdapter adapter = (CustomCusActionsAdapter)getListView().getAdapter();
			SLMTaskID = adapter.getItem(currentAction).getSLMTaskID();
		}								
		
		
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		
		SharedPreferences prefs = activityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		// Appends without checking for duplicates, so completing task 34 twice on a list "12"
		// stores "12,34,34".
		if(!spm.getPendingVisitTasksCompleted().equals(""))
		{
			//append to the already completed tasks
			temptaskid = spm.getPendingVisitTasksCompleted();
			temptaskid += ","+Integer.toString(SLMTaskID);
		}
		else
			temptaskid = Integer.toString(SLMTaskID);
		android.content.SharedPreferences.Editor prefEditor = prefs.edit();
	    prefEditor.putString("pendingvisittaskscompleted", temptaskid);
	    prefEditor.commit();
	}

	private void updateSelectedImageAsCurrent()
	{

		// Images 1 and 2 from the location search are reset to 0 before the row is marked done.
		CustomCusActionsAdapter adapter = (CustomCusActionsAdapter)getListView().getAdapter();
		CustomerActionListItems currentActionListItem = adapter.getItem(currentAction);

		if(currentActionListItem.getImageToShow()==1 || currentActionListItem.getImageToShow()==2){
			currentActionListItem.setImageToShow(0);
		}
		currentActionListItem.setActionDone();
		// to set it as the new image of the selected task!
		getListView().invalidateViews();

	}
	
	/**Insertion of current gps coordinates to the database
	 * @param Location currentLocation-> represents the current gps position
	 * @return JSONArray with our custom object format called result!*/
	private JSONArray insertGPSPosition(Location location)
	{
		// slmid
		String slmid = currentSlm.getSlmid();
		//cusid
		String cusid = StringUtils.retDefaultValueToNullString(activityContext.getIntent().getExtras().getString("cusid"),"");
		//visitid
		String visitid = ((MerchandiseApp)activityContext.getApplication()).getVisitID();
		//slmtaskid
		int slmtaskid = customerActions[currentAction].getSLMTaskID();
	
		// Reads the task ID of the row at currentAction, which startCusAction set to the location
		// row before the search began.
		return DatabaseFunctions.insertLocationTaskIntoTblGpsPosition(activityContext, progressDialog, location, slmid, cusid, visitid, slmtaskid);
	
	}
	
	
	/**starts retrieving the location, through the network when no gps search time is configured, else through gps*/
	private void startLocationUpdatesAndGetResult()
	{
		// A search method of 0 uses the network provider at once; any other value is the GPS wait
		// in seconds, with -1 meaning no limit.
		int gps_search_location_time_in_sec=(int)Math.floor(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getLocationTaskMethod());
		if(gps_search_location_time_in_sec==0)
		{
			locationManager = ((MerchandiseApp)activityContext.getApplication()).getLocationManager();
			if(locationManager == null)
			{
				locationManager = new SMLocationManager(activityContext);
				if(!locationManager.isProviderEnabled(SMLocationManager.NETWORK_MODE)){
					showNetworkProviderNotEnabledDialog(false);
					return;
				}
			}else{
				if(!locationManager.isProviderEnabled(SMLocationManager.NETWORK_MODE)){
					showNetworkProviderNotEnabledDialog(false);
					return;
				}
			}
			if(!locationManager.isSearching())
			{
				locationManager.useNetwork();//changes the location provider to network
				locationManager.startUpdates();
			}
			new FindingGPSLocationThroughCellIDAsyncTask().execute(locationManager);
		}else{
			// The GPS branch uses the fragment's locationManager as it is, so a caller must have
			// created it first, as startGPSLocationFinder and the settings result do.
			locationManager.useGPS();//changes the location provider to gps
			locationManager.startUpdates();
			new FindingGPSLocationThroughGPSAsyncTask(locationManager).execute(gps_search_location_time_in_sec);
		}
	
	}
	
	/**returns false and shows a dialog if mock locations are allowed*/
	private boolean checkMockLocations()
	{
		//does not allows mock locations...
		boolean noMockLocations=true;
		
		// The setting is read from the secure system settings through the attached activity's
		// resolver.
		String mockLocationEnabled = Settings.Secure.getString(getActivity().getContentResolver(),
	              Settings.Secure.ALLOW_MOCK_LOCATION);
		// The setting reads "0" when mock locations are off. Any other value blocks the location
		// task. From API 23 on the setting is gone (null).
		if(mockLocationEnabled!=null && !mockLocationEnabled.equals("0"))
		{
			
			final AlertDialog.Builder builder 
		     = new AlertDialog.Builder(activityContext);
			
			builder.setCancelable(true)
		    .setMessage(R.string.VisitActionsMockLocationsEnabled)
		    .setNeutralButton(R.string.MenuItemSettings, new DialogInterface.OnClickListener() {
	    		
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try{
						// If the first settings intent cannot be started, the documented
						// developer-settings action is tried instead.
						startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
					}catch(Exception e){
						startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					}
				}
			});
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
			noMockLocations=false;
		}
		
		return noMockLocations;
	}
	
	/**
	 * show the dialog which requests the user to enable the network location provider
	 * @param _continue_to_retrieving_wifi_location true to search the location through the network
	 * right away when returning from the settings */
  	private void showNetworkProviderNotEnabledDialog(final boolean _continue_to_retrieving_wifi_location)
  	{
  		final AlertDialog.Builder builder 
  			     = new AlertDialog.Builder(activityContext);
	    	    	builder.setMessage(R.string.CustomerDetailsAlertNoLocationThroughWifiOrCellIDEnabled);
	    	    	builder.setCancelable(false)
	    	    	       .setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
	    	    	           public void onClick(DialogInterface dialog, int id) {
	    	    	                dialog.cancel();
	    	    	           }
	    	    	       })
	    	    	       .setNegativeButton(R.string.VisitsSettingsAllertButton, new DialogInterface.OnClickListener() {
						    	    	           public void onClick(DialogInterface dialog, int id) {
						    	    	                dialog.cancel();
						    	    	                // The flag is stored only when the user chooses to
						    	    	                // open the settings, so the settings result knows
						    	    	                // which search to resume.
						    	    	                continue_to_retrieving_wifi_location=_continue_to_retrieving_wifi_location;
						    	    	                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),LOCATION_SETTINGS_THROUGH_WIFI_AND_CELLID_REQUEST_CODE);
						    	    	                
						    	    	           }
	    	    	       });
	    	    	
	    	    	AlertDialog alert = builder.create();
	    	    	alert.show();	
  	}

  	/**
  	 * Static so that other screens can clear pending visit state with just an activity; each part
  	 * is reset only if it is set.
  	 */
  	public static void ClearPendingPreferencesAndData(Activity activityContext)
  	{
  		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
  		if(StringUtils.isNotBlank(spm.getPendingVisitID()))
  			spm.InitializePreferencesForPendingVisit();
  		if(StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID()))
  			((MerchandiseApp)activityContext.getApplication()).InitializePendingData();
  	}
  	
/*scanning */
	private BroadcastReceiver ScanningReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Log.w would fail on a null message, so the broadcast is expected to carry
			// scanResult.
			Log.w("POCKETBIZ SCANNING",intent.getStringExtra("scanResult"));
			// Each scanned barcode starts a lookup that opens the matching row.
			new findScannedCusAction().execute(intent.getStringExtra("scanResult"));
		}
	};
	
	/**
	 * Finds the first row whose barcode equals the scanned value, ignoring case, and starts it
	 * directly through startCusAction, so the blocked-customer, pay-off and scripting steps of
	 * getCusActions are not part of this path.
	 */
	private class findScannedCusAction extends AsyncTask <String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), 
					"Retrieving action");
		}
		@Override
		protected Integer doInBackground(String... params) {
			//find action that correspond to the scanned object and initiate the startCusAction() with it.
			int size = customerActions.length;
			Integer pos = null;
			for(int i=0; i<size; i++){
				if(customerActions[i].getBarcode().equalsIgnoreCase(params[0])){
					pos = i;
					break;
				}
			}
			return pos;
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		dismissActivitysProgressDialog();
		if(result == null){
			showInformativeMessage("Could not retrieve action for the scanned barcode");
		}else{
			startCusAction(result);
		}
	}
	}
	
	private void startBarcodeScanning(){
		
		IntentFilter scanningFilter = new IntentFilter();
		scanningFilter.addAction("gr.mivilin.actions.scannedobj");
		// From Android 13 a context-registered receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			activityContext.registerReceiver(ScanningReceiver,scanningFilter,Context.RECEIVER_NOT_EXPORTED);
		else
			activityContext.registerReceiver(ScanningReceiver,scanningFilter);
		scanningService.startService();
	}
	/**
	 * Must pair with startBarcodeScanning, because unregisterReceiver throws for a receiver that
	 * is not registered.
	 */
	private void stopBarcodeScanningPermanent(){
		activityContext.unregisterReceiver(ScanningReceiver);
		scanningService.stopServicePermanent();
	}

	@Override
	public void onPause () {
		// Scanning stops whenever the fragment pauses and is registered again in onResume, so
		// scans are received only while this screen is in front.
		super.onPause();
		if(SharedPreferencesManager.getInstance().getScannerMode() == 2)
			stopBarcodeScanningPermanent();
	}

	@Override
	public void onResume () {
		super.onResume();
		if(SharedPreferencesManager.getInstance().getScannerMode() == 2)
			startBarcodeScanning();
	}

}
