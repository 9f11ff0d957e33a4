/*
 * Runs one customer visit: it starts or resumes the visit record, loads the visit's tasks into a
 * list, opens the screen or external application that belongs to each task, records finished tasks
 * and ends the visit. prepareInitLoader either runs StartVisitTask and then initLoader, or calls
 * initLoader at once for a pending visit; the loader fills customerActions and restores completed
 * task ids from preferences. Each launch reads the row at currentAction, and onActivityResultLogic
 * marks that row done both in the adapter and in a comma-separated preference string. Ending runs
 * EndVisitTask or EndSimpleVisitAsyncTask, an optional monitor upload, then
 * ClearPreferencesAndData.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.dialogfragments.MissingApp;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.errormanager.dialogtypes.AlertInfoDialogBuilder;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.OnClickListenerWrapper;
import gr.mivilin.extras.OnItemClickListenerWrapper;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.extras.Utils;
import gr.mivilin.loaders.SQLiteTaskListCursorLoader;
import gr.mivilin.locationTracking.EasyLocationManager;
import gr.mivilin.locationtask.MapTaskActivity;
import gr.mivilin.managers.TapTarget.TapTargetManager;
import gr.mivilin.merchandize.CameraActivity;
import gr.mivilin.merchandize.CreateMediaActivity;
import gr.mivilin.merchandize.DraftInvoicesManager;
import gr.mivilin.merchandize.InsertCommentActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.MerchandizeActivity;
import gr.mivilin.merchandize.MerchandizeIntroActivity;
import gr.mivilin.merchandize.NewCameraActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SimpleVisitFragmentActivity;
import gr.mivilin.merchandize.newcustomer.tempDatabaseFunctions;
import gr.mivilin.merchandize.signature.NewSignatureActivity;
import gr.mivilin.merchandize.signature.SignatureActivity;
import gr.mivilin.merchandizeAdapters.CustomerActionListItems;
import gr.mivilin.merchandizeAdapters.CustomerTaskListAdapter;
import gr.mivilin.merchandizeClasses.CustomResultCodes;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.CustomerVisitActions;
import gr.mivilin.merchandizeClasses.EndVisitInfo;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.VisitReasonItem;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.scripting.CustomerActionsScripting;
import gr.mivilin.scripting.CustomerDetailsScripting;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.stock.StockAlignmentManager;
import gr.mivilin.usecase.visit.AsDraftDocumentToOpenEvent;
import gr.mivilin.usecase.visit.CheckForAsDraftDocsJob;
import gr.mivilin.usecase.visit.MerchandiseAsDraftDocumentToOpenEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * The instance is retained across activity recreation (setRetainInstance in onCreate), so running
 * AsyncTasks, the loaded task list and the visit flags survive a rotation. The hosting activity
 * must implement OnCustomerDetailsListener, because onAttach casts it without a check.
 */
public class CustomerVisitActionsFragmentFinal extends AbstractListFragment
{
	/**
	 * Session values shared with other screens: visit id, pending customer id, simple-visit flag,
	 * visit start date and pending service order id. The static clearPendingPreferencesAndData
	 * fetches its own reference from the same provider because it has no instance.
	 */
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	/**
	 * Service order kind passed by the long prepareInitLoader, -1 until then. StartVisitTask
	 * inserts a service order whenever it is not 0, and insertIntoTblServiceOrders switches on 1
	 * to 4; with -1 the switch matches nothing, the insert result stays null and the fatal message
	 * is shown.
	 */
	private int type = -1;

	// Temporary values for the FA Service Order
	private String SOFAID = null;
	/**
	 * Like SOFAID above, these service order inputs are copied in by the long prepareInitLoader
	 * and passed to DatabaseFunctions.insertIntoTblServiceOrders according to type; the category,
	 * model and product ids are also exposed through getters.
	 */
	private String SOAssetTag = null;
	private String SOSerialNo = null;
	private String SOFACategoryID = null;
	private String SOFAModelID = null;
	private String SOFAProductID = null;
	/**
	 * Set to a fresh UUID each time a service order row is inserted and also saved as the
	 * session's pending service order id. EndVisitTask and prepareFieldServiceIntent fall back to
	 * that session value when this field is null and type is 0.
	 */
	private String soid = null;

	/**
	 * Action code for rows whose first action parameter holds an Intent action string;
	 * prepareStartIntent builds the launched intent from it.
	 */
	public static final String START_INTENT = "INTENT";
	public static final String SLMTASKLISTID = "slmtasklistid";
	public static final String VISITACTIONS_SURVEYID = "surveyid";

	/**
	 * Compared with the visitType argument of prepareInitLoader. Only an exact match with the
	 * simple-visit value turns the simple-visit flag on; any other value, this one included,
	 * starts a regular visit.
	 */
	public static final String INTENT_EXTRAS_IS_REGURAL_VISIT = "ISREGURALVISIT";
	public static final String INTENT_EXTRAS_IS_SIMPLE_VISIT = "ISSIMPLEVISIT";

	/* Action codes of the visit tasks */
	public static final String PHOTO_CODE = "PHOTO";
	/**
	 * Every action code is matched against the row's action with equalsIgnoreCase in
	 * startCusAction, so the letter case stored with a task does not matter; an action matching no
	 * code is reported as unknown.
	 */
	public static final String ESIGNATURE_CODE = "Signature";
	public static final String SURVEY_CODE = "Survey";
	public static final String SALESPLUS_CODE = "SALESPLUS";
	public static final String SALES_CODE = "SALES";
	public static final String LOCATION_CODE = "Location";
	public static final String COMMENTS_CODE = "COMMENTS";
	public static final String MERCHANDISE_PLUS_CODE = "MERCHANDISEPLUS";
	public static final String MERCHANDIZE_CODE = "Merchandise";
	public static final String SIMPLE_VISIT_CODE = "SimpleVisit";
	public static final String ENDVISIT_CODE = "ENDVISIT";
	public static final String EXVANPLUS_CODE = "EXVANPLUS";
	public static final String EXVANSALES_CODE = "ExvanSales";
	public static final String COLLECTION = "COLLECTION";
	public static final String BENCHMARKS = "BENCHMARKS";
	/**
	 * BLANK rows open nothing when chosen and, like ENDVISIT and COMMENTS rows, are left out of
	 * the count made by numberOfTasks.
	 */
	public static final String BLANK_CODE = "BLANK";
	public static final String FIELD_SERVICE_CODE = "FIELDSERVICE";
	public static final String REPORT = "REPORT";

	public static final String MUSICUSES = "MUSICUSES";

	/** Second displays action, handled by the second displays application. */
	public static final String SECOND_DISPLAYS = "SECOND_DISPLAYS";
	/** Second displays for checkouts, handled by the second displays application. */
	public static final String SECOND_DISPLAYS_FOR_CHECKOUTS = "CHECKOUTS";
	/** Opens the collection presentation screen of the collection application. */
	public static final String COLLECTION_VIEW = "COLLECTION_VIEW";

	/**
	 * Opens MapTaskActivity and records the location it returns; this differs from LOCATION_CODE,
	 * which reads the device location in place through startGPSLocationFinder.
	 */
	public static final String LOCATION_TASK_NAME = "LOCATION_MAP";
	public static final String NEW_SIGNATURE = "NEW_SIGNATURE";
	public static final String PHOTOPLUS = "PHOTOPLUS";
	public static final String EXVAN_VIEW = "EXVANVIEW";
	public static final String DOCUMENT_VIEW = "DOCUMENTVIEW";
	public static final String UPLOADMEDIA = "UPLOADMEDIA";
	/**
	 * True from the first prepareInitLoader call until startEndVisit resets it; the flag is set
	 * before the visit record exists, so it also means a start is in progress.
	 */
	public boolean hasVisitStarted() { return hasVisitStarted; }
	public int getTypeFieldService()  { return type;  }
	/**
	 * These service order values are those stored by the long prepareInitLoader; getSoid returns a
	 * value only after a service order row was inserted.
	 */
	public String getSOFACategoryID() { return SOFACategoryID; }
	public String getSOFAModelID() { return SOFAModelID; }
	public String getSOFAProductID() { return SOFAProductID; }
	public String getSoid() { return soid; }

	// ################ LOADER AND TASKS ########################


	protected SQLiteTaskListCursorLoader loader;
	/**
	 * Index into customerActions of the task last started, -1 when none. The intent builders,
	 * insertGPSPosition and onActivityResultLogic all read the row at this index, so it must be
	 * set before a launch and still point at the same row when the result arrives. It is mirrored
	 * to preferences so SetTaskCompletedToPreferences can recover it.
	 */
	private int currentAction = -1;
	/**
	 * Loader id. LoaderManager.initLoader reuses an existing loader with this id, and the printing
	 * result destroys it so that the next visit builds a fresh one.
	 */
	private final static int TASK_LIST_LOADER = 1;
	private CustomerTaskListAdapter adapter;
	/**
	 * Read from the fragment arguments in onAttach; when false the simple visit button is hidden
	 * in onViewCreated and setUpViewsIfVisitHasStarted.
	 */
	private boolean isOldCustomer;
	/**
	 * Filled from the simple visit screen's result or restored by GetPendingReason. When it is
	 * non-null, endVisitBySelectedReason ends the visit as a simple visit with this reason instead
	 * of running the regular end.
	 */
	private VisitReasonItem selectedVisitReason = null;
	private OnCustomerDetailsListener onCustomerDetailslistener;
	/**
	 * The list object is handed to the adapter in onAttach and replaced by the loader's list in
	 * onLoadFinished, where the adapter receives the same new list.
	 */
	private ArrayList<CustomerActionListItems> customerActions; // Stores the info/names for all the actions available

	private Slm currentSlm;
	/**
	 * Custom label of the simple visit button; null until set by setSimpleVisitTaskName or taken
	 * from the session in onViewCreated.
	 */
	private String simpleVisitTaskName;

	/**
	 * Application context captured in onAttach and cleared in onDetach; the loader and the
	 * location manager use it, so they must be created while the fragment is attached.
	 */
	private Context currentApplicationContext;
	/**
	 * Dialog that lists the saved sales documents; kept so DeleteSalesDocument can dismiss it
	 * after a successful delete.
	 */
	private AlertDialog edittedDialog;
	/**
	 * One field shared by every task that shows a progress dialog; a later task overwrites the
	 * reference, and dismissProgressDialog dismisses whichever dialog the field holds.
	 */
	private ProgressDialog progressDialog;
	/**
	 * From the fragment arguments. It switches the visit creation point to 2 in StartVisitTask and
	 * EndVisitTask, and in onCreate it triggers the check for draft invoices of a closed visit.
	 */
	private boolean fromAgenda;

	// ################ CONSTANTS AND VARS ######################

	private String requestId;
	/**
	 * Task list id of the visit, set by prepareInitLoader and passed to the loader, the start
	 * record and the end record.
	 */
	private String slmtasklistid = "";
	/**
	 * The "cusid" extra of the launching intent, or empty string when absent. An empty value stops
	 * initLoader and makes both visit buttons show an error instead of starting a visit.
	 */
	private String selectedcusid = "";
	/**
	 * Set by SetTaskCompletedToPreferences and cleared at the start of each activity result. When
	 * it is true as a load finishes, the task index saved in preferences is marked done on the
	 * fresh rows.
	 */
	private boolean actionCompleted = false;
	private boolean hasVisitStarted;
	private boolean HasLoadedVisit = false;
	private int can_visit = 1;
	/**
	 * Marker value: a task name equal to it keeps the button label from the layout.
	 * setSimpleVisitTaskName compares ignoring case, onViewCreated compares exactly.
	 */
	private static final String KEY_USE_SIMPLE_VISIT_FROM_RESOURCES="useSimpleVisitLabelFromResources";

	/**
	 * Script selector set by the visit button clicks just before executeCustomerDetailsScripting
	 * runs; it tells the script whether a regular or a simple visit is being started.
	 */
	protected CustomerDetailsScripting.ScriptingEnum visitOnclick;
	/**
	 * Created in onCreate and started and stopped with the fragment; its current location is read
	 * when a visit starts and for location tasks.
	 */
	private EasyLocationManager locationManager;

	public boolean hasLoadedVisit() {
		return HasLoadedVisit;
	}

	public void setHasLoadedVisit(boolean hasLoadedVisit) {
		HasLoadedVisit = hasLoadedVisit;
	}

	public void setCanVisit(int can_visit){
		this.can_visit = can_visit;
	}
	public int getCanVisit(){
		return this.can_visit;
	}

	public String getSelectedCusid() {
		return selectedcusid;
	}

	/**
	 * Sets the label of the simple visit button.
	 */
	public void setSimpleVisitTaskName(final String simpleVisitTaskName) {

		// Without a view there is no label to change, and the stored name is also left as it was.
		if (getView() == null) {
			return;
		}

		// check for parameter flag
		if (KEY_USE_SIMPLE_VISIT_FROM_RESOURCES.equalsIgnoreCase(simpleVisitTaskName)) {
			return;
		}

		// The name is stored even when the label view is missing, so onViewCreated keeps it
		// instead of replacing it with the session's name.
		this.simpleVisitTaskName = simpleVisitTaskName;

		final TextView simpleVisitName = (TextView) getView().findViewById(R.id.start_simple_visit_textview_id);
		if (simpleVisitName != null) {
			simpleVisitName.setText(this.simpleVisitTaskName);
		}

	}

	/**
	 * ===========================================================================
	 * ---------------------- LOADERS LOGIC ---------------------------------
	 * ===========================================================================
	 */

	/**
	 * The Loader callbacks which load the task list of the visit.
	 */
	private final LoaderManager.LoaderCallbacks<List<CustomerActionListItems>> loaderCallBacksForTasksList = new LoaderManager.LoaderCallbacks<List<CustomerActionListItems>>() {

		@Override
		public Loader<List<CustomerActionListItems>> onCreateLoader(int id, Bundle arguments) {

			// The simple-visit flag arrives through the bundle built in initLoader; a missing key
			// reads as false.
			final Boolean isSimpleVisit = arguments.getBoolean("isSimpleVisit");
			// The loader is stored in the field and queries with the application context, the
			// current salesman id, the selected customer id and the task list id set by
			// prepareInitLoader.
			loader = new SQLiteTaskListCursorLoader(currentApplicationContext,isSimpleVisit, currentSlm.getSlmid(), selectedcusid, slmtasklistid);

			return loader;
		}

		@Override
		public void onLoadFinished(
				Loader<List<CustomerActionListItems>> loader,
				List<CustomerActionListItems> data) {

			// checkLoaderForError judges the loader's state; a true answer abandons this load
			// without touching the list.
			if (UtilitiesCore.checkLoaderForError(loader, getActivity())) {
				return;
			}

			// Data that arrives after the view is gone is dropped; the next initLoader delivers it
			// again from the retained loader.
			if (getView() != null) {

				// Set data in the adapter
				customerActions = (ArrayList<CustomerActionListItems>) data;

				// The cast assumes the loader returns an ArrayList. From here the field and the
				// adapter share this list, so setActionDone on a customerActions row shows in the
				// list after a notify.
				adapter.setActionItems(customerActions);

				// we got the data, fill the list
				final ListView listView = (ListView) getView().findViewById(android.R.id.list);
				listView.setAdapter(adapter);


				// When a task was finished before this reload, the index saved in preferences is
				// marked done on the new rows and then reset to -1 so it is not applied again on
				// the next load.
				if (actionCompleted) {

					final SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
					currentAction = preferencesManager.getCurrentTaskAction();
					if (currentAction != -1) {
						SetTaskCompletedToPreferences();
						updateSelectedImageAsCurrent();
						preferencesManager.setCurrentTaskAction(-1);
					}
				}

				// check preferences for completed tasks and pending reason
				adapter.notifyDataSetChanged();
				// Posted to the view's queue so the rest runs after the list has been attached;
				// setSelection and the automatic task start then act on a filled list.
				getView().post(new Runnable() {
					@Override
					public void run() {
						final SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
						// Completed tasks and a stored visit reason are restored only when a
						// pending visit id exists in preferences.
						if (StringUtils.isNotBlank(preferencesManager.getPendingVisitID())) {
							CheckTasksCompleted(preferencesManager);
							GetPendingReason(preferencesManager);
						}

						// The pending customer and visit id are written after the restore, so a
						// later prepareInitLoader for this visit finds both and goes straight to
						// initLoader in startOrContinueVisit.
						mSessionParams.setPendingCusID(selectedcusid);
						SharedPreferencesManager.getInstance().setPendingVisitID(mSessionParams.getVisitID());

						// automatic start action of SimpleVisit if there is only one task
						if ((numberOfTasks() == 1) && mSessionParams.isSimpleVisit()) {
							// numberOfTasks ignores BLANK, ENDVISIT and COMMENTS rows, so a simple
							// visit with one real task plus a comments row still auto-starts. The
							// first row, index 0, is the one started.
							if (!customerActions.get(0).getActionDone()) {
								listView.setSelection(0);
								getCusActions(0);
							}
						}
						// A visit flagged for deletion is cancelled through the CANCEL_VISIT
						// script; only visits not flagged go on to the draft document check.
						if (mSessionParams.getPendingVisitToBeDeleted()) {
							final CustomerActionsScripting customerActionScripting = new CustomerActionsScripting(getActivity(), selectedcusid, mSessionParams.getVisitID());
							customerActionScripting.setShowDialogListener(listener);
							customerActionScripting.executeScript(CustomerActionsScripting.ScriptingEnum.CANCEL_VISIT, getActivity());
						}
						else{
							checkForExistingAsDraftDocuments();
						}
					}
				});
			}

		}

		@Override
		public void onLoaderReset(Loader<List<CustomerActionListItems>> loader) {
		}
	};

	/**
	 * Resets the pending visit preferences and session data.
	 */
	public static void clearPendingPreferencesAndData() {
		// Static so that callers without a fragment instance can reset pending data; each store is
		// reset only when it holds a non-blank pending value, so calling it twice is harmless.
		ISessionParams mSessionParams = SessionParamsProvider.provide();
		SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();

		if (StringUtils.isNotBlank(preferencesManager.getPendingVisitID())) {
			preferencesManager.InitializePreferencesForPendingVisit();
		}

		if (StringUtils.isNotBlank(mSessionParams.getPendingCusID())) {
			mSessionParams.InitializePendingData();
		}
	}

	/**
	 * This method executes the Customer Details scripting.
	 * <p>
	 * <b>NOTE:</b> Must be invoked from UI thread.
	 * </p>
	 */
	private void executeCustomerDetailsScripting() {

		// visitOnclick must be set before this runs, because it picks which customer details
		// script runs; the listener lets the script show dialogs through the base class.
		final CustomerDetailsScripting customerDetailsScripting = new CustomerDetailsScripting(getActivity(), selectedcusid);
		customerDetailsScripting.setShowDialogListener(listener);
		customerDetailsScripting.executeScript(visitOnclick,getActivity());
	}

	/**
	 * Meant to be called once per visit: the hasVisitStarted guard makes repeated calls return at
	 * once so the visit row is not inserted twice. The CDS argument is not read. The simple-visit
	 * flag is written before setUpViewsIfVisitHasStarted reads it.
	 */
	public void prepareInitLoader(final String visitType, final String CDS, final String requestid , final String slmtasklistid) {

		//Added to prevent multiple insertion in the database
		if (this.hasVisitStarted) {
			return;
		} else {
			this.hasVisitStarted = true;
		}

		this.requestId = requestid;
		this.slmtasklistid = slmtasklistid;

		// A null visitType throws a NullPointerException here, after hasVisitStarted was already
		// set.
		if (visitType.equals(INTENT_EXTRAS_IS_SIMPLE_VISIT)) {
			mSessionParams.setSimpleVisit(true);
		} else {
			mSessionParams.setSimpleVisit(false);
		}
		//This method prepares the view
		setUpViewsIfVisitHasStarted();
		//This method starts the visit or loads the tasks
		startOrContinueVisit(selectedcusid, requestId);
	}

	/**
	 * Stores the service order inputs before delegating, so StartVisitTask and
	 * InsertToTBLServiceOrdersAsyncTask, which run later, see them.
	 */
	public void prepareInitLoader(final String visitType, final String CDS, final String requestid , final String slmtasklistid
	, final int type, final String SOFAID, final String SOAssetTag, final String SOSerialNo, final String SOFACategoryID
	, final String SOFAModelID, final String SOFAProductID) {
		this.type = type;
		this.SOAssetTag = SOAssetTag;
		this.SOFACategoryID = SOFACategoryID;
		this.SOSerialNo = SOSerialNo;
		this.SOFAID = SOFAID;
		this.SOFAProductID = SOFAProductID;
		this.SOFAModelID = SOFAModelID;
		prepareInitLoader(visitType, CDS, requestid , slmtasklistid);
	}

	/**
	 * Sets up the visit buttons once the visit has started.
	 */
	private void setUpViewsIfVisitHasStarted() {

		// Called from prepareInitLoader; if the view does not exist yet, onViewCreated applies the
		// same button states from hasVisitStarted instead.
		if (getView() == null) {
			return;
		}

		final TextView regularVisitName = (TextView) getView().findViewById(R.id.start_visit_textview_id);
		final TextView simpleVisitName = (TextView) getView().findViewById(R.id.start_simple_visit_textview_id);

		// The simple visit button is hidden for new customers whatever the visit state.
		if (!isOldCustomer) { // Start only the regular visit in new customer
			simpleVisitName.setVisibility(View.GONE);
		}

		// Once started, the button of the running visit kind turns into its end button with the
		// end icon, and the other button is hidden, so only one end action is offered.
		if (hasVisitStarted) {
			if (mSessionParams.isSimpleVisit()) {
				regularVisitName.setVisibility(View.GONE);
				// display an extra icon to distinguish start from end states visually
				simpleVisitName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visit_end_icon, 0, 0, 0);
				simpleVisitName.setText(getString(R.string.SimpleVisitEndLbl));
			} else {
				// display an extra icon to distinguish start from end states visually
				regularVisitName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visit_end_icon, 0, 0, 0);
				simpleVisitName.setVisibility(View.GONE);
				regularVisitName.setText(getString(R.string.CustomerDetailsEndVisitBtnText));
			}
		}
	}

	/**
	 * Resets the visit state and empties the adapter.
	 */
	private void resetLogicAndViewsForVisit() {
		// Without a view nothing is reset, hasVisitStarted included, so the buttons keep their end
		// state.
		if (getView() == null) {
			return;
		}
		// set Visit started to false
		hasVisitStarted = false;
		// The adapter is emptied so the finished visit's tasks are no longer shown while the end
		// tasks run.
		adapter.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Public entry that loads the tasks; it runs after StartVisitTask, after the service order
	 * insert, or directly for a pending visit.
	 */
	public void initLoader() {

		if (StringUtils.isEmpty(selectedcusid)) {
			// No customer selected yet, nothing to load.
			return;
		}

		final Bundle arguments = new Bundle();
		arguments.putBoolean("isSimpleVisit", mSessionParams.isSimpleVisit());

		// initLoader reuses an existing loader with this id and its data, so the arguments only
		// matter the first time the loader is created.
		getLoaderManager().initLoader(TASK_LIST_LOADER, arguments, loaderCallBacksForTasksList);

	}

	/**
	 * Starts a new visit, or loads the tasks if a pending visit exists.
	 * @param cusid The code of the customer
	 * @param requestId The request id of the visit
	 */
	private void startOrContinueVisit(String cusid, String requestId) {
		// A new visit starts when either the pending customer id or the visit id is blank; only
		// with both present does the visit continue by loading its tasks.
		if (StringUtils.isBlank(mSessionParams.getPendingCusID()) || StringUtils.isBlank(mSessionParams.getVisitID())) {
			final String slmid = mSessionParams.getCurrentSlm().getSlmid();
			// The "adriddest" argument is used as the visit date and travels as args[4] of
			// StartVisitTask.
			final String visitDate = getArguments().getString("adriddest");
			final String activityId = getArguments().getString("activityId");
			// Argument order matters: StartVisitTask reads slmid, cusid, requestId, activityId and
			// visit date as args[0] to args[4].
			new StartVisitTask().execute(slmid, cusid, requestId, activityId, visitDate);
		} else {
			initLoader();
		}
	}
	private void showCloseAllPendingVisits(){

	}

	/**
	 * Runs the close in the background; its onPostExecute finishes the activity on success.
	 */
	public void CloseAllPendingVisits() {
		new CloseAllPendingVisitsAsyncTask().execute();
	}

	/**
	 * =============================================================
	 * ---------------------- FRAGMENT LOGIC -----------------------
	 * =============================================================
	 */

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate, so the sticky draft-document events stop
		// reaching this instance.
		EventBus.getDefault().unregister(this);
		Log.d("destroy","customer task");
		super.onDestroy();

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy. Because the subscriptions are sticky, an
		// event already posted is delivered on the main thread right after registration.
		EventBus.getDefault().register(this);
		// getArguments must be non-null here; a missing "fromAgenda" key reads as false.
		fromAgenda = getArguments().getBoolean("fromAgenda");
		// The instance survives activity recreation, which keeps the visit flags and lists;
		// onCreate then runs only once per instance.
		setRetainInstance(true);

		// Created once per fragment instance and driven by onStart and onStop.
		locationManager = new EasyLocationManager(false);
		locationManager.setPriorityRequest(100);

		// Only visits opened from the agenda check for draft invoices left by a closed visit.
		if (fromAgenda) {
			checkForAsDraftFromReportCrash();
		}
	}

	private void checkForAsDraftFromReportCrash() {


		boolean hasAsDraft = false;

		try {
			// A JSON parse failure is logged and counts as no draft, so no dialog appears.
			hasAsDraft = DraftInvoicesManager.draftInvoiceWithClosedVisitExists(getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (hasAsDraft) {

			final AlertDialog.Builder builder = new AlertInfoDialogBuilder().build(this.getActivity());


			// The dialog cannot be cancelled, so the user must choose between the configured
			// report screen and the agenda.
			builder.setCancelable(false);
			builder.setTitle(R.string.WarningDialogTitle);
			builder.setMessage(getActivity().getString(R.string.DraftInvoicesFromReport));
			builder.setPositiveButton(getActivity().getString(R.string.OKAlertBtn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Opens the statistics screen with the report id from the
							// configuration.
							NavigationUtils.goToStatistics(getActivity(), mConfiguration.getReportIdToOpen());
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(getActivity().getString(R.string.CancelAlertBtn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NavigationUtils.goToAgenda(getActivity());
							dialog.dismiss();
						}
					});

			final AlertDialog createdDialog = builder.create();
			createdDialog.show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Set again before the base call; the instance was already retained in onCreate.
		setRetainInstance(true);
		super.onActivityCreated(savedInstanceState);

		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();

		View regularVisitName = getView().findViewById(R.id.start_visit_textview_id);
		// A 50 by 50 pixel rectangle placed at half the display width and a third of its height is
		// the target of the second onboarding step. On a 1080 by 1920 display its top-left corner
		// is at (540, 640).
		final Rect rof = new Rect(0, 0, 50, 50);
		rof.offsetTo(mDisplay.getWidth() / 2, mDisplay.getHeight() / 3);

		final SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
		// The onboarding below is shown only while getHasRun reports false for this manager.
		final TapTargetManager tapTargetManager = new TapTargetManager(getActivity(), 102, preferencesManager);

		if (!tapTargetManager.getHasRun()) {
			// The content pane is shown first so the visit button the first target points at is
			// visible.
			final ActionsContentView actionsContentView = (ActionsContentView) getActivity().findViewById(R.id.actionsContentView);
			actionsContentView.showContent();

			// Clicking the first target opens the actions pane, queues a second target with the
			// combined icon from getBitmap and starts that sequence.
			tapTargetManager.showSingleTapTarget(regularVisitName, getString(R.string.onboarding_visit_task_title), getString(R.string.onboarding_visit_task_description), new TapTargetView.Listener() {
				@Override
				public void onTargetClick(TapTargetView view) {
					super.onTargetClick(view);

					actionsContentView.showActions();
					final String target2Description = getString(R.string.onboarding_easy_access_description, getString(R.string.app_name));
					tapTargetManager.addTapTargetToSequence(rof, getString(R.string.onboarding_easy_access_title), target2Description);

					Bitmap bt = getBitmap();


					BitmapDrawable pro = new BitmapDrawable(getResources(), bt);
					((TapTarget) tapTargetManager.getSequenceList().get(0)).icon(pro);

					tapTargetManager.startTapTargetSequence();
				}
			});
		}
	}

	/**
	 * Draws the call, navigation and email icons side by side in that order. Width is the sum of
	 * the three widths and height the tallest of the three; for three 48-pixel icons the bitmap is
	 * 144 pixels wide, navigation starts at x=48 and email at x=96.
	 */
	private Bitmap getBitmap() {
		Bitmap navigationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.navigation_unselected);
		Bitmap emailBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.send_email_unselected);
		Bitmap callBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.call_accept_unselected);
		Bitmap bt = Bitmap.createBitmap(navigationBitmap.getWidth() + emailBitmap.getWidth() + callBitmap.getWidth(), Math.max(navigationBitmap.getHeight(), Math.max(emailBitmap.getHeight(), callBitmap.getHeight())), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bt);
		canvas.drawBitmap(callBitmap, 0, 0, null);
		canvas.drawBitmap(navigationBitmap, callBitmap.getWidth(), 0, null);
		canvas.drawBitmap(emailBitmap, navigationBitmap.getWidth() + callBitmap.getWidth(), 0, null);
		return bt;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Uses the application context captured in onAttach; only errors are acted on, by showing
		// the Play services error dialog for the returned error code.
		locationManager.onStart(currentApplicationContext, new EasyLocationManager.LocationManagerInterface() {
			@Override
			public void onSuccess(Bundle connectionHint) {

			}

			@Override
			public void onLocationChanged(Location location) {

			}

			@Override
			public void onError(EasyLocationManager.ErrorCode errorCode, ConnectionResult connectionResult) {
				GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), getActivity(), 69).show();
			}
		});

	}

	@Override
	public void onStop() {
		// Stops location updates before the base onStop so nothing keeps running while the
		// fragment is not visible.
		locationManager.onStop();
		super.onStop();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.customeractions_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final TextView regularVisitName = (TextView) view.findViewById(R.id.start_visit_textview_id);
		final TextView simpleVisitName = (TextView) view.findViewById(R.id.start_simple_visit_textview_id);
		// The text view used for the visitless tasks entry; it stays hidden unless a visitless
		// task query is configured.
		TextView videoView = view.findViewById(R.id.visitless_tasks);



		// a custom title for the simple visit may come from the session
		if ((simpleVisitTaskName == null) && StringUtils.isNotBlank(mSessionParams.getSimpleVisitSLMTaskListName())) {

			// the flag value keeps the label from the resources
			if (!mSessionParams.getSimpleVisitSLMTaskListName().equals(KEY_USE_SIMPLE_VISIT_FROM_RESOURCES)) {
				simpleVisitTaskName = mSessionParams.getSimpleVisitSLMTaskListName();
				simpleVisitName.setText(simpleVisitTaskName);
			}
		}


		// The button is hidden for new customers and when no simple visit task id is configured.
		if (!isOldCustomer || StringUtils.isBlank(mConfiguration.getSimpleVisitSLMTaskID())) // only for old customers or if no taskName exists
		{
			simpleVisitName.setVisibility(View.GONE);
		}


		// set up UI if visit started on Creation
		if (hasVisitStarted) {
			// Applies the same started-visit button states as setUpViewsIfVisitHasStarted, for a
			// view created after the visit began.
			if (mSessionParams.isSimpleVisit()) {
				regularVisitName.setVisibility(View.GONE);
				// display an extra icon to distinguish start from end states visually
				simpleVisitName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visit_end_icon, 0, 0, 0);
				simpleVisitName.setText(getString(R.string.SimpleVisitEndLbl));
			} else {
				regularVisitName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visit_end_icon, 0, 0, 0);
				simpleVisitName.setVisibility(View.GONE);
				regularVisitName.setText(getString(R.string.CustomerDetailsEndVisitBtnText));
			}
		}

		// Both buttons follow one rule: with no customer id they show an error; before the visit
		// starts they run the start script of their kind; after it starts either button runs the
		// end visit script.
		regularVisitName.setOnClickListener(new OnClickListenerWrapper(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (StringUtils.isEmpty(selectedcusid)) {
					// show error friendly error dialog
					ErrorManager.getInstance().showFriendlyErrorMessage(getString(R.string.CustomerIDEmpty));
					return;
				}

				if (!hasVisitStarted) {
					visitOnclick = CustomerDetailsScripting.ScriptingEnum.START_VISIT_ONCLICK;
					executeCustomerDetailsScripting();
				} else {
					executeScriptingForEndVisit();
				}
			}
		}));

		simpleVisitName.setOnClickListener(new OnClickListenerWrapper(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (StringUtils.isEmpty(selectedcusid)) {
					ErrorManager.getInstance().showFriendlyErrorMessage(getString(R.string.CustomerIDEmpty));
					return;
				}

				if (!hasVisitStarted) {
					visitOnclick = CustomerDetailsScripting.ScriptingEnum.SIMPLE_VISIT_ONCLICK;
					executeCustomerDetailsScripting();
				} else {
					executeScriptingForEndVisit();
				}
			}
		}));

		// The adapter made in onAttach is attached to the new view, which matters when the
		// retained instance gets a new view.
		if (adapter != null) {
			setListAdapter(adapter);
		}

		getListView().setOnItemClickListener(new OnItemClickListenerWrapper(getListView().getOnItemClickListener()));
		String visitlesTaskType = "";
		// The visitless tasks entry appears only when a query is configured. The query runs
		// offline, and when several rows come back the last row's task type and description win,
		// because each pass overwrites them.
		if(!TextUtils.isEmpty(mConfiguration.getVisitlessTaskQuery())){
			JSONArray taskTypes = InteractingWithDatabaseManager.executeQueryOffline(getContext(),mConfiguration.getVisitlessTaskQuery(),new CoreDatabaseProperties(getContext()));
			try {
				// A parse failure leaves the task type as empty string and the label text from the
				// layout, yet the label is still shown.
				JSONArray data = taskTypes.getJSONObject(0).getJSONArray("data");
				for (int i = 0;i < data.length();i++){

					JSONObject taskObj = data.getJSONObject(i);
					visitlesTaskType = taskObj.optString("tasktypeid");
					videoView.setText(taskObj.getString("description"));

				}
			}catch (Exception e){
				e.printStackTrace();
			}

			videoView.setCompoundDrawables(new IconicsDrawable(getActivity(),"cmd_checkbox_marked_outline").sizeDp(28),null,null,null);
			videoView.setCompoundDrawablePadding(20);
			videoView.setVisibility(View.VISIBLE);
		}

		// The lambda needs an effectively final copy; a click opens the external task list for
		// that task type with startActivity, so no result marks any row.
		final String finalVisitlesTaskType = visitlesTaskType;
		videoView.setOnClickListener( b -> {
			openTaskListInMerchandise(finalVisitlesTaskType);

		});

	}

	@Override
	public void onAttach(Activity activity) {


		// onAttach runs before onCreate and onViewCreated, so the context, listener, customer id
		// and adapter set here are ready for them.
		currentApplicationContext = activity.getApplicationContext();
		// Throws ClassCastException if the host activity does not implement
		// OnCustomerDetailsListener.
		onCustomerDetailslistener = (OnCustomerDetailsListener) activity;

		final Intent activityIntent = activity.getIntent();
		// The launching intent must carry extras; with none, the getString below throws. A missing
		// "cusid" becomes empty string.
		final Bundle extras = activityIntent.getExtras();

		// The salesman is read once per attach and used by the loader, SendEndVisitInfoAsyncTask
		// and insertGPSPosition.
		currentSlm = mSessionParams.getCurrentSlm();
		isOldCustomer = this.getArguments().getBoolean("isOldCustomer");
		selectedcusid = Utils.returnDefaultValueToNullString(extras.getString("cusid"), "");

		// Kept when the retained instance is attached again, so the existing rows are reused
		// instead of being lost.
		if (customerActions == null) {
			customerActions = new ArrayList<CustomerActionListItems>();
		}

		// ERROR MANAGEMENT
		if (StringUtils.isEmpty(selectedcusid)) {
			ErrorManager.getInstance().showFriendlyErrorMessage(getString(R.string.CustomerIDEmpty));
		}

		// A new adapter is made on every attach, wrapping the current list, so it holds the new
		// activity.
		adapter = new CustomerTaskListAdapter(activity, R.layout.cus_visit_actions_item, customerActions);

		super.onAttach(activity);
	}

	// ############# OnActivityResult ############################
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (getActivity() == null) return;

		// Results arriving while the activity is gone or finishing are ignored, so no task is
		// marked done in that case.
		if (!getActivity().isFinishing()) {
			onActivityResultLogic(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDetach() {
		// Clears activity-bound references so the retained instance does not hold the old
		// activity; the listener checks elsewhere rely on this null.
		currentApplicationContext = null;
		progressDialog = null;
		onCustomerDetailslistener = null;
		super.onDetach();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Each row click goes through getCusActions and the scripting engine rather than starting
		// the task directly.
		v.setPressed(true);

		getCusActions(position);

	}

	// ############# OnCreateOptionsMenu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.customervisitactions_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		if (item.getItemId() == R.id.closeAllPendingVisitsCustomerDetails) {
			showCloseAllPendingVisits();
		}


		// Every menu item is reported as handled, the close-all item included.
		return true;
	}

	/**
	 * ============================================================= ---------------------- UTILITY METHODS -----------------------
	 * =============================================================
	 */

	private class StartVisitTask extends AsyncTask<String, Void, DbResult> {

		@Override
		protected DbResult doInBackground(String... args) {

			DbResult result = new DbResult();

			// Empty arguments give an error result, which onPostExecute reports as a fatal
			// message.
			if (args.length <= 0) {
				result.setErrorOccured(true);
				return result;
			}

			// The customer list cache supplies the selected date that is stored with the start
			// record.
			final CustomerListActivityCachedObj customerListCache = mSessionParams.getCustomerListXML();
			final CustomerVisitActions customerVisitAction;

			// Visits from the agenda use creation point 2 and also pass the activity id (args[3]);
			// other visits use 0 without it. args[4] is the visit date from the "adriddest"
			// argument.
			if (fromAgenda) {
				customerVisitAction = new CustomerVisitActions(args[0], args[1], args[2], args[4], customerListCache.getDateSelected(),2,slmtasklistid,args[3]);

			} else {
				customerVisitAction = new CustomerVisitActions(args[0], args[1], args[2], args[4], customerListCache.getDateSelected(),0,slmtasklistid);
			}

			// The current location, which may be null, is sent with the start record.
			final Location locationToSend = locationManager.getCurrentLocation();
			// Runs on the background thread and calls getActivity, so the fragment must stay
			// attached until the start record is written.
			result = customerVisitAction.startVisit(getActivity(), getActivity().getString(R.string.UnknownErrorCommandToServer), locationToSend);

			return result;
		}

		@Override
		protected void onPostExecute(DbResult result) {

			// If result is successful, load the customer actions
			if ((result != null) && (!result.getErrorOccured())) {

				// The text form of the result object becomes the session's visit id, and the host
				// activity is told the id is set.
				final String visitID = result.getResult().toString();
				mSessionParams.setVisitID(visitID);

				if (onCustomerDetailslistener != null) {
					onCustomerDetailslistener.SendCommand(OnCustomerDetailsListener.COMMAND.VISIT_ID_IS_SET);
				}

				// For a regular visit with field service on (1) and a service order type other
				// than 0, a service order row is inserted first and the tasks load only after that
				// succeeds; otherwise they load at once.
				if (!mSessionParams.isSimpleVisit() && (mConfiguration.getFieldService() == 1) && (type != 0)) {
					final InsertToTBLServiceOrdersAsyncTask insertToTBLServiceOrdersAsyncTask = new InsertToTBLServiceOrdersAsyncTask();
					insertToTBLServiceOrdersAsyncTask.execute();
				} else {
					initLoader();
				}
			} else {
				showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
			}
		}

	}

	/**
	 * Counts rows whose action is none of BLANK, ENDVISIT and COMMENTS, ignoring case. For rows
	 * PHOTO, COMMENTS and ENDVISIT the count is 1, which lets a simple visit auto-start its only
	 * real task.
	 */
	private int numberOfTasks() {

		if (customerActions == null) {
			return 0;
		}

		int count = 0;

		for (CustomerActionListItems item : customerActions) {
			if ((!item.getAction().equalsIgnoreCase(BLANK_CODE) && !item.getAction().equalsIgnoreCase(ENDVISIT_CODE)) && !item.getAction().equalsIgnoreCase(COMMENTS_CODE)) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Marks the first row whose task id, written as decimal text, equals the given string, then
	 * stops. The match is textual: "07" does not match task 7, and an id with no row changes
	 * nothing.
	 */
	private void updateImageAsCurrent(String slmidTask) {
		int count = adapter.getCount();

		for (int i = 0; i < count; i++) {
			if (Integer.valueOf(adapter.getItem(i).getSLMTaskID()).toString().equals(slmidTask)) {
				adapter.getItem(i).setActionDone();
				getListView().invalidateViews();
				return;
			}
		}

	}

	/** 
	 * Starts an Action from the ListView
	 *
	 * @param actionIndex the index of the action; -1 runs the end visit checks instead
	 */
	public void startCusAction(Integer actionIndex) {
		// -1 is the end visit signal: it shows the action views that executeScriptingForEndVisit
		// hid and runs the end checks instead of opening a task.
		if (actionIndex == -1)
		{
			setVisitActionsEnabled(true);
			checkIfVisitCanEnd();
			return;
		}
		// The index is saved to preferences before the launch, so a reload or
		// SetTaskCompletedToPreferences can still tell which row was running.
		SharedPreferencesManager.getInstance().setCurrentTaskAction(actionIndex);

		currentAction = actionIndex.intValue();

		// Throws IndexOutOfBoundsException when the index is outside the loaded list.
		final CustomerActionListItems currentActionListItem = this.customerActions.get(actionIndex);
		final String action = currentActionListItem.getAction();

		// Set by the branches that fail; one toast at the end of the method shows it.
		String errorMessage = null;

		if (action.equalsIgnoreCase(MERCHANDIZE_CODE))
		{
			final int MerchScenarioID = currentActionListItem.getScenarioID();
			final int SavedCategory = currentActionListItem.getMerchCategoryID();
			// The customer id is read again from the launching intent rather than from
			// selectedcusid.
			final String selectedCusid = Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), "");
			final Intent merchandizeIntent;

			// A scenario or category value of -1 means "not set". With neither set, the intro
			// screen opens for the customer. With both set, getUseMerchIntro decides between the
			// intro screen and the single-category screen. With only a scenario set, the intro
			// screen opens with that scenario; with only a category set, it opens with that
			// category saved.
			if ((MerchScenarioID == -1) && (SavedCategory == -1)) {
				merchandizeIntent = new Intent(getActivity(), MerchandizeIntroActivity.class);
				merchandizeIntent.putExtra("cusid", selectedCusid);
				merchandizeIntent.putExtra("slmtaskid", currentActionListItem.getSLMTaskID());
			} else if ((currentActionListItem.getUseMerchIntro() == 1) && (MerchScenarioID != -1) && (SavedCategory != -1)) {
				merchandizeIntent = new Intent(getActivity(), MerchandizeIntroActivity.class);
				merchandizeIntent.putExtra("MerchScenarioID", MerchScenarioID);
				merchandizeIntent.putExtra("hasScenario", true);
				merchandizeIntent.putExtra("cusid", selectedCusid);
				merchandizeIntent.putExtra("slmtaskid", currentActionListItem.getSLMTaskID());
				// the intro screen opens with this category selected
				merchandizeIntent.putExtra("SavedCategory", SavedCategory);
			} else if ((MerchScenarioID != -1) && (SavedCategory != -1)) {
				merchandizeIntent = new Intent(getActivity(), MerchandizeActivity.class);
				merchandizeIntent.putExtra("MerchScenarioID", MerchScenarioID);
				merchandizeIntent.putExtra("categoryID", SavedCategory);
				merchandizeIntent.putExtra("one-category", true);
				merchandizeIntent.putExtra("cusid", selectedCusid);
				merchandizeIntent.putExtra("slmtaskid", currentActionListItem.getSLMTaskID());
			}
			else if ((MerchScenarioID != -1) && (SavedCategory == -1)) {
				merchandizeIntent = new Intent(getActivity(), MerchandizeIntroActivity.class);
				merchandizeIntent.putExtra("MerchScenarioID", MerchScenarioID);
				merchandizeIntent.putExtra("hasScenario", true);
				merchandizeIntent.putExtra("cusid", selectedCusid);
				merchandizeIntent.putExtra("slmtaskid", currentActionListItem.getSLMTaskID());
			} else {
				merchandizeIntent = new Intent(getActivity(), MerchandizeIntroActivity.class);
				merchandizeIntent.putExtra("cusid", selectedCusid);
				merchandizeIntent.putExtra("slmtaskid", currentActionListItem.getSLMTaskID());
				merchandizeIntent.putExtra("SavedCategory", SavedCategory);
			}

			// The literal 200 is matched by the case 200 in onActivityResultLogic.
			startActivityForResult(merchandizeIntent, 200);
		} else if (action.equalsIgnoreCase(MERCHANDISE_PLUS_CODE)) { // NEW Merchandise PLUS
			// Launches an external application; a missing application raises
			// ActivityNotFoundException, which opens the MissingApp dialog below.
			Intent merchanizePlusIntent = prepareMerchPlusIntent();
			try {
				startActivityForResult(merchanizePlusIntent, RequestCodes.MERCHANDISE_PLUS);
			} catch (ActivityNotFoundException e) {

				// Each external task kind opens the same MissingApp dialog with its own mAppTitle
				// argument when its application is not installed.
				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 7);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}
		} else if (action.equalsIgnoreCase(BLANK_CODE)) {// Blank tasks
			// do nothing
		} else if (action.equalsIgnoreCase(COMMENTS_CODE)) {
			// The comment screen receives every extra of the launching intent.
			final Intent commentsIntent = new Intent(getActivity(), InsertCommentActivity.class);
			commentsIntent.putExtras(getActivity().getIntent());
			startActivityForResult(commentsIntent, RequestCodes.VISIT_ACTIONS_TO_COMMENTS);
		} else if (action.equalsIgnoreCase(PHOTO_CODE)) {
			final Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
			cameraIntent.putExtras(getActivity().getIntent().getExtras());
			cameraIntent.putExtra("slmtaskid", currentActionListItem.getSLMTaskID());
			startActivityForResult(cameraIntent, RequestCodes.NEWPHOTO);
		} else if (action.equalsIgnoreCase(LOCATION_CODE)) {
			startGPSLocationFinder();
		} else if (action.equalsIgnoreCase(SALES_CODE)) {
			// Existing sales documents of this task in the visit are looked up first;
			// GetSalesOrderExistingItems then opens a new order or lists the saved ones.
			GetSalesOrderExistingItems task = new GetSalesOrderExistingItems(false, SALES_CODE);// Sales Order
			task.execute(currentActionListItem.getSLMTaskID(), mSessionParams.getVisitID());
		} else if (action.equalsIgnoreCase(SALESPLUS_CODE)) {
			GetSalesOrderExistingItems task = new GetSalesOrderExistingItems(false, SALESPLUS_CODE);
			task.execute(currentActionListItem.getSLMTaskID(), mSessionParams.getVisitID());
		} else if (action.equalsIgnoreCase(EXVANPLUS_CODE)) // NEW Exvan PLUS
			{
			startEXVANPlus();
		} else if (action.equalsIgnoreCase(FIELD_SERVICE_CODE)) {
			// A field service task needs field service enabled (1) and a damage record on the row;
			// otherwise a matching message is toasted.
			if (mConfiguration.getFieldService() == 1) {
				// validate damage record first
				if ((currentActionListItem.getDamageRecordID() != null)) {
					final Intent fieldServiceIntent = prepareFieldServiceIntent(currentActionListItem.getDamageRecordID());
					try {
						startActivityForResult(fieldServiceIntent, RequestCodes.FIELD_SERVICE);
					} catch (ActivityNotFoundException e) {

						DialogFragment newFragment = new MissingApp();
						Bundle args = new Bundle();
						args.putInt("mAppTitle", 5);
						newFragment.setArguments(args);
						newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
					}

				} else {
					errorMessage = getActivity().getString(R.string.FieldServiceNoDamageRecordSetMessage);
				}
			} else {
				errorMessage = getActivity().getString(R.string.FieldServiceNotAllowedMessage);
			}
		} else if (action.equalsIgnoreCase(ESIGNATURE_CODE)) {
			goToSignatureActivity();
		} else if (action.equalsIgnoreCase(SIMPLE_VISIT_CODE)) {
			final Intent simpleVisitIntent = new Intent(getActivity(), SimpleVisitFragmentActivity.class);
			simpleVisitIntent.putExtras(getActivity().getIntent().getExtras());
			simpleVisitIntent.putExtra("simple_visit_title", currentActionListItem.getTaskDescription());
			simpleVisitIntent.putExtra("taskid", currentActionListItem.getSLMTaskID());
			startActivityForResult(simpleVisitIntent, RequestCodes.SIMPLE_VISIT);
		} else if (action.equalsIgnoreCase(EXVANSALES_CODE)) {

			Intent exvanIntent = null;
			// The error text is preset and cleared only when building the intent succeeds. If
			// preparing throws, the intent stays null, nothing starts and the preset text is
			// toasted.
			errorMessage = "Problem in starting Exvan Document Action";

			try {
				exvanIntent = prepareExvanSalesIntent();
				errorMessage = null;
			} catch (Exception e) {
			}

			try {
				if (exvanIntent != null) startActivityForResult(exvanIntent, RequestCodes.NEWSALES);
			} catch (ActivityNotFoundException e) {

				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 3);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}

		} else if (action.equalsIgnoreCase(EXVAN_VIEW)) {

			Intent exvanIntent = null;
			errorMessage = "Problem in starting Exvan View Action";

			try {
				exvanIntent = prepareXVanViewIntent(currentActionListItem.getTaskDescription());
				errorMessage = null;
			} catch (Exception e) {
			}

			try {
				if (exvanIntent != null) startActivityForResult(exvanIntent, RequestCodes.EXVAN_VIEW);
			} catch (ActivityNotFoundException e) {

				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 3);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}

		} else if (action.equalsIgnoreCase(COLLECTION)) {
			final Intent collectionIntent = prepareCollectionIntent();
			try {
				startActivityForResult(collectionIntent, RequestCodes.COLLECTION);
			} catch (ActivityNotFoundException e) {

				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 6);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}
		} else if (action.equalsIgnoreCase(COLLECTION_VIEW)) {
			final Intent collectionViewIntent = prepareCollectionViewIntent();
			try {
				startActivityForResult(collectionViewIntent, RequestCodes.COLLECTION_VIEW);
			} catch (ActivityNotFoundException e) {

				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 6);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}
		} else if (action.equalsIgnoreCase(BENCHMARKS)) {
			final Intent benchmarksIntent = prepareBenchmarksIntent(currentActionListItem);
			try {
				startActivityForResult(benchmarksIntent, RequestCodes.BENCHMARKS);
			} catch (ActivityNotFoundException e) {

				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 11);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}
		} else if (action.equalsIgnoreCase(MUSICUSES)) {
			final Intent musicUsesIntent = prepareMusicUsesIntent();

			try {
				startActivityForResult(musicUsesIntent, RequestCodes.MUSICUSES);
			} catch (ActivityNotFoundException e) {

				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 8);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}
		} else if (action.equalsIgnoreCase(SECOND_DISPLAYS) | action.equalsIgnoreCase(SECOND_DISPLAYS_FOR_CHECKOUTS)) {
			final Intent seconddisplaysIntent = prepareSecondDisplaysIntent(action); // action is also passed in order to determine the list which the second application must show
			try {
				startActivityForResult(seconddisplaysIntent, RequestCodes.SECOND_DISPLAYS);
			} catch (ActivityNotFoundException e) {

				DialogFragment newFragment = new MissingApp();
				Bundle args = new Bundle();
				args.putInt("mAppTitle", 9);
				newFragment.setArguments(args);
				newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
			}
		} else if (action.equalsIgnoreCase(LOCATION_TASK_NAME)) {
			final Intent locationMapIntent = prepareLocationMapIntent(currentActionListItem);
			try {
				startActivityForResult(locationMapIntent, RequestCodes.LOCATION_MAP_TASK_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// This message and the other errorMessage values are toasted once, after the
				// branch chain.
				errorMessage = "Location map activity not found";
			}
		} else if (action.equalsIgnoreCase(START_INTENT)) {

			try {
				// Any exception, such as a missing action parameter thrown by prepareStartIntent
				// or no activity for the action, becomes a toast carrying the exception message.
				startActivityForResult(prepareStartIntent(currentActionListItem), RequestCodes.START_INTENT);
			} catch (Exception e) {
				errorMessage = getString(R.string.VisitActionsStartIntentError, e.getMessage());
			}
		} else if (action.equalsIgnoreCase(UPLOADMEDIA)) {
			Intent uploadMediaIntent = prepareUploadMedia();
			startActivityForResult(uploadMediaIntent, RequestCodes.NEWUPLOADMEDIA);
		} else if (action.equalsIgnoreCase(PHOTOPLUS)) // NEW CAMERA
			{
			try {
				startActivityForResult(preparePhotoPlusIntent(currentActionListItem), RequestCodes.PHOTOPLUS);
			} catch (ActivityNotFoundException e) {
				errorMessage = "New Camera Activity not found";
			}

		} else if (action.equalsIgnoreCase(REPORT)) {
			if (onCustomerDetailslistener != null) {
				// The first action parameter is the report id, or "-1" when the row has none;
				// nothing is sent when there is no listener.
				String reportid  =  "-1";
				if(!(customerActions.get(currentAction).getActionParameters() == null) && !customerActions.get(currentAction).getActionParameters().isEmpty())
					reportid = customerActions.get(currentAction).getActionParameters().get(0);
				onCustomerDetailslistener.SendCommand(OnCustomerDetailsListener.COMMAND.REPORT_TASK_SELECTED, reportid);
			}

		} else if (action.equalsIgnoreCase(NEW_SIGNATURE)) {
			goToNewSignatureActivity();
		} else if (action.equalsIgnoreCase(DOCUMENT_VIEW)) {
			// Integer.parseInt throws NumberFormatException when the customer id is not a decimal
			// number.
			NavigationUtils.startSalesDocumentsList(getActivity(), "CUSACTIONS", Integer.parseInt(selectedcusid));
		} else {
			// An unknown action code resets currentAction to -1 so no later result marks a row,
			// then shows the unknown-action message.
			currentAction = -1;
			showVisitActionsDialogs(26);
		}

		// Posted to the UI thread with the long toast duration.
		if (errorMessage != null) {
			getActivity().runOnUiThread(new DisplayToastMessage(this.getActivity(), errorMessage, Toast.LENGTH_LONG));
		}

	}

	/**
	 * Uses RequestCodes.NEWSALES, so its result is handled by the same case as the plain sales
	 * document screen.
	 */
	private void startEXVANPlus() {

		Intent exvanIntent = null;

		// A failure while preparing only shows a toast; the start below still runs with the
		// current exvanIntent value.
		try {
			exvanIntent = prepareExvanSalesPlusIntent();
		} catch (Exception e) {
			getActivity().runOnUiThread(
					new DisplayToastMessage(this.getActivity(), getActivity().getString(R.string.ExvanUnknownErrorMessage), Toast.LENGTH_LONG));
		}

		try {
			startActivityForResult(exvanIntent, RequestCodes.NEWSALES);
		} catch (ActivityNotFoundException e) {

			DialogFragment newFragment = new MissingApp();
			Bundle args = new Bundle();
			args.putInt("mAppTitle", 3);
			newFragment.setArguments(args);
			newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
		}
	}

	/**
	 * Task and sdt ids are put as strings here, while prepareSalesIntent puts the same keys as
	 * ints. Like the other builders, it reads the row at currentAction.
	 */
	private Intent prepareSalesPlusIntent() {

		// ################## Sales Plus Extras ##################
		Intent salesPlusIntent = new Intent();
		salesPlusIntent.setComponent(new ComponentName("gr.mivilin.pocketbiz.sales",
				"gr.mivilin.salesorder.ui.activity.SalesOrderActivity"));

		salesPlusIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		salesPlusIntent.putExtra("visitid", mSessionParams.getVisitID());
		salesPlusIntent.putExtra("customerid",
				Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		salesPlusIntent.putExtra("taskid", Integer.toString(customerActions.get(currentAction).getSLMTaskID()));
		salesPlusIntent.putExtra("sdtid", Integer.toString(customerActions.get(currentAction).getSdtid()));

		salesPlusIntent.putExtra("requestid", this.requestId);

		salesPlusIntent.putExtra("theme", mConfiguration.getTheme());

		return salesPlusIntent;
	}

	/**
	 * Used for the SALES code; its result comes back under RequestCodes.NEWSALES.
	 */
	private Intent prepareSalesIntent() {

		// ################## Sales Extras ##################
		// The sales crash flag is cleared just before the sales application opens.
		SharedPreferencesManager.getInstance().setSalesCrashed(false);

		Intent salesIntent = new Intent();
		salesIntent.setComponent(new ComponentName("gr.mivilin.merchandize.salesorder",
				"gr.mivilin.merchandize.salesorder.SalesOrderActivity"));

		salesIntent.putExtra("customerid",
				Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		salesIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		salesIntent.putExtra("sdtid", customerActions.get(currentAction).getSdtid());
		salesIntent.putExtra("visitid", mSessionParams.getVisitID());
		salesIntent.putExtra("taskid", customerActions.get(currentAction).getSLMTaskID());
		// The visit date is added only when the configuration defines dates (1) and the session
		// holds one, formatted for the default time zone.
		if (mConfiguration.getDefineDate() == 1 && mSessionParams.getVisitDate() != null) {
			salesIntent.putExtra("visitdate", new DateFormatter().formatDateToDefaultTimeZone(mSessionParams.getVisitDate()));
		}

		return salesIntent;
	}

	private Intent prepareMerchPlusIntent() {

		// ################## Merchandise Plus Extras ##################
		Intent merchandisePlusIntent = new Intent();
		merchandisePlusIntent.setComponent(new ComponentName("gr.mivilin.merchandise",
				"gr.mivilin.presentation.ui.IssuedDocumentsActivity"));

		merchandisePlusIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		merchandisePlusIntent.putExtra("visitid", mSessionParams.getVisitID());
		merchandisePlusIntent.putExtra("customerid",
				Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		merchandisePlusIntent.putExtra("taskid", Integer.toString(customerActions.get(currentAction).getSLMTaskID()));
        // The row's scenario id travels as the document type id, as a string.
        merchandisePlusIntent.putExtra("documenttypeid", Integer.toString(customerActions.get(currentAction).getScenarioID()));

		merchandisePlusIntent.putExtra("requestid", this.requestId);

		merchandisePlusIntent.putExtra("theme", mConfiguration.getTheme());

		return merchandisePlusIntent;
	}

	private Intent preparePhotoPlusIntent(CustomerActionListItems listItem) {

		// The camera screen gets every launching extra plus the task id and the task description
		// as its title.
		Intent cameraIntent = new Intent(getActivity(), NewCameraActivity.class);
		cameraIntent.putExtras(getActivity().getIntent().getExtras());
		cameraIntent.putExtra("slmtaskid", listItem.getSLMTaskID());
		cameraIntent.putExtra("title", listItem.getTaskDescription());

		return cameraIntent;
	}


	/**
	 * Every task start goes through CustomerActionsScripting with START_ACTION: the row position
	 * is passed as the Java method parameter and the task id as a string, together with this
	 * fragment. The row must exist, or get throws.
	 */
	private void getCusActions(int position) {

		final CustomerActionListItems listItem = customerActions.get(position);

		final CustomerActionsScripting customerActionScripting = new CustomerActionsScripting(getActivity(), selectedcusid);
		customerActionScripting.setShowDialogListener(listener);
		customerActionScripting.setJavaMethodParameters(position);
		customerActionScripting.setSLMTaskID(String.valueOf(listItem.getSLMTaskID()));
		customerActionScripting.executeScript(CustomerActionsScripting.ScriptingEnum.START_ACTION,this);
	}

	/**
	 * Puts the task id as an int, with the theme from the configuration.
	 */
	private Intent prepareMusicUsesIntent() {

		// ################## Music Uses Extras ##################
		Intent musicUsesIntent = new Intent();
		musicUsesIntent.setComponent(new ComponentName("gr.mivilin.musicuses", "gr.mivilin.musicuses.MusicUseMainActivity"));

		musicUsesIntent.putExtra("customerid",
				Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		musicUsesIntent.putExtra("requestid", this.requestId);

		musicUsesIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		musicUsesIntent.putExtra("visitid", mSessionParams.getVisitID());
		musicUsesIntent.putExtra("taskid", customerActions.get(currentAction).getSLMTaskID());
		musicUsesIntent.putExtra("theme", mConfiguration.getTheme());
		
		return musicUsesIntent;
	}

	private Intent prepareSecondDisplaysIntent(String action) {

		// ################## Second Displays Plus Extras ##################
		Intent secondDisplaysIntent = new Intent();
		secondDisplaysIntent.setComponent(new ComponentName("gr.mivilin.pocketbizseconddisplays",
				"gr.mivilin.pocketbizseconddisplays.SecondDisplayListActivity"));

		secondDisplaysIntent.putExtra("customerid",
				Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		secondDisplaysIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		secondDisplaysIntent.putExtra("visitid", mSessionParams.getVisitID());
		secondDisplaysIntent.putExtra("taskid", customerActions.get(currentAction).getSLMTaskID());
		// The action code tells the receiving application which list to show, as the comment in
		// startCusAction notes.
		secondDisplaysIntent.putExtra("action", action);

		return secondDisplaysIntent;
	}

	private Intent prepareCollectionIntent() {

		// ################## New Collection Extras ##################
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("gr.mivilin.pocketbizcollection", "gr.mivilin.pocketbizcollection.CollectionMainActivity"));

		intent.putExtra("customerid",
				Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		intent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		intent.putExtra("visitid", mSessionParams.getVisitID());
		intent.putExtra("taskid", customerActions.get(currentAction).getSLMTaskID());
		// The collection screen also gets the row's fdtid.
		intent.putExtra("fdtid", customerActions.get(currentAction).getFdtid());

		intent.putExtra("theme", mConfiguration.getTheme());
		return intent;
	}

	private Intent prepareCollectionViewIntent() {

		// ################## New Collection Extras ##################
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("gr.mivilin.pocketbizcollection", "gr.mivilin.pocketbizcollection.FidPresentationActivity"));

		intent.putExtra("customerid",
				Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		intent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		intent.putExtra("visitid", mSessionParams.getVisitID());
		intent.putExtra("taskid", customerActions.get(currentAction).getSLMTaskID());

		intent.putExtra("theme", mConfiguration.getTheme());

		return intent;
	}

	/**
	 * This method prepares Intent to start the Surveys application
	 */
	private Intent prepareBenchmarksIntent(final CustomerActionListItems pListClickedItem) {
		// ################## Benchmarks Plus Extras ##################
		Intent benchmarksIntent = new Intent();
		// Although used for the BENCHMARKS code, the intent opens the surveys introduction screen.
		benchmarksIntent.setComponent(new ComponentName("gr.mivilin.surveys",
				"gr.mivilin.surveys.SurveysIntroActivity"));

		// visitid is put before the extras are copied, so a "visitid" in the launching extras
		// would replace it; the keys put after the copy replace theirs.
		benchmarksIntent.putExtra("visitid", mSessionParams.getVisitID());
		
		Bundle extras = getActivity().getIntent().getExtras();
		benchmarksIntent.putExtras(extras);
		
		benchmarksIntent.putExtra("surveyid", pListClickedItem.getSurveyID());
		benchmarksIntent.putExtra("slmtaskid", pListClickedItem.getSLMTaskID());
		benchmarksIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		benchmarksIntent.putExtra("cusid", mSessionParams.getCurrentCus().getCusid());
		benchmarksIntent.putExtra("taskDescription", pListClickedItem.getTaskDescription());
		
		benchmarksIntent.putExtra("scid", mSessionParams.getCurrentCus().getRelatedID());


		return benchmarksIntent;
	}

	/**
	 * This method prepares Intent to start the Location Map Activity
	 */
	private Intent prepareLocationMapIntent(final CustomerActionListItems pListClickedItem) {
		// Same order as prepareBenchmarksIntent: visitid first, then the launching extras, then
		// the explicit cusid and taskDescription.
		Intent locationMapIntent = new Intent(getActivity(), MapTaskActivity.class);

		locationMapIntent.putExtra("visitid", mSessionParams.getVisitID());
		
		Bundle extras = getActivity().getIntent().getExtras();
		locationMapIntent.putExtras(extras);
		
		locationMapIntent.putExtra("cusid", mSessionParams.getCurrentCus().getCusid());
		locationMapIntent.putExtra("taskDescription", pListClickedItem.getTaskDescription());
		
		return locationMapIntent;
	}

	/**
	 * Builds an Intent whose action is the first action parameter of the task.
	 */
	private Intent prepareStartIntent(final CustomerActionListItems pListClickedItem) {

		// A missing or null first parameter throws a RuntimeException, which startCusAction turns
		// into a toast.
		if ((pListClickedItem.getActionParameters().size() == 0) || (pListClickedItem.getActionParameters().get(0) == null)) {
			throw new RuntimeException("You have not declared an ActionParameter1 for the START_INTENT action task");
		}

		// The first action parameter becomes the intent action; no component or extras are set, so
		// the platform resolves which activity handles it.
		Intent locationMapIntent = new Intent(pListClickedItem.getActionParameters().get(0));

		return locationMapIntent;
	}

	private Intent prepareUploadMedia() {
		Intent uploadMediaIntent = new Intent(getActivity(), CreateMediaActivity.class);
		uploadMediaIntent.putExtras(getActivity().getIntent().getExtras());
		// The upload screen receives the task id under its own key.
		uploadMediaIntent.putExtra(CreateMediaActivity.SLMTASKLISTID_KEY_ARGS, customerActions.get(currentAction).getSLMTaskID());
		return uploadMediaIntent;
	}

	/**
	 * Get the mandatory tasks which have not been done
	 *
	 * @return ArrayList<CustomerActionListItems> of all the mandatory tasks which have not been done
	 */
	public ArrayList<CustomerActionListItems> getNotFinishedMandatoryTasks() {

		// Keeps list order; an empty result means no mandatory task blocks the end of the visit.
		ArrayList<CustomerActionListItems> mandatoryTask = new ArrayList<CustomerActionListItems>();

		for (int i = 0; i < customerActions.size(); i++) {
			if ((customerActions.get(i).isMandatory()) && (!customerActions.get(i).getActionDone())) {
				mandatoryTask.add(customerActions.get(i));
			}
		}

		return mandatoryTask;
	}

	/**
	 * Called every time the user pushes the end visit button. Checks the mandatory tasks and the
	 * start time of the visit before the visit can end.
	 */
	private void checkIfVisitCanEnd() {
		// Three outcomes, in order: unfinished mandatory tasks are listed; otherwise a start date
		// later than now is reported; otherwise the host is asked to check for draft documents
		// before ending.
		Date endtime = new Date();

		ArrayList<CustomerActionListItems> mandatoryTaskNotDone = getNotFinishedMandatoryTasks();

		// if Tasks exist then show the notDoneTasks
		if (!mandatoryTaskNotDone.isEmpty()) {
			// Each unfinished mandatory task description goes on its own line after the heading
			// text.
			String above = getString(R.string.VisitActionsHasUnfinishedMandatoryTasks);
			for (int j = 0; j < mandatoryTaskNotDone.size(); j++) {
				above += "\n" + mandatoryTaskNotDone.get(j).getTaskDescription();
			}
			showCustomDialog(ShowDialogListener.ID.DIALOG_VISIT_ACTIONS_HAS_UNFINISHED_MANDATORY_TASKS, new Object[] { above });
		}

		else if (mSessionParams.getStartVisitDate() != null && endtime.compareTo(mSessionParams.getStartVisitDate()) < 0){

			// the end time must not be before the start time
			showCustomDialog(ShowDialogListener.ID.DIALOG_ERROR_ENDTIME_DATE_IS_BEFORE_STARTTIME, null);
		}

		else {
			// The listener must be non-null here; it becomes null in onDetach.
			onCustomerDetailslistener.SendCommand(OnCustomerDetailsListener.COMMAND.CHECK_FOR_XVAN_ASDRAFT_DOCUMENTS, 0);
		}
	}

	/**
	 * Starts the endVisit procedure
	 */
	public void startEndVisit() {
		// hasVisitStarted is cleared and the list emptied before the end task runs, so the buttons
		// can start a new visit afterwards.
		resetLogicAndViewsForVisit();
		endVisitBySelectedReason();
	}

	/**
	 * ===========================================================================================
	 * ---------------------- FUNCTION THAT HANDLES Android GPS SYSTEM
	 * --------------------------------------
	 * ===========================================================================================
	 */
	private void startGPSLocationFinder() {

		// Stops with a dialog when the device allows mock locations.
		if (!checkMockLocations()) {
			return;
		}

		Location location = locationManager.getCurrentLocation();

		// No fix available: a short toast, and the task stays not done.
		if (location == null) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(
						new DisplayToastMessage(getActivity(), getActivity().getString(R.string.CustomerDetailsToastNoLocation), Toast.LENGTH_SHORT));
			}
			return;
		}

		// 100 meters is used when the row has no first action parameter. A parameter of "25"
		// tightens the limit to 25 meters; a non-numeric one stops the task with a message naming
		// the task.
		float metersAccuraccy = 100; // Default parameter
		final ArrayList<String> actionParameters = customerActions.get(currentAction).getActionParameters();

		try {

			if (actionParameters.size() != 0) {
				metersAccuraccy = Float.parseFloat(actionParameters.get(0));
			}
		} catch (Exception pException) {
			showInformativeMessage("ActionParameter1 in task " + this.customerActions.get(currentAction).getTaskDescription() + " is not a valid float number (exception: " + pException.getMessage()
					+ ")");
			return;
		}

		// Example: with a limit of 100 and an accuracy of 140 meters the fix is rejected; at 60
		// meters it goes on to be inserted.
		if (location.getAccuracy() > metersAccuraccy) {
			showInformativeMessage(getString(R.string.VisitActionsGPSNotAccurate) + " (" + location.getAccuracy() + " meters)");
			return;
		}

		Log.w("LOCATION TASK ACCURACY", String.valueOf(location.getAccuracy()));

		// The insert runs in the background; its onPostExecute marks the row done only when the
		// database reports success.
		InsertingGPSLocationAsyncTask insertingGPSLocationAsyncTask = new InsertingGPSLocationAsyncTask();
		insertingGPSLocationAsyncTask.execute(location);
	}

	/**
	 * Set a completed task to Shared Preferences
	 * 
	 */
	public void SetTaskCompletedToPreferences(String... pSlmTaskid) {
		int slmTaskID;

		SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();

		// actionCompleted is set even when the list is empty, so the next finished load re-applies
		// the saved task index.
		actionCompleted = true;
		if ((this.customerActions == null) || (this.customerActions.size() == 0)) {
			return;
		}

		// An explicit task id string wins; otherwise the row at currentAction is used, falling
		// back to the index saved in preferences when currentAction is -1. A non-numeric id string
		// throws NumberFormatException.
		if (pSlmTaskid.length > 0) {
			slmTaskID = Integer.parseInt(pSlmTaskid[0]);
		} else {
			if (currentAction == -1) {
				currentAction = preferencesManager.getCurrentTaskAction();
			}
			slmTaskID = customerActions.get(currentAction).getSLMTaskID();
		}

		String preferenceStorage;

		// Task ids accumulate in one comma-separated string: with "12" stored, finishing task 15
		// stores "12,15". Finishing a task again appends its id again.
		if (!preferencesManager.getPendingVisitTasksCompleted().equals("")) {
			preferenceStorage = preferencesManager.getPendingVisitTasksCompleted() + "," + Integer.toString(slmTaskID);
		} else {
			preferenceStorage = Integer.toString(slmTaskID);
		}
		SharedPreferencesManager.getInstance().setPendingVisitTasksCompleted(preferenceStorage);
	}

	/*
	 * Marks the current task item as done in the list.
	 */
	private void updateSelectedImageAsCurrent() {
		// Reads currentAction directly, so it must be a valid index at this point.
		if ((this.customerActions == null) || (this.customerActions.size() == 0)) {
			return;
		}
		// Only the in-memory row changes here; the preference string is written by
		// SetTaskCompletedToPreferences.
		this.customerActions.get(currentAction).setActionDone();
		adapter.notifyDataSetChanged();
	}

//FA Service Order
private class InsertToTBLServiceOrdersAsyncTask extends
		AsyncTask<Void, Void, JSONArray> {
	@Override
	protected JSONArray doInBackground(Void... unused) {
		return insertIntoTblServiceOrders();
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		// A null result, which also comes from a type outside 1 to 4, is fatal and the task list
		// is not loaded.
		if (result == null) {
			showFatalMessage(getActivity().getString(
					R.string.ErrorRetrievingDataFromDatabase));
		} else {
			try {
				final JSONObject explrObject = result.getJSONObject(0);

				// Only a success flag on the first result object lets the task list load;
				// otherwise its description is shown as fatal.
				if (explrObject.getBoolean("success")) {
					Toast.makeText(getActivity(),R.string.CustomersDetailsServiceOrderSaved,Toast.LENGTH_LONG).show();
					initLoader();
				} else {
					showFatalMessage(explrObject.getString("description"));
				}
			} catch (JSONException e) {
				showFatalMessage(e.getMessage());
				e.printStackTrace();
			}
		}

	}

	private JSONArray insertIntoTblServiceOrders() {

		final String cusID = String.valueOf(selectedcusid);
		final String relatedID = mSessionParams.getCurrentCus().getRelatedID();
		final String slmID = String.valueOf(mSessionParams.getCurrentSlm().getSlmid());
		// Each insert makes a new UUID and stores it both in the field and as the session's
		// pending service order id, before the insert itself runs.
		soid = UUID.randomUUID().toString();
		mSessionParams.setPendingSOID(soid);
		JSONArray tblServiceOrdersResult = null;

		// Each type passes a different set of service order inputs: 1 none, 2 the asset id, 3
		// asset tag and serial number, 4 category, model, product, asset tag and serial number.
		switch (type) {
			case 1:// Replacement
				tblServiceOrdersResult = DatabaseFunctions.insertIntoTblServiceOrders(soid,cusID, relatedID, slmID,getActivity(),null);
				break;
			case 2:// Service
				tblServiceOrdersResult = DatabaseFunctions.insertIntoTblServiceOrders(soid,cusID, relatedID, slmID,SOFAID,getActivity(),null);
				break;
			case 3:// Installation
				tblServiceOrdersResult = DatabaseFunctions.insertIntoTblServiceOrders(soid,cusID, relatedID, slmID,SOAssetTag, SOSerialNo,getActivity(),null);
				break;
			case 4:// Withdrawal
				tblServiceOrdersResult = DatabaseFunctions.insertIntoTblServiceOrders(soid,cusID, relatedID, slmID,SOFACategoryID, SOFAModelID,SOFAProductID,SOAssetTag, SOSerialNo,getActivity(),null);
				break;
		}

		return tblServiceOrdersResult;
	}
}
	/**
	 * ===============================================================
	 * ---------------------- ON ACTIVITY RESULT -----------------------------
	 * ===============================================================
	 */
	/**
	 * @param requestCode
	 *            Request Code in Implicit Intent
	 * @param resultCode
	 *            Result Code returned by External Activities
	 * @param data
	 *            The returned data
	 */
	private void onActivityResultLogic(int requestCode, int resultCode, Intent data) {
		// Cleared first; only the branches that call SetTaskCompletedToPreferences set it again.
		actionCompleted = false;

		// Request codes pair with the launches in startCusAction, the resume methods and the
		// printing screen. Most branches mark the row at currentAction done in preferences and in
		// the list on success.
		switch (requestCode) {
			case RequestCodes.VISIT_ACTIONS_TO_COMMENTS: // Saved comment
				if (resultCode == Activity.RESULT_OK) {
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					getActivity().runOnUiThread(
							new DisplayToastMessage(getActivity(), getActivity().getString(R.string.VisitActionsOnActivityReturnCommentSavedMsg), Toast.LENGTH_SHORT));

				} else {

					// Not saved comment
					getActivity().runOnUiThread(
							new DisplayToastMessage(getActivity(), getActivity().getString(R.string.VisitActionsOnActivityReturnCommentNotSavedMsg), Toast.LENGTH_SHORT));

				}
				break;
			case RequestCodes.NEWPHOTO: // Camera
				// After marking, the next row is selected and started: with currentAction 2 in a
				// list of 5, row 3 starts; after the last row nothing more starts.
				if (resultCode == CameraActivity.RESULT_SAVE_AND_NEXT) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
					if (currentAction != -1) {
						ListView actionList = getListView();
						if (currentAction + 1 < actionList.getCount()) {
							actionList.setSelection(currentAction + 1);
							// directly call next action
							getCusActions(currentAction + 1);
						}
					}
				} else if (resultCode == Activity.RESULT_OK) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}
				break;
			case RequestCodes.SIMPLE_VISIT: // Select Visit Reason for simplevisit
				// RESULT_SAVE_AND_NEXT, which has the value of Activity.RESULT_CANCELED, also advances
				// to the next task. RESULT_SAVE_AND_EXIT only records the reason and marks the row.
				if (resultCode == SimpleVisitFragment.RESULT_SAVE_AND_NEXT) {

					// A missing reason id becomes "-1", and the reason is replaced only when a
					// description came back; the row is marked in the list even without one.
					String visitReasonId = Utils.returnDefaultValueToNullString(data.getStringExtra("selected_reason_id"), "-1");
					String visitReasonDescription = data.getStringExtra("selected_reason_description");
					int visitReasonIsSuccessful = data.getIntExtra("selected_reason_is_successful", 0);
					if (visitReasonDescription != null) {
						selectedVisitReason = new VisitReasonItem(visitReasonId, visitReasonDescription, visitReasonIsSuccessful);

					}
					updateSelectedImageAsCurrent();

					ListView actionList = getListView();
					// The next row starts directly after the simple visit screen returns with save
					// and next.
					if (currentAction + 1 < actionList.getCount()) {
						actionList.setSelection(currentAction + 1);
						// directly call next action
						getCusActions(currentAction + 1);
					}

				} else if (resultCode == SimpleVisitFragment.RESULT_SAVE_AND_EXIT) {
					// Save and exit stores the reason and marks the row without moving on.
					String visitReasonId = Utils.returnDefaultValueToNullString(data.getStringExtra("selected_reason_id"), "-1");
					String visitReasonDescription = data.getStringExtra("selected_reason_description");
					int visitReasonIsSuccessful = data.getIntExtra("selected_reason_is_successful", 0);
					if (visitReasonDescription != null) {
						selectedVisitReason = new VisitReasonItem(visitReasonId, visitReasonDescription, visitReasonIsSuccessful);

					}
					updateSelectedImageAsCurrent();
				}

				break;
			// RESULT_OK marks the task, SALES_CANCELED leaves it, DRAFTED_SALES_REMOVE deletes the
			// returned document from the local tables, and any other code toasts that the document
			// was not saved.
			case RequestCodes.NEWSALES: // OUTgoing
				if (resultCode == Activity.RESULT_OK) {

					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);

					getActivity()
							.runOnUiThread(new DisplayToastMessage(this.getActivity(), getActivity().getString(R.string.DocumentSaved), Toast.LENGTH_SHORT));

				} else if (resultCode == CustomResultCodes.SALES_CANCELED) {
					// Do nothing...
				} else if (resultCode == CustomResultCodes.DRAFTED_SALES_REMOVE) {

					// Removes the document of the closed sales order
					new DeleteSalesDocument(SALES_CODE).execute(data.getStringExtra("invmasterid"));

				} else {
					getActivity().runOnUiThread(
							new DisplayToastMessage(this.getActivity(), getActivity().getString(R.string.DocumentNotSaved), Toast.LENGTH_SHORT));

				}

				break;

			// Also receives the results of resumed draft sales documents, which start with this
			// request code.
			case RequestCodes.SALES_PLUS: // OUTgoing Plus
				if (resultCode == Activity.RESULT_OK) {

					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);

					getActivity()
							.runOnUiThread(new DisplayToastMessage(this.getActivity(), getActivity().getString(R.string.DocumentSaved), Toast.LENGTH_SHORT));

				} else if (resultCode == CustomResultCodes.SALES_CANCELED) {
					// Do nothing...
				} else if (resultCode == CustomResultCodes.DRAFTED_SALES_REMOVE) {

					String invMasterID = data.getStringExtra("invmasterid");

					DeleteSalesDocument task = new DeleteSalesDocument(SALESPLUS_CODE);
					task.execute(invMasterID);

				} else {
					getActivity().runOnUiThread(
							new DisplayToastMessage(this.getActivity(), getActivity().getString(R.string.DocumentNotSaved), Toast.LENGTH_SHORT));
				}
				break;

			// Marks the field service task only on RESULT_OK.
			case RequestCodes.FIELD_SERVICE: // Field Service
				if (resultCode == Activity.RESULT_OK) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}
				break;

			case RequestCodes.EXVAN_NEWSALES:
				if (resultCode == Activity.RESULT_OK) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					getActivity()
							.runOnUiThread(new DisplayToastMessage(this.getActivity(), getActivity().getString(R.string.DocumentSaved), Toast.LENGTH_SHORT));
				} else if (resultCode == CustomResultCodes.FROMEXVAN_DEACTIVATED) {
				} else {
					getActivity().runOnUiThread(
							new DisplayToastMessage(this.getActivity(), getActivity().getString(R.string.DocumentNotSaved), Toast.LENGTH_SHORT));
				}
				break;
			// Marked done whatever the result code.
			case RequestCodes.EXVAN_VIEW:

				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
				break;

			// Both signature screens use this request code, so both are marked the same way on
			// RESULT_OK.
			case RequestCodes.ESIGNATURE: // eSignature , newSignature

				if (resultCode == Activity.RESULT_OK) {

					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();

				}
				break;
			// SAVE_AND_NEXT marks the row and starts the next one, RESULT_CANCELED_AND_NEXT starts
			// the next one without marking, and SAVE_AND_EXIT only marks.
			case 200: // Merchandise
				if (resultCode == MerchandizeActivity.SAVE_AND_NEXT) { // If any action saved with success
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();

					if (currentAction != -1) {
						ListView actionList = getListView();
						if (currentAction + 1 < actionList.getCount()) {
							actionList.setSelection(currentAction + 1);
							// directly call next action
							getCusActions(currentAction + 1);
						}
					}
				}

				if (resultCode == MerchandizeActivity.RESULT_CANCELED_AND_NEXT) {
					if (currentAction != -1) {
						ListView actionList = getListView();
						if (currentAction + 1 < actionList.getCount()) {
							actionList.setSelection(currentAction + 1);
							// directly call next action
							getCusActions(currentAction + 1);
						}
					}
				}

				if (resultCode == MerchandizeActivity.SAVE_AND_EXIT) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}

				break;
			case RequestCodes.COLLECTION: // New Collection
				if (resultCode == Activity.RESULT_OK) {
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}
				break;

			case RequestCodes.BENCHMARKS: // Benchmarks
				if (resultCode == Activity.RESULT_OK) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// A cancel turns the row back to not done in the list only; its id stays in
					// the preference string.
					if ((this.customerActions != null) && (this.customerActions.size() != 0)) {
						this.customerActions.get(currentAction).setActionUndone();
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case RequestCodes.MUSICUSES: // Music Uses

				if (resultCode == Activity.RESULT_OK) {
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}
				break;
			case RequestCodes.SECOND_DISPLAYS: // Second Displays
				if ((resultCode == Activity.RESULT_OK)) {

					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);

					// Store the completed task to shared preferences, also show the visual representation of the
					// visit action being completed.
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}
				break;
			// On success pending data is cleared and the host is asked about visits not yet
			// replicated.
			case RequestCodes.DOCUMENT_PRINTING_REQUEST_CODE: // print return
				if (resultCode == Activity.RESULT_OK) {
					clearPendingPreferencesAndData();
					// ask if the user wants to replicate the non replicated visits
					if (onCustomerDetailslistener != null) {
						onCustomerDetailslistener.SendCommand(OnCustomerDetailsListener.COMMAND.CHECK_FOR_NON_REPLICATED_VISITS, isOldCustomer);
					}
				}
				// The task list loader is destroyed whatever the result, so the next visit builds
				// a fresh one.
				getLoaderManager().destroyLoader(TASK_LIST_LOADER);
				break;
			case RequestCodes.LOCATION_MAP_TASK_REQUEST_CODE: // Location Task

				// The location returned by the map screen is inserted. The row is marked in
				// preferences here and again, with the list mark, when the insert succeeds.
				if ((resultCode == Activity.RESULT_OK)) {

					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					SetTaskCompletedToPreferences();
					Location location = (Location) data.getParcelableExtra("location");

					InsertingGPSLocationAsyncTask insertingGPSLocationAsyncTask = new InsertingGPSLocationAsyncTask();
					insertingGPSLocationAsyncTask.execute(location);
				}
				break;
			case RequestCodes.START_INTENT: // Start Intent
				// Marked done in preferences whatever the result; the list icon changes only after
				// a reload.
				SetTaskCompletedToPreferences();
				break;

			case RequestCodes.NEWUPLOADMEDIA: // Upload media

				if ((resultCode == Activity.RESULT_OK)) {
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				} else if (resultCode == CreateMediaActivity.RESULT_SAVE_AND_NEXT) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
					if (currentAction != -1) {
						ListView actionList = getListView();
						if (currentAction < actionList.getCount()) {
							actionList.setSelection(currentAction);
							getCusActions(currentAction);
						}
					}
				}
				break;
			case RequestCodes.PHOTOPLUS: // NEw Camera
				if (resultCode == Activity.RESULT_OK) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}
				break;

			case RequestCodes.COLLECTION_VIEW: // New Collection Actions
				// Marked done whatever the result code.
				SetTaskCompletedToPreferences();
				updateSelectedImageAsCurrent();
				break;

			case RequestCodes.MERCHANDISE_PLUS: // Merchandise Plus
				// Also receives the results of resumed draft merchandise documents.
				if (resultCode == Activity.RESULT_OK) {
					SetTaskCompletedToPreferences();
					updateSelectedImageAsCurrent();
				}
				break;
		}

	}

	private void showVisitActionsDialogs(int dialogCode) {

		switch (dialogCode) {
			// Only codes 26 and 25 show messages; other codes do nothing.
			case 26:
				showInformativeMessage(getActivity().getString(R.string.VisitUnknownActionError));
				break;
			case 25:
				showInformativeMessage(getActivity().getString(R.string.VisitNoSurveyIDError));
				break;

			default:
				break;
		}
	}

	/**
	 * ====================================================================
	 * ---------------------- SYSTEM MESSAGES DIALOGS -----------------------------
	 * ====================================================================
	 */
	private boolean checkMockLocations() {
		String lastLocation = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION); // check allow mock settings
		// Any setting value other than "0" blocks the task. From API 23 on the setting is gone (null).
		if (lastLocation != null && !lastLocation.equals("0")) {
			// The dialog can be cancelled; its only button leads to the development settings where
			// the option can be turned off.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setCancelable(true);
			builder.setMessage(R.string.VisitActionsMockLocationsEnabled);

			builder.setNeutralButton(R.string.MenuItemSettings, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					Intent intent;

					// The first intent action is tried; if starting it throws, the platform's
					// development settings action is used instead.
					try {
						intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
						startActivity(intent);
					} catch (Exception e) {
						intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
						startActivity(intent);
					}
				}
			});

			builder.create().show();
			// false tells startGPSLocationFinder to abandon the location task.
			return false;
		}

		return true;
	}

	/**
	 * ===================================================================================================
	 * ---------------------- FUNCTIONS THAT HANDLE THE OTHER APPLICATIONS AND THEIR DATA INPUT/OUTPUT
	 * --------------------------------------
	 * ===================================================================================================
	 */
	public void endVisitBySelectedReason() {
		// StockAlignmentManager.doJob runs first on every end, simple or regular.
		StockAlignmentManager.doJob();
		// A stored visit reason ends the visit as a simple visit with that reason; otherwise the
		// regular end runs with the request id and activity id extras of the launching intent.
		if (selectedVisitReason != null) {
			// If simplevisit
			final Slm slm = mSessionParams.getCurrentSlm();
			final Bundle extras = getActivity().getIntent().getExtras();

			endSimpleVisit(slm.getSlmid(), Utils.returnDefaultValueToNullString(extras.getString("cusid"), ""));
		} else {
			final Slm slm = mSessionParams.getCurrentSlm();
			final Bundle extras = getActivity().getIntent().getExtras();

			// The activityId extra is passed as the fourth argument of endVisit.
			endVisit(slm.getSlmid(), Utils.returnDefaultValueToNullString(extras.getString("cusid"), ""), extras.getString("requestid"), extras.getString("activityId"));
		}
	}

	/**
	 * Runs on the background thread of EndSimpleVisitAsyncTask; it writes the end of the visit
	 * with the reason description and its success value.
	 */
	private JSONArray endSimpleVisit(String slmid, String selectedcusid, String visitReasonDescription, int visitReasonIsSuccessful) {

		final JSONArray endsimplevisitResult = DatabaseFunctions.updateTblVisitsEndSimpleVisit(slmid, selectedcusid, mSessionParams.getVisitID(),
				visitReasonDescription, visitReasonIsSuccessful,getActivity(),null);
		return endsimplevisitResult;

	}

	private void endSimpleVisit(String slmid, String selectedcusid) {

		final EndSimpleVisitAsyncTask endSimpleVisitTask = new EndSimpleVisitAsyncTask();
		endSimpleVisitTask.execute(slmid, selectedcusid);

	}

	private void endVisit(String slmid, String selectedcusid, String requestId, String visitDate) {

		final EndVisitTask endVisitTask = new EndVisitTask();
		// The four values travel as one String[] inside the varargs array and are read back as
		// params[0][0] to params[0][3].
		endVisitTask.execute(new String[][]  { { slmid, selectedcusid, requestId, visitDate } });

	}

	private class EndSimpleVisitAsyncTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			// The progress dialog cannot be cancelled, so the user waits for the end record.
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.SendingData), false, false);
		}

		@Override
		protected JSONArray doInBackground(String... params) {

			// Without a reason the task returns null, which onPostExecute reports as fatal.
			if (selectedVisitReason == null) {
				return null;
			}

			return endSimpleVisit(params[0], params[1], selectedVisitReason.getVisitReasonDescription(), selectedVisitReason.isSuccessful());
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			dismissProgressDialog(progressDialog);
			// The monitor task takes the visit id when it is made, so it is made before the id is cleared.
			final SendEndVisitInfoAsyncTask sendEndVisitInfoTask = new SendEndVisitInfoAsyncTask();
			// The start date and visit id are cleared before the result is checked, so they are
			// gone even when ending failed.
			mSessionParams.setStartVisitDate(null);
			mSessionParams.setVisitID(null);

			if (result == null) {
				showFatalMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}

			try {
				final JSONObject explrObject = result.getJSONObject(0);

				if (!explrObject.getBoolean("success")) {
					showFatalMessage(explrObject.getString("description"));
					return;
				}

				// With monitoring on (1), the end info is sent first and clearing follows from its
				// onPostExecute; otherwise clearing runs at once.
				if (mConfiguration.getSlmMonitor() == 1) {
					sendEndVisitInfoTask.execute();
				} else {
					ClearPreferencesAndData();
				}
			} catch (JSONException e) {
				showFatalMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
			}
		}
	}

	private class EndVisitTask extends AsyncTask<String[], Void, DbResult> {
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.SendingData), false, false);
		}

		@Override
		protected DbResult doInBackground(String[]... params) {

			DbResult endVisitResult = new DbResult();

			if (params.length <= 0) {
				endVisitResult.setErrorOccured(true);
				return endVisitResult;
			}

			// Visits opened from the agenda end with creation point 2, the others with 0, matching
			// StartVisitTask.
			int creationPoint = fromAgenda ? 2 : 0;
			final CustomerVisitActions customerVisitAction = new CustomerVisitActions(params[0][0] /* slmid */, params[0][1] /* cusid */, params[0][2] /* requestid */, mSessionParams.getVisitID()
					/* visitid */, slmtasklistid, creationPoint, params[0][3]);
			// When no service order was inserted by this fragment and type is 0, the session's
			// pending service order id is attached to the end record.
			if ((mSessionParams.getPendingSOID() != null) && (soid == null) && (type == 0)) {
				soid = mSessionParams.getPendingSOID();
			}

			customerVisitAction.setSOID(soid);
			// Runs on the background thread and calls getActivity, so the fragment must stay
			// attached until it returns.
			endVisitResult = customerVisitAction.endVisit(getActivity(), getActivity().getString(R.string.UnknownErrorCommandToServer));

			return endVisitResult;
		}

		@Override
		protected void onPostExecute(DbResult result) {

			dismissProgressDialog(progressDialog);
			// Made before the visit id is cleared below, because the task copies the id when it is
			// constructed.
			final SendEndVisitInfoAsyncTask sendEndVisitInfoTask = new SendEndVisitInfoAsyncTask();
			// The session's visit data is cleared whether or not the end succeeded.
			mSessionParams.setStartVisitDate(null);
			mSessionParams.setVisitID(null);
			mSessionParams.setPendingCusID(null);
			mSessionParams.setPendingRequestID(null);

			if ((result != null) && (!result.getErrorOccured()))
			{
				try {

					if (mConfiguration.getSlmMonitor() == 1) {

						sendEndVisitInfoTask.execute();

					} else {
						ClearPreferencesAndData();
					}
					// The pending request id ends as empty string after a successful end, although
					// it was set to null above.
					mSessionParams.setPendingRequestID("");
				} catch (Exception e) {
					e.printStackTrace();
					showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			} else {
				showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
			}
		}

	}

	private class SendEndVisitInfoAsyncTask extends AsyncTask<Void, Void, IResult> {

		/**
		 * Field initialisers run when the task object is made, so the salesman, device id and
		 * visitId are captured then. String.valueOf turns a null visit id into the text "null".
		 */
		private String slmid = String.valueOf(currentSlm.getSlmid());
		private String deviceId = Utils.getDeviceId(getActivity());
		private String localDateTime;
		private String action = "SAVED VISIT";
		private String visitId = String.valueOf(mSessionParams.getVisitID());

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.SendingData), false, false);
		}

		@Override
		protected IResult doInBackground(Void... unused) {

			IResult result = null;

			DateFormatter formatter = new DateFormatter();
			// The local time is taken just before sending and is kept for the retry queue if
			// sending fails.
			localDateTime = formatter.formatCurrentDateTimeToDefaultTimeZone();

			final HttpResponseResult onlineResult = DatabaseFunctions.SlmMonitor(slmid, deviceId, localDateTime, action, visitId, "1", getActivity());

			// Only a call without error and with HTTP status 200 is processed; any other outcome
			// is marked as an error and returned unchanged.
			if ((!onlineResult.getErrorOccured()) && (onlineResult.getHttpStatusCode() == 200)) {
				CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(getActivity().getApplicationContext());
				HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(coreDatabaseProperties);
				result = httpResponseProcessor.processHttpResponseResultReturnResultWithoutDialog(onlineResult);

			} else {
				onlineResult.setErrorOccured(true);
				result = onlineResult;
			}

			return result;
		}

		@Override
		protected void onPostExecute(IResult result) {
			dismissProgressDialog(progressDialog);
			// On any failure the info is queued in preferences for a later send; every branch then
			// clears pending data, through the dialog's OK button when a message is shown.
			if (result.getErrorOccured()) {
				// keep the info to be sent later
				saveInfoToPreferences(slmid, deviceId, localDateTime, action, visitId);
				ClearPreferencesAndData();
			} else {
				IResult processedResult = parseResponceForSendEndVisitInfo(result);

				if (!processedResult.getErrorOccured()) {
					String message = processedResult.getErrorMessage();

					// An empty Description from a successful reply clears at once; a non-empty one
					// is shown in a dialog that cannot be cancelled and clears on OK.
					if (message.equals("")) {
						ClearPreferencesAndData();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(message);
						builder.setCancelable(false).setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ClearPreferencesAndData();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
				} else {
					saveInfoToPreferences(slmid, deviceId, localDateTime, action, visitId);
					ClearPreferencesAndData();
				}
			}
		}
	}

	/**
	 * Save endvisit parameters to preferences
	 * 
	 * @param visitId
	 * @param action
	 * @param localDateTime
	 * @param slmid
	 */
	private void saveInfoToPreferences(String slmid, String deviceId, String localDateTime, String action, String visitId) {

		try {

			// The queue is read from the "PREFERENCES" file, while the new value is written
			// through SharedPreferencesManager.setEndVisitInfo.
			final SharedPreferences preferences = getActivity().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

			// When no queue is stored, the serialised empty list is the default, so the first save
			// starts from an empty list.
			ArrayList<EndVisitInfo> endVisitInfoVector = (ArrayList<EndVisitInfo>) ObjectSerializeDeserialize.ObjectDeserialization(preferences.getString("endvisitinfo",
					ObjectSerializeDeserialize.ObjectSerialization(new ArrayList<EndVisitInfo>())));

			// Once the stored queue reaches 100 entries, new entries are dropped.
			if (endVisitInfoVector.size() == 100) {
				return;
			}

			EndVisitInfo tmpEndVisitInfo = new EndVisitInfo(slmid, deviceId, localDateTime, action, visitId);

			endVisitInfoVector.add(tmpEndVisitInfo);

			String endvisitinfo = ObjectSerializeDeserialize.ObjectSerialization(endVisitInfoVector);
			SharedPreferencesManager.getInstance().setEndVisitInfo(endvisitinfo);

		} catch (Exception pException) {
			pException.printStackTrace();
		}
	}

	/**
	 * Turns the processed reply into an HttpResponseResult. A null array, an empty array, a
	 * missing Success or Description, or Success false each give an error; on success the
	 * Description text is carried in the error message field, which SendEndVisitInfoAsyncTask
	 * shows when it is not empty.
	 */
	private IResult parseResponceForSendEndVisitInfo(IResult result) {

		// if the JSON array size is 0 we have a problem e.g. the user has not access in the site.
		HttpResponseResult finalResult = new HttpResponseResult();

		// Then we null-check
		JSONArray resultJsonArray = (JSONArray) result.getResult();

		if (resultJsonArray == null) {
			finalResult.setErrorOccured(true);
			finalResult.setErrorMessage(getActivity().getString(R.string.InteractingWithAzureDatabaseError));
			return finalResult;
		}

		if (resultJsonArray.length() == 0) {
			finalResult.setErrorOccured(true);
			finalResult.setErrorMessage(getActivity().getString(R.string.MainAlertDialogInvalidUsernameOrPassword));
			return finalResult;
		}

		try {
			final JSONObject explrObject = resultJsonArray.getJSONObject(0);

			// Then we check if the "Success" object has been put into the json array
			if (explrObject.isNull("Success")) {
				// The literal messages here name the missing key of the reply.
				finalResult.setErrorOccured(true);
				finalResult.setErrorMessage("SUCCESS NULL");
				return finalResult;
			}

			if (explrObject.isNull("Description")) {
				finalResult.setErrorOccured(true);
				finalResult.setErrorMessage("DESCRIPTION NULL");
				return finalResult;
			}

			final boolean dataSuccess = explrObject.getBoolean("Success");

			if (!dataSuccess) {
				finalResult.setErrorOccured(true);
				finalResult.setErrorMessage(explrObject.getString("Description"));
				return finalResult;
			}

			// The error flag stays false; only the text is carried back.
			finalResult.setErrorMessage(explrObject.getString("Description"));

			return finalResult;
		} catch (JSONException e) {
			e.printStackTrace();
			finalResult.setErrorOccured(true);
			finalResult.setErrorMessage(e.getMessage());
			return finalResult;
		}
	}

	/**
	 * Clears Pending visit data
	 */
	private void ClearPreferencesAndData() {

		// Resets the visit id and the saved task index, then runs the END_VISIT_SUCCESSFULL script
		// with the customer's related id.
		mSessionParams.setVisitID(null);
		SharedPreferencesManager.getInstance().setCurrentTaskAction(-1);

		final CustomerActionsScripting customerActionScripting = new CustomerActionsScripting(getActivity(), selectedcusid);
		customerActionScripting.setRelatedId(mSessionParams.getCurrentCus().getRelatedID());
		customerActionScripting.setShowDialogListener(listener);
		customerActionScripting.executeScript(CustomerActionsScripting.ScriptingEnum.END_VISIT_SUCCESSFULL, this);
	}

	/**
	 * Input is "false" in any case, or a printout id and a document id joined by "|". Example:
	 * "5|77" prints document 77 with printout 5; a string without "|" makes the [1] access throw.
	 */
	public void startPocketBizPrinting(String printoutAndDocument) {
		if (!printoutAndDocument.equalsIgnoreCase("false")) { // run the print transaction if there are available
			String[] printoutAndDocumentIDs = printoutAndDocument.split("\\|");
			goToPocketBizPrinting(printoutAndDocumentIDs[0], printoutAndDocumentIDs[1]);
		}
		// nothing to print: ask if the user wants to replicate the non replicated visits
		else {
			clearPendingPreferencesAndData();
			if (onCustomerDetailslistener != null) {
				onCustomerDetailslistener.SendCommand(OnCustomerDetailsListener.COMMAND.CHECK_FOR_NON_REPLICATED_VISITS, isOldCustomer);
			}
		}
	}

	private void goToPocketBizPrinting(String printoutId, String documentId) {

		try {

			Intent goToPocketBizPrintingIntent = new Intent();
			goToPocketBizPrintingIntent.setComponent(new ComponentName("gr.mivilin.pocketbizprinting",
					"gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));

			// One document, one printout and one copy are sent; the result returns under
			// DOCUMENT_PRINTING_REQUEST_CODE.
			goToPocketBizPrintingIntent.putExtra("documentIDs", new String[] { documentId });
			goToPocketBizPrintingIntent.putExtra("slmid", String.valueOf(mSessionParams.getCurrentSlm().getSlmid()));
			goToPocketBizPrintingIntent.putExtra("printoutIDs", new String[] { printoutId });
			goToPocketBizPrintingIntent.putExtra("PrintingType", "Invoice");
			goToPocketBizPrintingIntent.putExtra("Copies", new int[] { 1 });

			startActivityForResult(goToPocketBizPrintingIntent, RequestCodes.DOCUMENT_PRINTING_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {

			DialogFragment newFragment = new MissingApp();
			Bundle args = new Bundle();
			args.putInt("mAppTitle", 2);
			newFragment.setArguments(args);
			newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
		}

	}

//	 ==================================================================================================================
//	 ====================================== ASYNCTASKS FOR CLOSE ALL PENDING VISITS ===================================
//	 ==================================================================================================================

	private class CloseAllPendingVisitsAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written by the parse methods on the background thread and read in onPostExecute.
		 */
		boolean PendingDaysClosed;
		String PendingDaysCloseMessage = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {

			// Replication code 2 closes through the offline function and 1 through the online one;
			// any other code leaves PendingDaysClosed false, so the error message is shown.
			final int replicationTypeCode = InteractingWithDatabaseManager.getOfflineOnlineCode(getActivity());

			if (replicationTypeCode == 2) {

				Vector<String> dates = new Vector<String>();
				DbResult result = DatabaseFunctions.ClosePendingVisitOffline(mSessionParams.getCurrentSlm().getSlmid(), dates, getActivity(),null);
				parseResultOffline(result);
			} else if (replicationTypeCode == 1) {

				Vector<String> localDateVector = new Vector<String>();

				String slmid = mSessionParams.getCurrentSlm().getSlmid();
				JSONArray interactionResult = DatabaseFunctions.ClosePendingVisitOnline(slmid, localDateVector, getActivity(),null);
				parseResultOnline(interactionResult);
			}
			return null;
		}

		private void parseResultOnline(JSONArray jsonArr) {

			boolean success = false;
			String message = "";

			// A null reply gives the database error text and counts as a failure.
			if (jsonArr == null) {
				message = getActivity().getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					final JSONObject explrObject = jsonArr.getJSONObject(0);
					if (explrObject.getBoolean("success")) {
						message = "";
						success = true;
					} else {
						message = explrObject.getString("description");
						success = false;
					}

				} catch (JSONException je) {
					message = je.getMessage();
					success = false;
				}
			}

			PendingDaysClosed = success;
			PendingDaysCloseMessage = message;

		}

		private void parseResultOffline(DbResult pResult) {

			boolean success = false;
			String message = "";

			if (pResult == null) {
				message = getActivity().getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					if (pResult.getErrorOccured()) {
						message = pResult.getErrorMessage();
						success = false;
					} else {
						message = "";
						success = true;
					}
				} catch (Exception je) {
					message = je.getMessage();
					success = false;
				}
			}



			PendingDaysClosed = success;
			PendingDaysCloseMessage = message;

		}

		@Override
		protected void onPostExecute(Void result) {

			// Success needs both the flag and an empty message; it then clears pending data and
			// finishes the activity.
			if (PendingDaysClosed && PendingDaysCloseMessage.equalsIgnoreCase("")) {
				showWarning(getActivity().getString(R.string.CloseAllPendingVisitsSuccessfully));

				clearPendingPreferencesAndData();
				getActivity().finish();

			} else {
				// A null message adds nothing to the error text.
				showInformativeMessage(getActivity().getString(R.string.ErrorInClosingAllPendingVisits) + (PendingDaysCloseMessage != null ? PendingDaysCloseMessage : ""));
			}
		}

	}

	/**
	 * ================================================== ----------------------
	 * LOCATION TASK ------------------------ ==================================================
	 */
	private class InsertingGPSLocationAsyncTask extends AsyncTask<Location, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			// The progress is shown and hidden through the inherited listener, when there is one.
			if (listener != null) {
				listener.showProgress(getActivity().getString(R.string.CustomerDetailsInsertingGpsPosition));
			}
		}

		@Override
		protected JSONArray doInBackground(Location... locations) {

			// Only the first location is inserted.
			return insertGPSPosition(locations[0]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {


			// Hiding the progress is posted to the view, so getView must be non-null when the task
			// finishes.
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.hideProgress();
					}
				}
			});

			if (result == null) {
				showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					final JSONObject explrObject = result.getJSONObject(0);

					// On success the row is marked in the list and in preferences, and a short
					// toast confirms the insert.
					if (explrObject.getBoolean("success")) {
						updateSelectedImageAsCurrent();
						SetTaskCompletedToPreferences();
						getActivity().runOnUiThread(
								new DisplayToastMessage(getActivity(), getActivity().getString(R.string.CustomerDetailsToastMessageLocationInserted), Toast.LENGTH_SHORT));
					} else {
						showInformativeMessage(explrObject.getString("description"));
					}
				} catch (JSONException e) {
					showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			}

		}
	}

	/**
	 * Inserts the location of the current task into the gps positions table.
	 */
	private JSONArray insertGPSPosition(Location location)
	{
		JSONArray insertGPSPositionResult = null;

		String cusID = Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), "");
		String slmID = currentSlm.getSlmid();
		String visitID = mSessionParams.getVisitID();
		// Reads the row at currentAction on the background thread, so currentAction must still
		// point at the location task.
		int slmTaskID = customerActions.get(currentAction).getSLMTaskID();

		insertGPSPositionResult = DatabaseFunctions.insertLocationTaskIntoTblGpsPosition(getActivity(), null, location, slmID, cusID, visitID, slmTaskID);

		return insertGPSPositionResult;
	}

	/**
	 * ============================== EXVAN ===============================
	 */

	private Intent prepareExvanSalesPlusIntent() throws Exception {

		Intent exvanIntent = new Intent();

		return exvanIntent;
	}

	/**
	 * Clears the van crash flag before the launch, like prepareXVanViewIntent.
	 */
	private Intent prepareExvanSalesIntent() throws Exception {

		Intent exvanIntent = new Intent();

		exvanIntent.setComponent(new ComponentName("gr.mivilin.xvan", "gr.mivilin.xvan.XVanActivity"));

		exvanIntent.putExtra("customerid", Utils.returnDefaultValueToNullString(getActivity().getIntent().getExtras().getString("cusid"), ""));
		exvanIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		exvanIntent.putExtra("sdtid", customerActions.get(currentAction).getSdtid());
		exvanIntent.putExtra("visitid", mSessionParams.getVisitID());
		exvanIntent.putExtra("taskid", customerActions.get(currentAction).getSLMTaskID());

		// The customer's related id is added only when field service is enabled (1).
		if (mConfiguration.getFieldService() == 1) {
			exvanIntent.putExtra("scid", mSessionParams.getCurrentCus().getRelatedID());
		}
		exvanIntent.putExtra("theme", mConfiguration.getTheme());

		SharedPreferencesManager.getInstance().setXvanCrashed(false);
		return exvanIntent;
	}

	private Intent prepareFieldServiceIntent(String damageRecordId) {

		Intent fieldServiceIntent = new Intent();
		fieldServiceIntent.setComponent(new ComponentName("gr.mivilin.field_service",
				"gr.mivilin.field_service.FieldServiceActivity"));

		String slmID = this.mSessionParams.getCurrentSlm().getSlmid();
		int slmType = this.mSessionParams.getCurrentSlm().getSlmType();
		String relateID = this.mSessionParams.getCurrentCus().getRelatedID();
		int checkServMinTime = this.mSessionParams.getCurrentCus().getCheckServiceMinTime();
		// Service order id, model and category come from this fragment unless the fallback below
		// takes over.
		String idFromService= soid ;
		int typeFromService= type;
		String faModelFromService=SOFAModelID;
		String faCatFromService=SOFACategoryID;


		// Fall back to the pending service order of the session
		if (mSessionParams.getPendingSOID()  != null  && idFromService == null && typeFromService==0 ) {
			// When no order was inserted here and type is 0, the session's pending service order
			// id, model and category are used instead.
			idFromService= mSessionParams.getPendingSOID();
			faModelFromService=mSessionParams.getSOFAMODELID();
			faCatFromService=mSessionParams.getSOFACATEGORYID();
		}

		// Model and category are parsed with Integer.valueOf, so non-numeric text throws
		// NumberFormatException; null values are left out of the intent.
		if(faModelFromService != null)
			fieldServiceIntent.putExtra("FAModelID",Integer.valueOf(faModelFromService).intValue());


		if(faCatFromService != null)
			fieldServiceIntent.putExtra("FACategoryID",Integer.valueOf(faCatFromService).intValue());

		fieldServiceIntent.putExtra("slmid", slmID);
		fieldServiceIntent.putExtra("slmtype", slmType);
		fieldServiceIntent.putExtra("scid", relateID);
		fieldServiceIntent.putExtra("damageRecordId", damageRecordId);
		fieldServiceIntent.putExtra("SOID", idFromService);
		fieldServiceIntent.putExtra("CheckServiceMinTime",checkServMinTime);

		Date startVisit = SharedPreferencesManager.getInstance().getStartVisitDate();

		if (startVisit != null) {
			// The visit start date is sent as milliseconds since the epoch, only when one is
			// stored.
			fieldServiceIntent.putExtra("startVisitDate", startVisit.getTime());
		}
		return fieldServiceIntent;
	}

	/**
	 * Both signature builders copy the launching extras, add the current row's task id and use
	 * RequestCodes.ESIGNATURE.
	 */
	private void goToSignatureActivity() {
		final Intent signatureIntent = new Intent(getActivity(), SignatureActivity.class);
		signatureIntent.putExtras(getActivity().getIntent().getExtras());
		signatureIntent.putExtra("slmtaskid", customerActions.get(currentAction).getSLMTaskID());
		startActivityForResult(signatureIntent, RequestCodes.ESIGNATURE);
	}

	private void goToNewSignatureActivity() {
		final Intent signatureIntent = new Intent(getActivity(), NewSignatureActivity.class);
		signatureIntent.putExtras(getActivity().getIntent().getExtras());
		signatureIntent.putExtra("slmtaskid", customerActions.get(currentAction).getSLMTaskID());
		startActivityForResult(signatureIntent, RequestCodes.ESIGNATURE);
	}

	private Intent prepareXVanViewIntent(String taskTittle) throws Exception {

		Intent exvanIntent = new Intent();

		Bundle bundle = new Bundle();
		// These two values are merged into the extras by putExtras below.
		bundle.putBoolean("comesFromOtherApp", true);
		bundle.putString("cusid", this.selectedcusid);

		exvanIntent.setComponent(new ComponentName("gr.mivilin.xvan",
				"gr.mivilin.xvan.XVanMenuActionActivity"));

		exvanIntent.putExtra("menuaction", 2);
		exvanIntent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
		exvanIntent.putExtra("buttonTitle", taskTittle);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the top
		// and closes the activities above it in its task.
		exvanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		exvanIntent.putExtras(bundle);

		exvanIntent.putExtra("theme", mConfiguration.getTheme());

		SharedPreferencesManager.getInstance().setXvanCrashed(false);
		return exvanIntent;
	}

	private void GetPendingReason(SharedPreferencesManager pPreferencesManager) {
		if (StringUtils.isNotBlank(pPreferencesManager.getPendingVisitID())) {
			if (!pPreferencesManager.getPendingVisitVisitReason().equals("")) {
				// A restored reason gets the id "-2"; any non-empty stored reason text is enough
				// to make the end run as a simple visit.
				selectedVisitReason = new VisitReasonItem("-2", pPreferencesManager.getPendingVisitVisitReason(), pPreferencesManager.getPendingVisitVisitIsSuccessful());
			}
		}
	}

	private void CheckTasksCompleted(SharedPreferencesManager pPreferencesManager) {

		if (StringUtils.isNotBlank(pPreferencesManager.getPendingVisitID())) {
			if (!pPreferencesManager.getPendingVisitTasksCompleted().equals("")) {
				// Each comma-separated id marks its row through updateImageAsCurrent; ids with no
				// row are skipped.
				String[] tasksCompleted = pPreferencesManager.getPendingVisitTasksCompleted().split(",");
				for (String str : tasksCompleted) {
					updateImageAsCurrent(str);
				}
			}
		}
	}

	private void executeScriptingForEndVisit() {

		// Hides the actions and shows the progress bar while the end script runs.
		setVisitActionsEnabled(false);
		final CustomerActionsScripting customerActionScripting = new CustomerActionsScripting(getActivity(), selectedcusid);
		customerActionScripting.setShowDialogListener(listener);
		// -1 is the value startCusAction treats as the end visit signal, which re-enables the
		// views and runs checkIfVisitCanEnd.
		customerActionScripting.setJavaMethodParameters(-1);
		customerActionScripting.executeScript(CustomerActionsScripting.ScriptingEnum.END_VISIT,this);
	}

	public void setVisitActionsEnabled(final boolean visitActionsEnabled) {

		if (getView() == null) {
			// The view is null, it might be destroyed at this point.
			return;
		}

		// Both layouts must exist in the inflated view; the actions become INVISIBLE rather than
		// GONE, so they keep their space.
		final LinearLayout progressBarLayoutId = (LinearLayout) getView().findViewById(R.id.progressBar_layout_id);
		final LinearLayout visitActionsLayoutId = (LinearLayout) getView().findViewById(R.id.visitActions_layout_id);
		if (visitActionsEnabled) {
			progressBarLayoutId.setVisibility(View.GONE);
			visitActionsLayoutId.setVisibility(View.VISIBLE);
		} else {
			progressBarLayoutId.setVisibility(View.VISIBLE);
			visitActionsLayoutId.setVisibility(View.INVISIBLE);
		}

	}

	protected void dismissProgressDialog(final ProgressDialog pProgressDialog) {
		// Dismisses only when the dialog is showing and the activity is not finishing; getActivity
		// must be non-null here.
		if ((pProgressDialog != null) && pProgressDialog.isShowing() && !getActivity().isFinishing()) {
			pProgressDialog.dismiss();
		}
	}

	private void checkForExistingAsDraftDocuments()
	{
		// Check if as draft documents exist and run a pop-up
		DbHelper db = new LocalDbManager(getContext(), CustomerVisitActionsFragmentFinal.this.mSessionParams.getCurrentSlm().getSlmid()).getDbHelper();

		// The tables and the asdraft column may not exist in every database
		boolean hasSales = tempDatabaseFunctions.tableExists(getActivity(), "tblInvMaster") && SqlUtilities.FieldExists(getContext(), db, "tblInvMaster", "asdraft", "0", "0", "0", "0");
		// Each flag is true only when its table exists and has an asdraft column, so the job knows
		// which document kinds it may query.
		boolean hasMerchandise = tempDatabaseFunctions.tableExists(getActivity(), "tblMerchDataHeader") && SqlUtilities.FieldExists(getContext(), db, "tblMerchDataHeader", "asdraft", "0", "0", "0", "0");


		// The check runs as a background job through the application's job manager.
		MerchandiseApp.getInstance().getJobManager().addJobInBackground(new CheckForAsDraftDocsJob(hasSales, hasMerchandise));
	}
	/**
	 * Sticky events stay posted, so this fragment receives the last one even when it registers
	 * after the event was sent.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void openAsDraftDocument(AsDraftDocumentToOpenEvent documentEvent)
	{
		resumeSalesUnfinishedTask(documentEvent.getInvmasterid(),documentEvent.getSdtid(),documentEvent.getSlmtaskid(),documentEvent.getRequestid());

	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void openAsDraftDocument(MerchandiseAsDraftDocumentToOpenEvent documentEvent)
	{
		resumeUnfinishedMerchandiseTask(documentEvent.getMasterid(),documentEvent.getTaskid(),documentEvent.getScenarioid(),documentEvent.getRequestid());

	}

	/**
	 * Reopens a draft sales document with "fromcrash" set; its result is handled by the SALES_PLUS
	 * case of onActivityResultLogic.
	 */
	private void resumeSalesUnfinishedTask(String invmasterid, String sdtid, String slmtaskid, String requestId) {

		final String slmid = mSessionParams.getCurrentSlm().getSlmid();
		final String visitid = mSessionParams.getVisitID();
		final String customerid = mSessionParams.getCurrentCus().getCusid();
		final int theme = mConfiguration.getTheme();

		startActivityForResult(new Intent().setComponent(new ComponentName("gr.mivilin.pocketbiz.sales", "gr.mivilin.salesorder.ui.activity.SalesOrderActivity"))
				.putExtra("invmasterid",invmasterid)
				.putExtra("slmid", slmid)
				.putExtra("visitid", visitid)
				.putExtra("customerid", customerid)
				.putExtra("sdtid", sdtid)
				.putExtra("taskid",slmtaskid)
				.putExtra("requestid", requestId)
				.putExtra("fromcrash", "1")
				.putExtra("theme", theme)
		, RequestCodes.SALES_PLUS);
	}

	/**
	 * Reopens a draft merchandise document; its result is handled by the MERCHANDISE_PLUS case.
	 */
	private void resumeUnfinishedMerchandiseTask(String docmasterid, String taskid, String scenarioid, String requestid) {

	final String slmid = mSessionParams.getCurrentSlm().getSlmid();
		final String visitid = mSessionParams.getVisitID();
		final String customerid = mSessionParams.getCurrentCus().getCusid();
		final int theme = mConfiguration.getTheme();

		startActivityForResult(new Intent().setComponent(new ComponentName("gr.mivilin.merchandise", "gr.mivilin.presentation.ui.MerchandiseActivity"))
				.putExtra("documentid",docmasterid)
				.putExtra("slmid", slmid)
				.putExtra("visitid", visitid)
				.putExtra("customerid", customerid)
				.putExtra("taskid", taskid)
				.putExtra("documenttypeid", scenarioid)
				.putExtra("requestid", requestid)
				.putExtra("theme", theme)
		, RequestCodes.MERCHANDISE_PLUS);
	}

	private void openTaskListInMerchandise(final String tasktypeid){
		final String slmid = mSessionParams.getCurrentSlm().getSlmid();
		final String customerid = mSessionParams.getCurrentCus().getCusid();
		final int theme = mConfiguration.getTheme();

		// Started without a result, so nothing marks a row when it returns.
		startActivity(new Intent().setComponent(new ComponentName("gr.mivilin.merchandise", "gr.mivilin.presentation.ui.GenericListActivity"))
				.putExtra("slmid", slmid)
				.putExtra("customerid", customerid)
				.putExtra("tasktypeid", tasktypeid)
				.putExtra("theme", theme));
	}

	/**
	 * Returns the "data" array of the first result object; a false success flag or missing data
	 * throws.
	 */
	private JSONArray unwrapResult(JSONArray result) throws Exception {
		final JSONObject explrObject = result.getJSONObject(0);

		if (!explrObject.getBoolean("success")) {
			throw new Exception("description");
		}

		JSONArray jsonArrayData = explrObject.getJSONArray("data");
		if (jsonArrayData == null) {
			throw new Exception(getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		return jsonArrayData;
	}

	/**
	 * An empty array throws with the no-warehouse message; otherwise the "wrhid" of the first row
	 * is returned.
	 */
	private int parseWrhid(JSONArray result) throws Exception {
		if (result.length() == 0) {
			throw new Exception(getString(R.string.NoWrhidFound));
		}

		JSONObject json = result.getJSONObject(0);
		return json.getInt("wrhid");
	}

	/**
	 * Looks up the saved sales documents of one task in the visit. With none it opens a new order
	 * through ExecuteOrderChecks, or does nothing when restartFromDelete is set; with some it
	 * shows a dialog listing them plus a new-order entry.
	 */
	private class GetSalesOrderExistingItems extends AsyncTask<Object, Void, JSONArray> {

		private boolean restartFromDelete;
		private String salesVersion;
		private String[] invmasteridResults;

		public GetSalesOrderExistingItems(boolean restartFromDelete, String salesVersion) {
			this.restartFromDelete = restartFromDelete;
			this.salesVersion = salesVersion;
		}

		@Override
		protected void onPreExecute() {

			final String previousSalesOrder = getActivity().getString(R.string.VisitActionsPreviousSalesOrderDocuments);
			// The dialog is kept in the shared progressDialog field and dismissed in
			// onPostExecute.
			progressDialog = ProgressDialog.show(getActivity(), null, previousSalesOrder);
		}

		@Override
		protected JSONArray doInBackground(Object... params) {

			// params[0] is parsed from its text form, so the task id may arrive as an Integer or a
			// String.
			int slmtaskid = Integer.parseInt(params[0].toString());
			String visitid = params[1].toString();

			final JSONArray result = DatabaseFunctions.getExistingSalesOrderDocument(getActivity(), slmtaskid, visitid,null);


			return result;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			dismissProgressDialog(progressDialog);

			if (result == null) {
				showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				JSONObject explrObject;
				try {

					explrObject = result.getJSONObject(0);
					if (explrObject.getBoolean("success")) // data
					{
						final JSONArray jsonArrayData = explrObject.getJSONArray("data");

						if (jsonArrayData == null) {
							showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							// if user did not saved any order item yet
							if (jsonArrayData.length() == 0) {
								// must restart from delete. Must do nothing
								if (restartFromDelete == true) {
									// After a delete that left no document, nothing opens, so the
									// user is not taken into a new order.
									return;
								}
								// else a new document is opened
								else {
									final Intent salesIntent;
									final int REQUEST_CODE;

									if (salesVersion == SALESPLUS_CODE) {
										salesIntent = prepareSalesPlusIntent();
										REQUEST_CODE = RequestCodes.SALES_PLUS;
									} else {
										salesIntent = prepareSalesIntent();
										REQUEST_CODE = RequestCodes.NEWSALES;
									}

									ExecuteOrderChecks orderChecks = new ExecuteOrderChecks(salesIntent, REQUEST_CODE, salesVersion);
									orderChecks.execute();
								}
							} else {
								// Any exception while building the dialog is shown as a message by
								// the catch below.
								parseAndShowSalesIntentDialog(jsonArrayData, salesVersion);
							}
						}
					} else {
						showInformativeMessage(explrObject.getString("description"));
					}
				} catch (Exception e) {
					showInformativeMessage(e.getMessage());
				}
			}
		}

		private void parseAndShowSalesIntentDialog(JSONArray jArray, String salesVersion) throws Exception {

			// One extra slot at the end holds the new-order entry. With two saved orders, items[0]
			// and items[1] are the orders and items[2] is the new-order text, while
			// invmasteridResults[2] stays null.
			String[] items = new String[jArray.length() + 1]; // +1 because we add the default (add) item
			invmasteridResults = new String[jArray.length() + 1];

			// Add "new order" after the saved orders
			items[items.length - 1] = getString(R.string.VisitActionsNewSalesOrder);

			final DateFormatter dateFormatter = new DateFormatter();

			// Inflate the others
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject tmpRow = jArray.getJSONObject(i);

				// The date is reformatted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm:ss";
				// each entry reads the date, a line break, then description and sum.
				String jsonDate = dateFormatter.formatDateToCustomFormat(dateFormatter.parseDateFromString(tmpRow.getString("dockatahorisidate"), "yyyy-MM-dd HH:mm:ss"),
						"dd/MM/yyyy HH:mm:ss");

				items[i] = jsonDate + "\n" + tmpRow.optString("sdtdescription") + " - " + tmpRow.optString("tdosumvalue");
				// A row without an invmasterid gets "0".
				invmasteridResults[i] = tmpRow.optString("invmasterid", "0");

			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.VisitActionsSalesOrderSelectDocument));

			ListAdapter ad = createListAdapterLogic(items, salesVersion);

			builder.setAdapter(ad, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int itemIndex) {

					// if the item is new order
					if (itemIndex == invmasteridResults.length - 1) {
						// The last index means a new order and is passed on as -1.
						startSalesIntent(-1, dialog, invmasteridResults, salesVersion);
					} else {
						startSalesIntent(itemIndex, dialog, invmasteridResults, salesVersion);
					}

				}

			});

			// Stored so that DeleteSalesDocument can dismiss the list after a successful delete.
			CustomerVisitActionsFragmentFinal.this.edittedDialog = builder.create();
			CustomerVisitActionsFragmentFinal.this.edittedDialog.show();

		}

		/**
		 * Creates the adapter of the saved sales documents dialog
		 *
		 * @param items , The items which compose the alert dialog list
		 * @param salesVersion the sales action code
		 * @return the list adapter
		 */
		private ListAdapter createListAdapterLogic(String[] items, final String salesVersion) {

			// Rows use a layout with a delete icon and a title; a recycled view reuses its
			// ViewHolder from the tag.
			ArrayAdapter<String> arr = new ArrayAdapter<String>(getActivity(), R.layout.visit_actions_salesorder_dialog_adapter, items) {

				class ViewHolder {
					public ImageView icon;
					public TextView title;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {

					// ViewHolder Pattern
					ViewHolder holder;

					// Check if the view already exist.
					if (convertView == null) {

						// If the view doesn't exist instantiate a new view.
						convertView = getActivity().getLayoutInflater().inflate(R.layout.visit_actions_salesorder_dialog_adapter, null);
						holder = new ViewHolder();
						holder.icon = (ImageView) convertView.findViewById(R.id.VisitActionsSalesOrderDialogImage);
						holder.title = (TextView) convertView.findViewById(R.id.VisitActionsSalesOrderDialogText);

						convertView.setTag(holder);

					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					// The "new order" item has no delete icon
					if (position == items.length - 1) {
						// The new-order row hides its icon, and each row resets the visibility
						// because views are recycled.
						holder.icon.setVisibility(View.INVISIBLE);
					} else {
						holder.icon.setVisibility(View.VISIBLE);

						holder.icon.setOnClickListener(new OnClickListenerWrapper(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								warnSalesOrderDelete(position);

							}
						}));
					}

					holder.title.setText(items[position]);

					return convertView;
				}

				private void warnSalesOrderDelete(final int position) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setTitle(R.string.WarningDialogTitle).setMessage(R.string.VisitActionsSalesOrderDeleteMessage);
					builder.setPositiveButton(getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The delete keeps this task's salesVersion, so the reload after it
							// opens the same kind of sales screen.
							new DeleteSalesDocument(salesVersion).execute(invmasteridResults[position]);
						}
					});

					builder.setNegativeButton(getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					AlertDialog ad = builder.create();
					ad.show();
				}
			};

			return arr;
		}

		private void startSalesIntent(int itemIndex, DialogInterface dialog, String[] invmasteridResults, String salesVersion) {
			// The choice dialog closes before the order checks run.
			dialog.dismiss();

			final Intent salesIntent;
			final int REQUEST_CODE;
			// build the sales plus or the sales intent; -1 opens a new order
			if (salesVersion == SALESPLUS_CODE) {
				salesIntent = prepareSalesPlusIntent();
				REQUEST_CODE = RequestCodes.SALES_PLUS;
				// Sales plus adds the invmasterid to reopen a saved order; plain sales also adds
				// status 1.
				if (itemIndex != -1) {
					salesIntent.putExtra("invmasterid", invmasteridResults[itemIndex]);
				}
			} else {
				salesIntent = prepareSalesIntent();
				REQUEST_CODE = RequestCodes.NEWSALES;
				if (itemIndex != -1) {
					salesIntent.putExtra("status", 1);
					salesIntent.putExtra("invmasterid", invmasteridResults[itemIndex]);
				}
			}

			ExecuteOrderChecks orderChecks = new ExecuteOrderChecks(salesIntent, REQUEST_CODE, salesVersion);
			orderChecks.execute();
		}
	}

	/**
	 * Decides in the background whether the sales screen may open: TRUE opens it, FALSE reports an
	 * empty warehouse, and null after an error does nothing more.
	 */
	private class ExecuteOrderChecks extends AsyncTask<Void, Void, Boolean> {

		private final Intent mIntent;
		private final int mRequestCode;
		private final String mVersion;

		public ExecuteOrderChecks(Intent pIntent, int pRequestCode, String pVersion) {
			this.mIntent = pIntent;
			this.mRequestCode = pRequestCode;
			this.mVersion = pVersion;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				final MerchandiseApp singleton = MerchandiseApp.getInstance();
				final String slmId = mSessionParams.getCurrentSlm().getSlmid();
				// Reads the row at currentAction, which must still be the sales task.
				final CustomerActionListItems actionItem = customerActions.get(currentAction);

				// If Simple Sales order return true
				if (SALES_CODE.equals(mVersion)) {
					// The plain sales version skips all stock checks.
					return true;
				}

				// 1) getsdtdetails
				JSONArray exvanResult = DatabaseFunctions.getSdtDetails(singleton, actionItem.getSdtid());
				exvanResult = unwrapResult(exvanResult);

				// 1.1) check sdtupdqty and sdtupvalue != 0
				boolean hasXVanDocument = isXvanDocument(exvanResult);
				// A document type that changes neither quantity nor value does not touch stock, so
				// it opens without loading checks.
				if (!hasXVanDocument) {
					return true;
				}

				// 2) getwhrid
				int wrhid = DatabaseFunctions.getWrhid(getContext(), currentSlm.getSlmid());

				// 3) check allowreturn
				// 3.1) check sdtupdqty > 0
				SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
				boolean allowReturnWithoutLoadings = preferencesManager.getAllowReturnIgnoreLoading();
				boolean isReturnDocument = isReturnDocument(exvanResult);
				// A return document (sdtupdqty greater than 0) opens without loadings when the
				// preference allows it; the single & evaluates both operands with the same result
				// as &&.
				if (isReturnDocument & allowReturnWithoutLoadings) {
					return true;
				}

				// 4) getloadings with wrhid and slmid
				JSONArray loadingResult = DatabaseFunctions.getLoadings(singleton, slmId, wrhid);
				loadingResult = unwrapResult(loadingResult);

				// Otherwise the order may open only if the salesman has at least one loading for
				// the warehouse.
				return hasOpenLoadings(loadingResult);
			} catch (Exception e) {
				// After any failure the task returns null, so onPostExecute neither starts the
				// screen nor shows the warehouse message.
				ErrorManager.getInstance().showInfoMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
			}
			return null;
		}

		private boolean hasOpenLoadings(JSONArray loadingResult) {
			if (loadingResult.length() > 0) {
				return true;
			} else {
				return false;
			}
		}

		private JSONArray unwrapResult(JSONArray result) throws Exception {
			final JSONObject explrObject = result.getJSONObject(0);

			if (explrObject.getBoolean("success")) {
				return explrObject.getJSONArray("data");

			} else {
				throw new Exception("description");
			}
		}

		private boolean isReturnDocument(final JSONArray pSdtDetailsResult) throws JSONException {
			final JSONObject sdtDetails = pSdtDetailsResult.getJSONObject(0);
			return sdtDetails.getInt("sdtupdqty") > 0;
		}

		private boolean isXvanDocument(JSONArray result) throws JSONException {

			final JSONObject sdtDetails = result.getJSONObject(0);
			// Example: sdtupdqty 0 and sdtupdvalue 1 make it a stock document; both 0 make it not
			// one.
			final boolean isXVanDocument = (sdtDetails.getInt("sdtupdqty") != 0) || (sdtDetails.getInt("sdtupdvalue") != 0);
			return isXVanDocument;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Autoboxed returns are the cached Boolean.TRUE and Boolean.FALSE, so these identity
			// checks work, and a null result matches neither branch.
			if (result == Boolean.TRUE) {
				try {
					startActivityForResult(mIntent, mRequestCode);
				} catch (ActivityNotFoundException e) {
					DialogFragment newFragment = new MissingApp();
					Bundle args = new Bundle();
					args.putInt("mAppTitle", 0);
					newFragment.setArguments(args);
					newFragment.show(getActivity().getFragmentManager(), "MissingappDialog");
				}
			} else if (result == Boolean.FALSE) {
				ErrorManager.getInstance().showInfoMessage(getString(R.string.EmptyWarehouseForbidIssue));
			}
		}
	}

	/**
	 * Deletes a sales document's detail rows and then its master row in one offline transaction.
	 * On success the current row is marked not done, its id removed once from the completed list,
	 * the choice dialog closed and the saved documents listed again with restartFromDelete set.
	 */
	private class DeleteSalesDocument extends AsyncTask<String, Void, JSONArray> {

		private String salesVersion;

		public DeleteSalesDocument(String pSalesVersion) {
			this.salesVersion = pSalesVersion;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONArray doInBackground(String... invmasteridResults) {

			final JSONArray result;
			CoreDatabaseProperties mDatabaseProperties = new CoreDatabaseProperties(getActivity().getApplicationContext());
			DatabaseTransaction transaction = new DatabaseTransaction(getActivity(), mDatabaseProperties);

			// A null or empty id becomes empty string, which matches no document.
			final String invmasterid = StringUtils.isNotEmpty(invmasteridResults[0]) ? invmasteridResults[0] : "";
			// The id is embedded as a quoted SQL literal in both delete conditions.
			final String invmasteridLiteral = toSqlStringLiteral(invmasterid);

			final DeleteCommand deleteTblInvDetail = new DeleteCommand("tblInvDetail", "invmasterid" + "=" + invmasteridLiteral);

			final DeleteCommand deleteTblInvMaster = new DeleteCommand("tblInvMaster", "invmasterid" + "=" + invmasteridLiteral);

			// Detail rows are deleted before the master row, in the order the commands are added.
			transaction.beginTransaction(mDatabaseProperties);
			transaction.addCommandForTransaction(deleteTblInvDetail);
			transaction.addCommandForTransaction(deleteTblInvMaster);

			result = transaction.executeTransactionOffline();
			return result;

		}

		/**
		 * Doubles each single quote and wraps the value in quotes: ab'c becomes 'ab''c'.
		 */
		private String toSqlStringLiteral(final String value) {
			return "'" + value.replace("'", "''") + "'";
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			if (result == null) {
				showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}

			JSONObject explrObject;

			try {

				explrObject = result.getJSONObject(0);
				if (explrObject.getBoolean("success")) // data
				{

					// Uses the row at currentAction, which is the sales task that opened the
					// document list.
					final CustomerActionListItems actionItem = customerActions.get(currentAction);
					actionItem.setActionUndone();
					getListView().invalidateViews();

					removeCurrentActionFromPreferences(actionItem.getSLMTaskID());

					if (edittedDialog != null) {
						edittedDialog.dismiss();
					}

					// Reload the saved documents of the task
					GetSalesOrderExistingItems task = new GetSalesOrderExistingItems(true, salesVersion);
					// restartFromDelete is true, so an empty result after deleting the last
					// document opens nothing.
					task.execute(actionItem.getSLMTaskID(), mSessionParams.getVisitID());

				} else {
					showInformativeMessage(explrObject.getString("description"));
				}
			} catch (Exception e) {
				showInformativeMessage(e.getMessage());
			}
		}

		/**
		 * Removes only the first entry equal to the task id. Example: "12,15,12" with id 12
		 * becomes "15,12"; an empty string is written back as is.
		 */
		private void removeCurrentActionFromPreferences(final int pSlmTaskId) {
			SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();

			String pendingTasks = preferencesManager.getPendingVisitTasksCompleted();

			if (!pendingTasks.equalsIgnoreCase("")) {

				// remove the first entry which equals the task id
				final String taskId = String.valueOf(pSlmTaskId);
				final StringBuilder remainingTasks = new StringBuilder();
				boolean removed = false;
				for (String task : pendingTasks.split(",")) {
					// Later duplicates of the id are kept, because removed stays true after the
					// first match.
					if (!removed && task.equals(taskId)) {
						removed = true;
						continue;
					}
					if (remainingTasks.length() > 0) {
						remainingTasks.append(",");
					}
					remainingTasks.append(task);
				}
				pendingTasks = remainingTasks.toString();
			}

			SharedPreferencesManager.getInstance().setPendingVisitTasksCompleted(pendingTasks);

		}
	}

}
