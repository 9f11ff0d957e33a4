/*
 * Builds the main menu grid from the application's configuration and opens the screen, external
 * app or sync flow for the option the user taps. On resume it chooses between the start-day and
 * end-day buttons; if that state is still unknown, it first asks the database whether today's kms
 * start exists. It may then run the pending checks, a chain of background tasks. The first task
 * fetches working days and visits and sorts each row against today. Later tasks close pending
 * field-service orders, then visits, then days, and each one starts the next only when there is
 * work left. The tasks share the fragment's progress dialog, the combined result text and the
 * later-date flag, and the last task hands that text to the host MainMenuActivity.
 */
package gr.mivilin.merchandize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragment;
import gr.mivilin.merchandize.newcustomer.CustomerListFragmentActivity;
import gr.mivilin.merchandizeAdapters.MainFragmentGridViewAdapter;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandizeClasses.General;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.managers.IntentManager;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.service.MessagesActivity;
import gr.mivilin.supConnectors.SupDBConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;

/**
 * The host must be a MainMenuActivity and the application a MerchandiseApp. Clicks, dialogs and
 * every pending-check step cast to these types, so hosting this fragment elsewhere fails at the
 * first such cast.
 */
public class MainMenuFragment extends Fragment {
	
	/**
	 * Intents names to test if tracktrace exists
	 */
	public static final String TRACK_TRACE = "gr.mivilin.action.TRACK_TRACE";
	/**
	 * Order matters. Index 0, 1 and 2 are read by the mass pickup, deliveries and receipt options
	 * through availableIntents, so reordering or inserting entries changes which option each
	 * availability flag guards.
	 */
	public final String[] INTENTS = {
			"gr.mivilin.tracktrace.BULKRECEIVESACTIVITY",
			"gr.mivilin.tracktrace.DELIVERYACTIVITY",
			"gr.mivilin.tracktrace.RECEIPTACTIVITY" };

	/**
	 * A fresh array from getIntents() replaces this one before every read in the click handler, so
	 * its initial all-false contents are never consulted.
	 */
	boolean[] availableIntents = new boolean[INTENTS.length];

	/*
	 * Views
	 */
	private View view;

	/**
	 * Task running the pending day and visit checks.
	 */
	private GetWorkingDateAsyncTask WorkingDateAsync;
	/**
	 * We show a progress dialog during processing tasks on the activity.
	 */
	private ProgressDialog activitysProgressDialog;
	/**
	 * Close results from the chained tasks are appended here, and the last task in the chain shows
	 * the combined text. It is cleared when a new pending check run starts.
	 */
	private String PendingChecksFinalMessage = "";
	/**
	 * True if any visit or task pending day has a date later than today.
	 */
	private boolean HasLaterDayOrVisit = false;
	/**
	 * The context to use throughout this activity
	 */
	private Activity myActivityContext;
	/**
	 * Gets optionsCodes again after every show or hide change. A tapped grid position is mapped
	 * back through optionsCodes, so the adapter's list and this field must stay in the same order.
	 */
	private MainFragmentGridViewAdapter gridAdapter;
	
	/*
	 * List of code for determining which option to use based on location in grid
	 * */
	private ArrayList<OptionsCode> optionsCodes;
	
	
	/**
	 * Builds optionsCodes once for each view creation. START_DAY and END_DAY are never added here;
	 * onResume and the check tasks insert them later, once the day state is known.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cached in a field because the background tasks, dialogs and toasts below all use this
		// reference, including callbacks that run after the view was built.
		myActivityContext = this.getActivity();

		view = inflater.inflate(R.layout.main_menu_fragment, container, false);
		
		/*
		 * Set the main menu info and layout based on configuration object
		 * */

		// Navigation options
		optionsCodes = new ArrayList<OptionsCode>();

		// With the tracking flag equal to 1, the menu holds the three external tracking options
		// followed by SYNC, giving [TNT_MASSPICKUP, TNT_DELIVERIES, TNT_RECEIPT, SYNC]. Any other
		// value builds the general menu.
		if (((MerchandiseApp) getActivity().getApplication())
				.getConfigObj().getTrackTrace() == 1) {
			// Tracktrace Specific Menu
			optionsCodes.add(OptionsCode.TNT_MASSPICKUP);
			optionsCodes.add(OptionsCode.TNT_DELIVERIES);
			optionsCodes.add(OptionsCode.TNT_RECEIPT);
		} else {
			// General Menu
			optionsCodes.add(OptionsCode.CUSTOMERS);
			
			// XVan extra option
			if (((MerchandiseApp) getActivity().getApplication())
					.getConfigObj().getXvanMode() == 1) {
				optionsCodes.add(OptionsCode.XVAN);
			}
			
			// With every flag on and a connection type other than SUP, the general menu ends up as
			// [CUSTOMERS, XVAN, REPORTS, MESSAGES, AGENDA], and SYNC is appended after it below.
			Configuration confObj = ((MerchandiseApp) getActivity().getApplication())
					.getConfigObj();
			
			// Is reporting on/off
			if (confObj != null) {
				if (confObj.getStatistics() == 1)
					optionsCodes.add(OptionsCode.REPORTS);
			}
			// Messages are not offered for the SUP app
			if (DatabaseFunctions.getConnectionType(myActivityContext) != ConnectionTypes.CONNECTION_TYPE_SUP) {
				optionsCodes.add(OptionsCode.MESSAGES);
			}

			if (confObj != null) {
				if (confObj.getAgenda() == 1)
					optionsCodes.add(OptionsCode.AGENDA);
			}
			
		}
		// SYNC is added in both modes and never removed, so the list is never empty. That lets
		// showStartDayButton read index 0 and showEndDayButton read the last index without size
		// checks.
		optionsCodes.add(OptionsCode.SYNC);
		
		// Check last sync time (except for SUP app)
		if (DatabaseFunctions.getConnectionType(myActivityContext) != ConnectionTypes.CONNECTION_TYPE_SUP) {
			// Stores the local last sync date on the application before the grid is shown. The SUP
			// connection type skips this lookup.
			getLastSynchTime();
		}

		// The adapter starts with an empty second list, and every later update in this fragment
		// also passes a new empty list.
		gridAdapter = new MainFragmentGridViewAdapter(myActivityContext, optionsCodes, new ArrayList<String>());
		GridView mainMenuGridView = (GridView) view.findViewById(R.id.GridViewMainMenuFragment);
		mainMenuGridView.setAdapter(gridAdapter);
		// Dispatches purely on the OptionsCode at the tapped position. Options that are not in the
		// list can never be tapped, so each branch below only runs in the mode that added its
		// code.
		mainMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				
				// pos indexes optionsCodes directly. A START_DAY inserted at index 0 shifts every
				// other option by one, which the adapter mirrors because it receives the same
				// list.
				OptionsCode code = optionsCodes.get(pos);
				
				if (code == OptionsCode.CUSTOMERS){
					goToCustomerList();
				}else if (code == OptionsCode.END_DAY){
					goToEndDay();
				}else if (code == OptionsCode.MESSAGES){
					// Unlike CUSTOMERS and REPORTS, opening messages keeps this activity alive.
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing MessagesActivity instance forward
					// and drops any activities above it, instead of stacking a new one.
					Intent messageIntent = new Intent(getActivity(), MessagesActivity.class);
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					messageIntent.putExtra("mainMenu", true);
					startActivity(messageIntent);
				}else if (code == OptionsCode.REPORTS){
					goToStatistics();
				}else if (code == OptionsCode.START_DAY){
					goToStartDay();
				}else if (code == OptionsCode.SYNC){
					goToSynchronization();
				}else if (code == OptionsCode.TNT_DELIVERIES){
					//TrackTrace option
					SharedPreferences prefs = myActivityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
					// We now check for valid intents
					availableIntents = getIntents();
						// Throw a Toast if the Track and Trace app is not available
							if (availableIntents[1]) {
								// Index 1 of INTENTS is the delivery action. The activity is still
								// started by explicit component, so the flag only decides between
								// launching and showing the not-installed toast.
								Intent TnTDeliveries = new Intent();
								TnTDeliveries.setComponent(new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.DeliveryActivity"));
								Slm currentSlm = ((MerchandiseApp) getActivity().getApplication()).getCurrentSlm();
								// The external activity gets slmid as an int parsed from the Slm
								// string, while the name and type are passed exactly as Slm
								// returns them.
								TnTDeliveries.putExtra("slmid", Integer.parseInt(currentSlm.getSlmid()));
								TnTDeliveries.putExtra("slmname", currentSlm.getSlmname());
								TnTDeliveries.putExtra("slmtype", ((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmType());
								try {
									// The scanner address comes from the PREFERENCES file, with an
									// empty string when none was saved.
									TnTDeliveries.putExtra("address", prefs.getString("scannerAddress", ""));
								} catch (NullPointerException n) {
									n.printStackTrace();
								}
								startActivity(TnTDeliveries);
							} else {
								Toast.makeText(getActivity(), "Track Trace application not installed", Toast.LENGTH_LONG).show();
							}
				}else if (code == OptionsCode.TNT_MASSPICKUP){
					SharedPreferences prefs = myActivityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
					try {
						// Any exception in this branch, including a failed integer parse of slmid,
						// is caught below and only logged, so the tap then has no visible effect.
						availableIntents = getIntents();
						// Throw a Toast if the Track and Trace app is not available
							if (availableIntents[0]) {
								Intent massPickup = new Intent();
								massPickup.setComponent(new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.BulkReceivesActivity"));
								massPickup.putExtra("slmid", Integer.parseInt(((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmid()));
								massPickup.putExtra("slmtype", ((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmType());
								massPickup.putExtra("slmname", ((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmname());
								try {
									massPickup.putExtra("address", prefs.getString("scannerAddress", ""));
								} catch (NullPointerException n) {
									n.printStackTrace();
								}
								startActivity(massPickup);
								// Only mass pickup finishes the host activity after launching, so
								// the main menu is not left on the back stack under the external
								// screen.
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(), "Track Trace application not installed", Toast.LENGTH_LONG).show();
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (code == OptionsCode.XVAN){
					goToXVanExtraOptions();
				}else if (code == OptionsCode.TNT_RECEIPT){
						// We now check for valid intents
						try {
							// Index 2 is the receipt action. Unlike the other two tracking
							// options, no scanner address is passed to it.
							availableIntents = getIntents();
							// Throw a Toast if the Track and Trace app is not available
								if (availableIntents[2]) {
									Intent intentReceipt = new Intent();
									intentReceipt.setComponent(new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.ReceiptActivity"));
									Slm currentSlm = ((MerchandiseApp) getActivity().getApplication()).getCurrentSlm();
									intentReceipt.putExtra("slmid", Integer.parseInt(currentSlm.getSlmid()));
									intentReceipt.putExtra("slmname", currentSlm.getSlmname());
									intentReceipt.putExtra("slmtype", ((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmType());
									startActivity(intentReceipt);
								} else {
									Toast.makeText(getActivity(), "Track Trace application not installed", Toast.LENGTH_LONG).show();
								}
						} catch (Exception exReceipt) {
							// errors while launching the receipt screen are ignored
						}
				}else if (code == OptionsCode.AGENDA){
					goToAgenda();
				}
					
				
			}
		});
		
		return view;
	}

	/**
	 * Returns one flag per INTENTS entry, in the same order. Each action is looked up in a package
	 * context of the external tracking app. If that package is not installed,
	 * NameNotFoundException is caught before the loop runs, every flag stays false, and the
	 * callers show the not-installed toast.
	 */
	public boolean[] getIntents() {
				IntentManager iMan = new IntentManager();
				int intentsLength = this.INTENTS.length;
				boolean intents[] = new boolean[intentsLength];
				try {
					// CONTEXT_INCLUDE_CODE loads the other package's code into the context. A
					// missing package throws here, which is the path that leaves all flags false.
					Context con = getActivity().getBaseContext().createPackageContext("gr.mivilin.tracktrace",
							Context.CONTEXT_INCLUDE_CODE);
					for (int i = 0; i < intentsLength; i++) {
						// IntentManager decides, one action name at a time, whether that action is
						// available in the package context.
						intents[i] = iMan.isIntentAvailable(con, this.INTENTS[i]);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return intents;
	}

	/**
	 * Removes the start day option from the grid
	 */
	private void hideStartDay() {
		// Removes only the first START_DAY found. The adapter is refreshed even when nothing was
		// removed, which showEndDayButton relies on to make its append visible.
		for (int i = 0; i < optionsCodes.size(); i++){
			if (optionsCodes.get(i) == OptionsCode.START_DAY){
				optionsCodes.remove(i);
				break;
			}
		}
		gridAdapter.updateContentList(optionsCodes, new ArrayList<String>());
		gridAdapter.notifyDataSetChanged();
	}

	private void showEndDayButton() {
		// Only the last entry is checked, because END_DAY is only ever appended at the end.
		// Appending and then hiding START_DAY turns [START_DAY, CUSTOMERS, SYNC] into [CUSTOMERS,
		// SYNC, END_DAY].
		if (optionsCodes.get(optionsCodes.size()-1) != OptionsCode.END_DAY){
			optionsCodes.add(OptionsCode.END_DAY);
			// This call also refreshes the adapter, so the END_DAY appended above reaches the grid
			// only through it.
			hideStartDay();
		}
	}
	/**
	 * Mirror of hideStartDay for END_DAY. It removes the first match and refreshes the adapter in
	 * every case.
	 */
	private void hideEndDay() {
		for (int i = 0; i < optionsCodes.size(); i++){
			if (optionsCodes.get(i) == OptionsCode.END_DAY){
				optionsCodes.remove(i);
				break;
			}
		}
		gridAdapter.updateContentList(optionsCodes, new ArrayList<String>());
		gridAdapter.notifyDataSetChanged();
	}

	private void showStartDayButton() {
		// START_DAY is only ever inserted at index 0, so checking the first entry is enough to
		// avoid duplicates. hideEndDay then removes END_DAY and refreshes the grid, turning
		// [CUSTOMERS, SYNC, END_DAY] into [START_DAY, CUSTOMERS, SYNC].
		if (optionsCodes.get(0) != OptionsCode.START_DAY){
			optionsCodes.add(0,OptionsCode.START_DAY);
			hideEndDay();
		}
	}

	/**
	 * Runs on every return to the menu, so the start or end day button and the pending checks are
	 * re-evaluated each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Check if the invoking aplication is tracktrace
		if (((MerchandiseApp) getActivity().getApplication()).getConfigObj().getTrackTrace() == 1) {
			// no start day or pending checks for tracktrace
		} else {
			// Check if we should run the start day check
			if (((MerchandiseApp) getActivity().getApplication()).getConfigObj().getStartDay() != 0) {
				// The application's start-day flag has three states: -1 means not checked yet, 0
				// means no kms start today, and 1 means one exists. Only -1 triggers a database
				// lookup.
				if (((MerchandiseApp) getActivity().getApplication())
						.getStartDayCheck() == -1) {
					// this means that the startday check was not initialized and
					// so we will check now
					checkIfKmsStartExist(((MerchandiseApp) getActivity()
							.getApplication()).getCurrentSlm().getSlmid());
					// The early return is needed because CheckIfKmsExistTask calls
					// RunPreviousDayChecks itself after a successful lookup. Going on here would
					// start the pending checks a second time.
					return;
				} else if (((MerchandiseApp) getActivity()
						.getApplication()).getStartDayCheck() == 0) {
					// the kms start for the current day does not exist and so we
					// must show the start day button
					showStartDayButton();
				} else if (((MerchandiseApp) getActivity()
						.getApplication()).getStartDayCheck() == 1) {
					// the kms start exists, so show the end day button
					showEndDayButton();
				}
			}
			// For the SUP connection type, the pending-check chain is skipped and the host
			// activity's own pending visit check runs directly with the shared preferences
			// manager.
			if (DatabaseFunctions.getConnectionType(myActivityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
				// For the SUP app only the pending visit check runs
				SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
				((MainMenuActivity) getActivity()).OpenCheckPendingVisit(spm);
			} else {
				// Runs whether or not the start-day feature is enabled, because it sits outside
				// that configuration check.
				RunPreviousDayChecks();
			}
		}
	}

	/*
	 * MAIN MENU OPTION FUNCTIONS
	 * */
	private void goToCustomerList(){
		// Finishing the host activity removes the main menu from the back stack, so Back from the
		// customer list does not return to this menu instance.
		Intent spl = new Intent(getActivity(),
				CustomerListFragmentActivity.class);
		startActivity(spl);
		getActivity().finish();
	}

	/**
	 * Same pattern as goToCustomerList: the reports screen replaces the menu rather than stacking
	 * on top of it.
	 */
	private void goToStatistics(){
		Intent inStatistics = new Intent(getActivity(),
				ReportListActivity.class);
		startActivity(inStatistics);
		getActivity().finish();
	}
	
	private void goToSynchronization() {
		// Unlike most other menu targets, the host activity is not finished here, so Back from
		// synchronization returns to this menu.
		if (DatabaseFunctions.getConnectionType(myActivityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
			// To launch the activity for the SUP app the function
			// called is defined on the SupDBConnector class
			SupDBConnector.goToSyncScreen(myActivityContext);
		} else {
			Intent sync = new Intent(getActivity(),
					SynchronizationActivity.class);
			startActivity(sync);
		}
	}
	
	/**
	 * Only reached while startDayCheck is -1. The task's result moves the flag to 0 or 1, and a
	 * malformed row leaves it at -1.
	 */
	private void checkIfKmsStartExist(String slmid) {
		// we check asynchronously if the user has entered KMs start for today
		CheckIfKmsExistTask task = new CheckIfKmsExistTask();
		task.execute(slmid);
	}

	/**
	 * The single execute argument is the slmid, read back as arg0[0]. The result array is parsed
	 * on the UI thread in onPostExecute.
	 */
	private class CheckIfKmsExistTask extends
			AsyncTask<String, Integer, JSONArray> {
		@Override
		protected void onPreExecute() {
			// Stores the dialog in the shared field. The same reference is passed to
			// DatabaseFunctions on the background thread and dismissed first thing in
			// onPostExecute.
			activitysProgressDialog = ProgressDialog.show(
					myActivityContext,
					myActivityContext.getString(R.string.app_name),
					myActivityContext
							.getString(R.string.StartDayCheckingTblVisits));
		}

		@Override
		protected JSONArray doInBackground(String... arg0) {
			return checkIfKmsStartExistTaskProcess(arg0[0]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			// The task can finish after the fragment has been detached. The dialog is dismissed
			// first, and a null activity then stops all further UI and application updates.
			if (getActivity() == null)
				return;

			// Added for saving the global application values on a holder.
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(myActivityContext);

			// A null array means the database call produced nothing at all. This is reported as
			// fatal, and the buttons and pending checks are left untouched.
			if (result == null)
				showFatalMessage(myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
			else {
				try {
					// The response is an array whose first object carries success, plus
					// description on failure and data on success. A missing key throws
					// JSONException and ends in the generic error below.
					JSONObject obj = result.getJSONObject(0);
					if (obj.getBoolean("success") == false)
						showFatalMessage(obj.getString("description"));
					else {
						JSONArray arrayFromResult = obj.getJSONArray("data");
						// Any row in data means today's kms start exists. Only the first row's
						// kmstart value is read.
						if (arrayFromResult.length() > 0) {
							// the result is not empty so we know the kms start
							// for today exists
							try {
								int iKmsEntered = arrayFromResult
										.getJSONObject(0).getInt(
												"kmstart");
								// The updated Slm is stored on the application and mirrored into
								// the holder. The holder is then saved together with start-day
								// flag 1 so both copies match.
								Slm currentSlm = ((MerchandiseApp) getActivity()
										.getApplication()).getCurrentSlm();
								currentSlm.setKmsStart(iKmsEntered);
								((MerchandiseApp) getActivity().getApplication())
										.setSlm(currentSlm);
								
								appHolder.setCurrentSlm(currentSlm);
								
								((MerchandiseApp) getActivity().getApplication())
										.setStartDayCheck(1);
								
								appHolder.setStart_day_check(1);
								AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
								
							} catch (JSONException e) {
								// A malformed kmstart stops here, before the flag is set.
								// startDayCheck stays -1, so the next onResume queries again, and
								// no buttons change or pending checks run.
								showFatalMessage(e.getMessage());
								return;
							}
							// Switches the grid to END_DAY and drops START_DAY, both through the
							// show and hide helpers.
							showEndDayButton();
						} else {
							// there is no kmsstart for today and so we make the
							// start_day_check flag = 0
							showStartDayButton();
							((MerchandiseApp) getActivity().getApplication())
									.setStartDayCheck(0);
							
							// The holder gets the same 0 flag as the application, so both copies
							// agree that no kms start exists today.
							appHolder.setStart_day_check(0);
							AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
						}
						
						// Make sure our adapter list has correct options
						gridAdapter.updateContentList(optionsCodes, new ArrayList<String>());
						// Repeats the refresh the show and hide helpers already did, so the grid
						// matches optionsCodes whichever branch ran above.
						gridAdapter.notifyDataSetChanged();

						// The pending checks start only after a successful lookup. This is why
						// onResume returns early when the flag is -1.
						RunPreviousDayChecks();
					}
				} catch (JSONException e) {
					showFatalMessage(myActivityContext
							.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			}
		}
	}

	/**
	 * Runs on the background thread. The shared progress dialog and the cached activity are handed
	 * to DatabaseFunctions together with the slmid.
	 */
	private JSONArray checkIfKmsStartExistTaskProcess(String slmid) {
		// asks the database whether the kms start for today exists

		return DatabaseFunctions.checkIfKmsStartExist(slmid, myActivityContext, activitysProgressDialog);
	}

	/**
	 * To be used preferably when a fatal exception has occured and there
	 * is no continuation for the procedure that runs until the exception
	 * @param message
	 */
	protected void showFatalMessage(String message) {
		// Wraps the message in a DbResult marked as an error and stores it on the host
		// MainMenuActivity, then asks the activity to show managed dialog 1. runOnUiThread lets
		// this be called from any thread, and on the UI thread it runs at once.
		IResult generalResult = new DbResult();
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(message);
		((MainMenuActivity) myActivityContext).setGeneralResult(generalResult);
		myActivityContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myActivityContext.showDialog(1);
			}
		});
	}

	/**
	 * Same as showFatalMessage except that it shows managed dialog 2. The pending checks use it
	 * for problems after which processing continues, such as a single unusable row.
	 */
	protected void showInformativeError(String message) {
		IResult generalResult = new DbResult();
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(message);
		((MainMenuActivity) myActivityContext).setGeneralResult(generalResult);
		myActivityContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myActivityContext.showDialog(2);
			}
		});
	}

	/** runs the pending checks if the invoking intent asks for them */
	private void RunPreviousDayChecks() {
		// The extra must be stored as an Integer equal to 1 to start the full check. A missing
		// bundle or key takes the else branch, and a value stored as any other type fails the
		// cast.
		Intent intent = this.getActivity().getIntent();
		Bundle bund = intent.getExtras();
		if (bund != null
				&& bund.get("runpendingchecks") != null
				&& ((Integer) bund.get("runpendingchecks")).intValue() == 1) {

			// Cancels a running check before starting another, so only one GetWorkingDateAsyncTask
			// resets and writes the shared message and later-date flag at a time.
			if (WorkingDateAsync != null) {
				WorkingDateAsync.cancel(true);
			}
			WorkingDateAsync = new GetWorkingDateAsyncTask();
			// The check runs in Offline mode as well
			WorkingDateAsync.execute();

		} else {
			// Without the extra, only the working date kept on the application is tested. The full
			// database check then waits for the user's OK in PendingDayFound.
			boolean hasPendingDay = General
					.CheckPreviousPendingDay(((MerchandiseApp) getActivity()
							.getApplication()).getWorkingDate());
			if (hasPendingDay) {
				// the pending day is shown in a dialog
				PendingDayFound();
			}
		}
	}

	/**
	 * Tells the user a pending day was found and runs the pending checks on OK
	 */
	protected void PendingDayFound() {
		// The dialog offers only a positive button. Tapping it starts the same working-date task
		// as the extra-driven path, cancelling any running one first.
		AlertDialog PendingDayFoundDialog = new AlertDialog.Builder(
				getActivity()).setTitle(R.string.app_name)
				.setMessage(R.string.MainMenuDialogPendingDayFound)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (WorkingDateAsync != null) {
							WorkingDateAsync.cancel(true);
						}
						WorkingDateAsync = new GetWorkingDateAsyncTask();
						WorkingDateAsync.execute();
						dialog.cancel();
					}
				}).create();
		PendingDayFoundDialog.show();
	}

	/**
	 * Before we load the options, get the last sync time
	 */
	private void getLastSynchTime() {
		// Each exit taken after the database is opened closes it, and in the query branch the
		// cursor is closed before the database.
		Slm currentSlm = ((MerchandiseApp) getActivity()
				.getApplication()).getCurrentSlm();
	// check if current slm is null
		if (currentSlm != null) { // if login did not occur currentslm would be
									// nullified and thus would crash the app
			LocalDbManager ldbm = new LocalDbManager(getActivity(),
					currentSlm.getSlmid());
			// open the database to instantiate it
			ldbm.openDBReadable();

			// check in local database if table srDBVersions exists
			{
				// The existence answer is returned as a value whose string form is parsed as an
				// integer. 0 means the table is absent, and an error or absence both end with the
				// same toast.
				DbResult tblSrDbVersionsExistResult = ldbm
						.tableExists("srDBVersions");
				if (tblSrDbVersionsExistResult.getErrorOccured()) {
					Toast.makeText(
							myActivityContext,
							getString(R.string.StartDayUnableToRetrieveLastSync),
							Toast.LENGTH_LONG).show();
					ldbm.closeDB();
					return;
				} else {
					int srDbVersionExists = Integer
							.parseInt(tblSrDbVersionsExistResult.getResult()
									.toString());
					if (srDbVersionExists == 0) {
						Toast.makeText(
								myActivityContext,
								getString(R.string.StartDayUnableToRetrieveLastSync),
								Toast.LENGTH_LONG).show();
						ldbm.closeDB();
						return;
					}
				}
			}

			// table exists; therefore we can query the table and retrieve the
			// single needed value: lastsynch
			DbResult lastSync = ldbm.querySingleTable("srDBVersions",
					new String[] { "LastSync" }, null, null, null, null, null);

			// On success, getResult() holds a Cursor. A false moveToFirst means no rows, and a
			// null LastSync column is handled the same way as no rows.
			if (lastSync.getErrorOccured()) {
				Toast.makeText(
						myActivityContext,
						getString(R.string.StartDayUnableToRetrieveLastSync),
						Toast.LENGTH_LONG).show();
				ldbm.closeDB();
				return;
			} else {
				Cursor lastSyncCur = (Cursor) lastSync.getResult();
				boolean hasLastSyncRow = lastSyncCur.moveToFirst();
				int lastSyncColumnIndex = lastSyncCur.getColumnIndex("LastSync");
				if (!hasLastSyncRow || lastSyncCur.isNull(lastSyncColumnIndex)) {
					// close cursor
					lastSyncCur.close();
					Toast.makeText(
							myActivityContext,
							getString(R.string.StartDayUnableToRetrieveLastSync),
							Toast.LENGTH_LONG).show();
					ldbm.closeDB();
					return;
				} else {
					// Only the first row is read. Its text must follow yyyy-MM-dd HH:mm:ss for
					// DateFormatter to turn it into the date kept on the application.
					String lastSyncDateAsString = lastSyncCur
							.getString(lastSyncColumnIndex);
					// close cursor
					lastSyncCur.close();

					// This value is stored on a global variable
					Date lastSyncDate = new DateFormatter()
							.parseDateFromString(lastSyncDateAsString,
									"yyyy-MM-dd HH:mm:ss");
					((MerchandiseApp) getActivity().getApplication())
							.setLastSyncDate(lastSyncDate);
					// close db
					ldbm.closeDB();
				}
			}
		}
	}
	
	/**
	 * Launch the XVan application
	 */
	private void goToXVanExtraOptions() {
		// Launched by explicit component in another package. If that app is absent, startActivity
		// throws ActivityNotFoundException, which becomes a toast, and slmid is passed as the Slm
		// string, not as an int.
		Intent xvan = new Intent();
		xvan.setComponent(new ComponentName("gr.mivilin.xvan",
				"gr.mivilin.xvan.XVanMenuActivity"));
		xvan.putExtra("slmid", ((MerchandiseApp) myActivityContext.getApplication()).getCurrentSlm()
				.getSlmid());

		try {
			startActivity(xvan);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					myActivityContext,
					myActivityContext.getString(R.string.XVanAppNotFoundMessage),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Launch the Agenda application
	 */
	private void goToAgenda() {
		// Same launch pattern as goToXVanExtraOptions. A missing app is reported with the
		// agenda-specific toast text.
		Intent agenda = new Intent();
		agenda.setComponent(new ComponentName("gr.mivilin.agenda",
				"gr.mivilin.agenda.activities.AgendaMainActivity"));
		agenda.putExtra("slmid", ((MerchandiseApp) myActivityContext.getApplication()).getCurrentSlm()
				.getSlmid());

		try {
			startActivity(agenda);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					myActivityContext,
					myActivityContext
							.getString(R.string.AgendaAppNotFoundMessage),
					Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Only the working-date task is held in a field and cancelled here. The kms check task and the
	 * close tasks are not kept in fields, so they are not cancelled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (WorkingDateAsync != null) {
			WorkingDateAsync.cancel(true);
		}
	}

	/**
	 * The only difference from goToStartDay is the value 2 instead of 1 under startorendday. The
	 * host activity is finished in both modes, including when tracking mode skips the launch.
	 */
	private void goToEndDay() {
	/** start the end day activity, but only if not in tracktrace mode */
		if (((MerchandiseApp) getActivity().getApplication()).getConfigObj()
				.getTrackTrace() == 0) {
		Bundle extras = new Bundle();
		extras.putInt("startorendday", 2);
		Intent i = new Intent(getActivity(), StartDayActivity.class);
		i.putExtras(extras);
		startActivity(i);
	}
		getActivity().finish();
	}
	
	private void goToStartDay() {
		Bundle extras = new Bundle();
		extras.putInt("startorendday", 1);
		Intent i = new Intent(myActivityContext, StartDayActivity.class);
		i.putExtras(extras);
		startActivity(i);
		getActivity().finish();
	}

	/*
	 * ASyncTask for Checking Pending Visits / Days
	 * */
	private class GetWorkingDateAsyncTask extends
			AsyncTask<Integer, Void, JSONArray> {
		/**
		 * Visit ids of working-day rows, those without a cusid, that will be closed by
		 * ClosePendingDaysAsyncTask.
		 */
		Vector<String> PendingDays = new Vector<String>();
		/**
		 * Visit ids of customer visits and field-service rows to close. The post-loop step may add
		 * today's kept visit here as well.
		 */
		Vector<String> PendingVisits = new Vector<String>();
		/**
		 * Service order ids, added together with PendingVisits entries for field-service rows
		 * only.
		 */
		Vector<String> PendingServiceOrders = new Vector<String>();
		/**
		 * The single visit of today kept open. Field-service rows and customer visits compete for
		 * this one slot, and the first eligible row wins.
		 */
		String TodayVisitToKeepVisitid;
		/**
		 * The single start-day row of today kept open. Whether it is set decides between the end
		 * day and start day buttons after the loop.
		 */
		String TodayDayToKeepVisitid;
		// auxiliary field to know if old pending visit of day was used
		private boolean oldPendingVisitUsed = false;

		/**
		 * Runs after a cancel instead of onPostExecute, so only the dialog needs clearing and no
		 * shared state is changed.
		 */
		@Override
		protected void onCancelled(JSONArray v) {
			// After a cancel we dismiss any existing dialog
			dismissActivitysProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			// At start we dismiss any existing dialog
			dismissActivitysProgressDialog();
			// Resets the shared flag and message at the start of each run, because the later close
			// tasks only append to them and never clear them.
			HasLaterDayOrVisit = false;
			PendingChecksFinalMessage = "";
			// now we create a new dialog
			activitysProgressDialog = ProgressDialog
					.show(myActivityContext,
							myActivityContext
									.getString(R.string.app_name),
							myActivityContext
									.getString(R.string.MainMenuDialogCheckWorkingDate));
		}

		@Override
		protected JSONArray doInBackground(Integer... params) {
			// Field-service configurations use a separate query, and its result is parsed by the
			// same code in onPostExecute.
			if (((MerchandiseApp) getActivity().getApplication()).getConfigObj().getFieldService() == 1) {
				return DatabaseFunctions.selectPendingWorkingDaysAndVisitsForFieldService(
						((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmid(), myActivityContext, activitysProgressDialog);
			}
			return DatabaseFunctions.selectPendingWorkingDaysAndVisits(
					((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmid(), myActivityContext, activitysProgressDialog);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			// Added for resetting working date on the holder
			((MerchandiseApp) getActivity().getApplication()).setWorkingDate(null);
			// The working date has just been cleared on the application and is cleared here on the
			// holder too. Only a start-day row dated today sets it again, so an empty or failed
			// result leaves it null.
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(myActivityContext);
			appHolder.setWorkingdate(null);
			AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);

			SharedPreferencesManager spm = SharedPreferencesManager.getInstance();

			// A null result shows an informative error, and no close task is started.
			if (result == null) {
				showInformativeError(myActivityContext.getString(
						R.string.MainMenuDialogPendingDaysInfo)
						+ myActivityContext
								.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					// When success is false, the description is appended to the informative
					// prefix, and the run ends without changing buttons or preferences.
					if (obj.getBoolean("success") == false) {
						showInformativeError(myActivityContext
								.getString(R.string.MainMenuDialogPendingDaysInfo)
								+ obj.getString("description"));
						return;
					}

					JSONArray jArray = obj.getJSONArray("data");

					if (jArray == null) {
						showInformativeError(myActivityContext
								.getString(R.string.MainMenuDialogPendingDaysInfo)
								+ myActivityContext
										.getString(R.string.ErrorRetrievingDataFromDatabase));
						return;
					}

					// Empty data ends the run here: the buttons stay as they are, no close task
					// starts and OpenCheckPendingVisit is not called.
					if (jArray.length() == 0) {
						return;
					}

					// tempVisitDate carries over between rows and is only assigned when defined
					// visit dates are on. It is also only read under that setting, thanks to the
					// short-circuit check further down.
					Date tempVisitDate = null;
					DateFormatter df = new DateFormatter();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject obj2 = jArray.getJSONObject(i);
						// A row whose StartTime1 is JSON null or the text null raises an
						// informative error and is skipped. The loop continues, so several bad
						// rows each call showInformativeError.
						if (obj2.isNull("StartTime1")
								|| obj2.getString("StartTime1").equalsIgnoreCase(
										"null")) {
							showInformativeError(myActivityContext
									.getString(R.string.MainMenuDialogErrorWorkingDate));
							// we screen for various errors that may occur
							continue;
						}
						String StartTime = obj2.getString("StartTime1");
						Date tempStartDate;
						// this if/else seperates Oracle online db records from
						// offline db records
						// they have different representations on how they
						// display a date
						if (InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_ONLINE) {
							// Online records
							try {
								// moving StartTime to a date
								SimpleDateFormat dateFormatter = new SimpleDateFormat(
										"dd/MM/yyyy");
								// Online dates arrive as dd/MM/yyyy. Formatting them and parsing
								// them back with the yyyy-MM-dd pattern gives every compared value
								// day precision, so a row from today compares equal to today.
								tempStartDate = dateFormatter.parse(StartTime);
								// and then normalizing the date to current time
								// zone format

								tempStartDate = df.parseDateFromString(
										df.formatDateTimeToDefaultTimeZone(tempStartDate),
										"yyyy-MM-dd");
							} catch (Exception e) {
								// An online date that cannot be parsed is logged and its row
								// skipped, with no dialog shown.
								e.printStackTrace();
								continue;
							}
						} else {
							// offline records
							SimpleDateFormat dFormatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							// Offline dates are yyyy-MM-dd. A ParseException here is not caught
							// locally, so it falls to the outer catch and ends the loop for all
							// remaining rows.
							tempStartDate = dFormatter.parse(StartTime);
							// then normalize the date to current time zone
							// format
							tempStartDate = df.parseDateFromString(
									df.formatDateToDefaultTimeZone(tempStartDate),
									"yyyy-MM-dd");
						}

						// With defined visit dates on, each row must also carry a visit time,
						// which is parsed in the same online or offline way as the start time.
						if (((MerchandiseApp) myActivityContext
								.getApplication()).getConfigObj().getDefineDate() == 1) {
							if (obj2.isNull("visittime")
									|| obj2.getString("visittime").equalsIgnoreCase(
											"null")) {
								// A row without a visit time is reported and skipped in the same
								// way as a row without a start time.
								showInformativeError(myActivityContext
										.getString(R.string.MainMenuDialogErrorWorkingDate));
								// we screen for various errors that may occur
								continue;
							}
							String visitTime = obj2.getString("visitTime");
							// this if/else seperates Oracle online db records
							// from offline db records
							// they have different representations on how they
							// display a date
							if (InteractingWithDatabaseManager
									.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_ONLINE) {
								// Online records
								try {
									// moving visitTime to a date
									SimpleDateFormat dateFormatter = new SimpleDateFormat(
											"dd/MM/yyyy");
									tempVisitDate = dateFormatter
											.parse(visitTime);
									// and then normalizing the date to current
									// time zone format

									tempVisitDate = df.parseDateFromString(df
											.formatDateTimeToDefaultTimeZone(tempVisitDate),
											"yyyy-MM-dd");
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
							} else {
								// offline records
								SimpleDateFormat dFormatter = new SimpleDateFormat(
										"yyyy-MM-dd");
								// Same offline parsing as the start time. A failure here also ends
								// the whole loop through the outer catch.
								tempVisitDate = dFormatter.parse(visitTime);
								// then normalize the date to current time zone
								// format

								tempVisitDate = df.parseDateFromString(
										df.formatDateToDefaultTimeZone(tempVisitDate),
										"yyyy-MM-dd");
							}
						}

						// A row with a SOID is a field-service order. A later date only sets the
						// later flag. Today keeps the first one open and queues the rest. An
						// earlier date queues it, and every queued row adds its visitid and SOID
						// together.
						if (!obj2.isNull("SOID") && !obj2.getString("SOID").equalsIgnoreCase("null")) {
							if (tempStartDate.compareTo(df.parseDateFromString(
									df.formatCurrentDateToDefaultTimeZone(),
									"yyyy-MM-dd")) > 0) {
								HasLaterDayOrVisit = true;
							} else if (tempStartDate.compareTo(df
									.parseDateFromString(df
											.formatCurrentDateToDefaultTimeZone(),
											"yyyy-MM-dd")) == 0) {
								// A second field-service row of today finds
								// TodayVisitToKeepVisitid already set by the first, so its visit
								// id and service order id are queued for closing.
								if (!StringUtils.isBlank(TodayVisitToKeepVisitid)) {
									PendingVisits.add(obj2.optString("visitid"));
									PendingServiceOrders.add(obj2.getString("SOID"));
								} else {
									// this is the first visit of today, the
									// one to keep
									TodayVisitToKeepVisitid = obj2
											.optString("visitid");
									// A stored pending visit id that differs from this one,
									// compared trimmed and ignoring case, means stale pending
									// data. That data is cleared and the new id written before the
									// pending fields are set.
									if (StringUtils.isNotBlank(spm
											.getPendingVisitID())) {
										// There is already a pending visit
										// defined in sharedpreferences
										if (!spm.getPendingVisitID().trim()
												.equalsIgnoreCase(
														TodayVisitToKeepVisitid)) {
											// Not the same visit
											CustomerVisitActionsFragment
													.ClearPendingPreferencesAndData(myActivityContext);
											SharedPreferences prefs = getActivity()
													.getSharedPreferences(
															"PREFERENCES", Context.MODE_PRIVATE);
											SharedPreferences.Editor prefEditor = prefs
													.edit();
											prefEditor.putString(
													"pendingvisitid",
													TodayVisitToKeepVisitid);
											// commit is synchronous, so the new pending visit id
											// is saved before the loop moves on to the next row.
											prefEditor.commit();
										}

										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingCusID(obj2
														.optString("cusid"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingVisitTaskListID(obj2
														.getString("slmtasklistid"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingSOID(obj2
														.getString("SOID"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingRelatedId(obj2
														.getString("relatedid"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setSOFAMODELID(obj2
														.getString("SOFAModelID"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setSOFACATEGORYID(obj2
														.getString("SOFACategoryID"));

										// Every value set on the application above is mirrored on
										// the holder, and the holder is saved once after the
										// group.
										appHolder.setPendingCusID(obj2.optString("cusid"));
										appHolder.setPendingVisitTaskListID(obj2.getString("slmtasklistid"));
										appHolder.setPendingSOID(obj2.getString("SOID"));
										appHolder.setPendingRelatedId(obj2.getString("relatedid"));
										appHolder.setSOFAMODELID(obj2.getString("SOFAModelID"));
										appHolder.setSOFACATEGORYID(obj2.getString("SOFACategoryID"));
										AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
									} else {
										// No pending was defined yet
										SharedPreferences prefs = getActivity()
												.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
										SharedPreferences.Editor prefEditor = prefs
												.edit();
										prefEditor.putString(
												"pendingvisitid",
												TodayVisitToKeepVisitid);
										prefEditor.commit();

										// Also save visit date
										SharedPreferencesManager.getInstance()
												.setStartVisitDate(tempStartDate);
										// and save the cusid
										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingCusID(obj2
														.optString("cusid"));
										// and save the tasklistid
										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingVisitTaskListID(obj2
														.getString("slmtasklistid"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingSOID(obj2
														.getString("SOID"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingRelatedId(obj2
														.getString("relatedid"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setSOFAMODELID(obj2
														.getString("SOFAModelID"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setSOFACATEGORYID(obj2
														.getString("SOFACategoryID"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setStartVisitDate(tempStartDate);

										// This first-time branch also records tempStartDate as the
										// visit start date, on both the application and the
										// holder. The branch above does not do this.
										appHolder.setPendingCusID(obj2.optString("cusid"));
										appHolder.setPendingVisitTaskListID(obj2.getString("slmtasklistid"));
										appHolder.setPendingSOID(obj2.getString("SOID"));
										appHolder.setPendingRelatedId(obj2.getString("relatedid"));
										appHolder.setSOFAMODELID(obj2.getString("SOFAModelID"));
										appHolder.setSOFACATEGORYID(obj2.getString("SOFACategoryID"));
										appHolder.setStart_visit_date(tempStartDate);
										AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
									}
								}
							} else if (tempStartDate.compareTo(df.parseDateFromString(
											df.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) < 0) {
								PendingVisits.add(obj2.optString("visitid"));
								PendingServiceOrders.add(obj2.getString("SOID"));
							}
						} else {
							// A row without a cusid is a working-day record rather than a customer
							// visit. It is sorted into the later flag, the kept day or
							// PendingDays.
							if (obj2.isNull("cusid")
									|| obj2.getString("cusid").equalsIgnoreCase(
											"null")) {
								if (tempStartDate.compareTo(df.parseDateFromString(df
										.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) > 0) {
									HasLaterDayOrVisit = true;
								} else if (tempStartDate.compareTo(df
										.parseDateFromString(df
												.formatCurrentDateToDefaultTimeZone(),
												"yyyy-MM-dd")) == 0) {
									// the first start day of today is kept,
									// the others are pending
									if (StringUtils.isBlank(TodayDayToKeepVisitid)) {
										// The first start-day row of today becomes the kept day
										// and restores the working date cleared at the top of
										// onPostExecute. Later start-day rows of today go to
										// PendingDays.
										TodayDayToKeepVisitid = obj2
												.optString("visitid");
										((MerchandiseApp) getActivity()
												.getApplication())
												.setWorkingDate(tempStartDate);
									} else {
										PendingDays.add(obj2
												.optString("visitid"));
									}
								} else if (tempStartDate.compareTo(df
										.parseDateFromString(df
												.formatCurrentDateToDefaultTimeZone(),
												"yyyy-MM-dd")) < 0) {
									// this will always be true at this point
									PendingDays.add(obj2.optString("visitid"));
								}
							} else {
								// With defined visit dates an open visit
								// from an earlier date is kept first
								if (((MerchandiseApp) myActivityContext
										.getApplication()).getConfigObj().getDefineDate() == 1
										&& tempVisitDate.compareTo(tempStartDate) < 0
										&& StringUtils.isBlank(TodayVisitToKeepVisitid)) {
									TodayVisitToKeepVisitid = obj2
											.optString("visitid");
									if (StringUtils.isNotBlank(spm
											.getPendingVisitID())) {
										// There is already a pending visit
										// defined in sharedpreferences
										if (!spm.getPendingVisitID().trim()
												.equalsIgnoreCase(
														TodayVisitToKeepVisitid)) {
											// Not the same visit
											CustomerVisitActionsFragment
													.ClearPendingPreferencesAndData(myActivityContext);
											SharedPreferences prefs = getActivity()
													.getSharedPreferences(
															"PREFERENCES", Context.MODE_PRIVATE);
											SharedPreferences.Editor prefEditor = prefs
													.edit();
											prefEditor.putString(
													"pendingvisitid",
													TodayVisitToKeepVisitid);
											prefEditor.commit();
										}

										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingCusID(obj2
														.optString("cusid"));
										// and save the tasklistid
										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingVisitTaskListID(obj2
														.getString("slmtasklistid"));

										((MerchandiseApp) getActivity()
												.getApplication())
												.setVisitDate(tempVisitDate);

										// This branch mirrors only the customer id, task list id
										// and visit date on the holder, unlike the field-service
										// branches, which also store the service order fields.
										appHolder.setPendingCusID(obj2.optString("cusid"));
										appHolder.setPendingVisitTaskListID(obj2.getString("slmtasklistid"));
										appHolder.setVisit_date(tempVisitDate);
										AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
									} else {
										// No pending was defined yet
										SharedPreferences prefs = getActivity()
												.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
										SharedPreferences.Editor prefEditor = prefs
												.edit();
										prefEditor.putString(
												"pendingvisitid",
												TodayVisitToKeepVisitid);
										prefEditor.commit();

										// and save the cusid
										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingCusID(obj2
														.optString("cusid"));
										// and save the tasklistid
										((MerchandiseApp) getActivity()
												.getApplication())
												.setPendingVisitTaskListID(obj2
														.getString("slmtasklistid"));
										((MerchandiseApp) getActivity()
												.getApplication())
												.setVisitDate(tempVisitDate);

										appHolder.setPendingCusID(obj2.optString("cusid"));
										appHolder.setPendingVisitTaskListID(obj2.getString("slmtasklistid"));
										appHolder.setVisit_date(tempVisitDate);
										AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
									}
									oldPendingVisitUsed = true;
								} else if (tempStartDate.compareTo(df
										.parseDateFromString(df
												.formatCurrentDateToDefaultTimeZone(),
												"yyyy-MM-dd")) > 0) {
									// A customer visit starting after today is neither kept nor
									// closed; it only switches the final message to the later
									// variant.
									HasLaterDayOrVisit = true;
								} else if (tempStartDate.compareTo(df
										.parseDateFromString(df
												.formatCurrentDateToDefaultTimeZone(),
												"yyyy-MM-dd")) == 0) {
									// this is a visit that started today.
									if (StringUtils.isBlank(TodayVisitToKeepVisitid)) {
										// this is the first visit of today,
										// the one to keep
										TodayVisitToKeepVisitid = obj2
												.optString("visitid");
										if (StringUtils.isNotBlank(spm
												.getPendingVisitID())) {
											// There is already a pending visit
											// defined in sharedpreferences
											if (!spm.getPendingVisitID()
													.trim()
													.equalsIgnoreCase(
															TodayVisitToKeepVisitid)) {
												// Not the same visit: remove
												// previous data for pending visit
												CustomerVisitActionsFragment
														.ClearPendingPreferencesAndData(myActivityContext);
												SharedPreferences prefs = getActivity()
														.getSharedPreferences(
																"PREFERENCES", Context.MODE_PRIVATE);
												SharedPreferences.Editor prefEditor = prefs
														.edit();
												prefEditor
														.putString(
																"pendingvisitid",
																TodayVisitToKeepVisitid);
												prefEditor.commit();
											}

											// Also save the cusid

											((MerchandiseApp) getActivity()
													.getApplication())
													.setPendingCusID(obj2
															.optString("cusid"));
											// and save the tasklistid
											((MerchandiseApp) getActivity()
													.getApplication())
													.setPendingVisitTaskListID(obj2
															.getString("slmtasklistid"));

											// Today's kept customer visit stores only its customer
											// and task list ids; no start date is saved for it.
											appHolder.setPendingCusID(obj2.optString("cusid"));
											appHolder.setPendingVisitTaskListID(obj2.getString("slmtasklistid"));
											AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
										} else {
											// No pending was defined yet
											SharedPreferences prefs = getActivity()
													.getSharedPreferences(
															"PREFERENCES", Context.MODE_PRIVATE);
											SharedPreferences.Editor prefEditor = prefs
													.edit();
											prefEditor
													.putString(
															"pendingvisitid",
															TodayVisitToKeepVisitid);
											prefEditor.commit();
											// and save the cusid
											((MerchandiseApp) getActivity()
													.getApplication())
													.setPendingCusID(obj2
															.optString("cusid"));
											// and save the tasklistid
											((MerchandiseApp) getActivity()
													.getApplication())
													.setPendingVisitTaskListID(obj2
															.getString("slmtasklistid"));

											appHolder.setPendingCusID(obj2.optString("cusid"));
											appHolder.setPendingVisitTaskListID(obj2.getString("slmtasklistid"));
											AppHolderUtilities.saveAppHolder(myActivityContext, appHolder);
										}
									} else {
										// other open visits of today are closed
										// as pending
										PendingVisits.add(obj2
												.optString("visitid"));
									}
								} else if (tempStartDate.compareTo(df
										.parseDateFromString(df
												.formatCurrentDateToDefaultTimeZone(),
												"yyyy-MM-dd")) < 0) {
									// this will always be true at this point
									PendingVisits.add(obj2.optString("visitid"));
								}
							}
						}
					}

					// With start day enabled, a visit kept for today with no start day kept for
					// today is moved to PendingVisits and its pending data cleared. For example,
					// kept visit V and no start-day row today leave PendingVisits ending with V
					// and TodayVisitToKeepVisitid empty.
					if (((MerchandiseApp) getActivity().getApplication()).getConfigObj().getStartDay() != 0) {
						if (StringUtils.isBlank(TodayDayToKeepVisitid)
								&& StringUtils.isNotBlank(TodayVisitToKeepVisitid)
								&& !oldPendingVisitUsed) {
							// Without an open start day today's visit is added
							// to the pending visits and its preferences cleared.
							PendingVisits.add(TodayVisitToKeepVisitid);
							TodayVisitToKeepVisitid = "";
							CustomerVisitActionsFragment
									.ClearPendingPreferencesAndData(myActivityContext);
						}
					}
					// Clear any pending preferences for the visitid if there is no visit for today.
					if (StringUtils.isBlank(TodayVisitToKeepVisitid)) {
						// Runs both when no visit was kept and after the step above emptied the
						// id, so no stale pending data outlives this check.
						CustomerVisitActionsFragment.ClearPendingPreferencesAndData(myActivityContext);
					}
					// If start day is enabled, show the button matching today's start day
					if (((MerchandiseApp) getActivity().getApplication()).getConfigObj().getStartDay() != 0) {
						// The buttons follow the day found in this run: END_DAY when a start day
						// of today was kept, START_DAY otherwise.
						if (StringUtils.isNotBlank(TodayDayToKeepVisitid)) {
							showEndDayButton();
							hideStartDay();
						} else {
							showStartDayButton();
							hideEndDay();
						}
					}
				} catch (Exception e) {
					// Any exception inside the loop, such as an offline parse failure, is
					// reported. The code then still reaches the chain below with whatever rows
					// were collected before it.
					showInformativeError(myActivityContext.getString(R.string.MainMenuDialogPendingDaysInfo)
							+ e.getMessage());
				}
				// The chain runs field-service orders first, then visits, then days, and each task
				// passes the remaining vectors on. For example, 0 orders, 2 visits and 1 day run
				// ClosePendingVisitsAsyncTask, which runs ClosePendingDaysAsyncTask, which shows
				// the combined message. With nothing to close, the host shows the later notice or
				// runs its pending visit check.
				if (PendingServiceOrders.size() > 0) {
					// execute the relative async task
					// which in turn executes the pending visit task which in
					// turn executes the pendingday task if there are pending
					// days
					ClosePendingFieldServiceVisitsAsyncTask closePendingFieldServiceVisitsAsyncTask = new ClosePendingFieldServiceVisitsAsyncTask();
					closePendingFieldServiceVisitsAsyncTask
							.setPendingServiceOrders(PendingServiceOrders);
					closePendingFieldServiceVisitsAsyncTask
							.setPendingVisits(PendingVisits);
					closePendingFieldServiceVisitsAsyncTask
							.setPendingDays(PendingDays);
					closePendingFieldServiceVisitsAsyncTask.execute();
				} else if (PendingVisits.size() > 0) {
					// execute the relative asynctask
					ClosePendingVisitsAsyncTask closePendingVisitsAsyncTask = new ClosePendingVisitsAsyncTask();
					closePendingVisitsAsyncTask.execute(PendingVisits,
							PendingDays);
				} else if (PendingDays.size() > 0) {
					// execute the relative asynctask
					ClosePendingDaysAsyncTask closePendingDaysAsyncTask = new ClosePendingDaysAsyncTask();
					closePendingDaysAsyncTask.execute(PendingDays);
				} else {
					// no pending visits to work with
					if (HasLaterDayOrVisit)
						((MainMenuActivity) getActivity()).ShowPendingLater();
					else {
						((MainMenuActivity) getActivity()).OpenCheckPendingVisit(spm);
					}
				}

			}
		}
	}

	/*
	 * ASyncTasks for Closing Pending Visits/Days
	 * */
	private class ClosePendingVisitsAsyncTask extends
			AsyncTask<Vector<String>, Void, Void> {
		/**
		 * Set in doInBackground and read in onPostExecute. A false value with an empty message
		 * means nothing was attempted, for example in a mode that is neither offline nor online,
		 * and adds no text.
		 */
		boolean PendingVisitClosed;
		String PendingVisitCloseMessage = "";
		Vector<String> PendingDays;

		@Override
		protected void onPreExecute() {
			// Overwrites the shared dialog field. The task that started this one had already
			// dismissed its own dialog in onPostExecute before calling execute.
			activitysProgressDialog = ProgressDialog.show(
					myActivityContext,
					myActivityContext
							.getString(R.string.app_name),
					myActivityContext
							.getString(R.string.MainMenuDialogEndPendingVisits));
		}

		@Override
		protected Void doInBackground(Vector<String>... params) {
			// params[0] holds the visit ids and params[1] the day ids. Callers must pass both in
			// this order, since the days are needed for the next step even when no visit is
			// closed.
			PendingDays = params[1];

			if (params[0].size() > 0) {
				// The offline and online modes call different DatabaseFunctions methods, and each
				// has its own result parser.
				if (InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_OFFLINE) {
					// offline visits
					DbResult dbRes = DatabaseFunctions.ClosePendingVisitOffline(
							((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmid(), params[0], myActivityContext, activitysProgressDialog);

					parseResultOffline(dbRes, false);

				} else if (InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_ONLINE) {
					// online visits
					JSONArray jarray = DatabaseFunctions.ClosePendingVisitOnline(
							((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmid(), params[0], myActivityContext, activitysProgressDialog);

					parseResultOnline(jarray, false);
				}
			}
			return null;
		}

		/**
		 * Only the first object's success flag is read. When it is false, its description becomes
		 * the message; a null array or a JSON error sets an error text instead.
		 */
		private void parseResultOnline(JSONArray jarray, boolean isday) {
			boolean tempsucceeded = false;
			String tempmessage = "";

			if (jarray == null) {
				tempmessage = myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					JSONObject obj = jarray.getJSONObject(0);
					if (obj.getBoolean("success") == false) {
						tempmessage = obj.getString("description");
					} else {
						tempsucceeded = true;
					}
				} catch (JSONException e) {
					tempmessage = e.getMessage();
				}
			}
			PendingVisitClosed = tempsucceeded;
			PendingVisitCloseMessage = tempmessage;
			return;
		}

		/**
		 * A DbResult error flag takes its error message, a null result becomes the generic
		 * retrieval error, and anything else counts as closed.
		 */
		private void parseResultOffline(DbResult dbRes, boolean isday) {
			boolean tempsucceeded = false;
			String tempmessage = "";

			if (dbRes == null) {
				tempmessage = myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					if (dbRes.getErrorOccured()) {
						tempmessage = dbRes.getErrorMessage();
					} else {
						tempsucceeded = true;
					}
				} catch (Exception e) {
					tempmessage = e.getMessage();
				}
			}
			PendingVisitClosed = tempsucceeded;
			PendingVisitCloseMessage = tempmessage;
			return;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissActivitysProgressDialog();
			// A failure adds the formatted error text and a success adds the fixed ended text. For
			// example, visits closed and days failing give the ended-visit text followed by the
			// formatted day error.
			if (!PendingVisitClosed
					&& !PendingVisitCloseMessage.equalsIgnoreCase("")) {
				PendingChecksFinalMessage = PendingChecksFinalMessage
						+ String.format(
								getActivity().getString(
										R.string.MainMenuDialogErrorPendingVisit),
								PendingVisitCloseMessage);
			}

			if (PendingVisitClosed) {
				PendingChecksFinalMessage = PendingChecksFinalMessage
						+ getActivity().getString(
								R.string.MainMenuDialogEndedPendingVisit);
			}

			// Days are closed next if there are any. Otherwise this task ends the chain and hands
			// the message to the host, using the later variant when a future-dated row was seen.
			if (PendingDays.size() > 0) {
				// execute the relative asynctask
				ClosePendingDaysAsyncTask closePendingDaysAsyncTask = new ClosePendingDaysAsyncTask();
				closePendingDaysAsyncTask.execute(PendingDays);
			} else {
				if (HasLaterDayOrVisit)
					((MainMenuActivity) getActivity())
							.ShowPendingMessagesAndLater(PendingChecksFinalMessage);
				else
					((MainMenuActivity) getActivity())
							.ShowPendingMessages(PendingChecksFinalMessage);
			}
		}
	}

	/**
	 * Always the last task in the chain, so its onPostExecute always hands the combined message to
	 * the host activity.
	 */
	private class ClosePendingDaysAsyncTask extends
			AsyncTask<Vector<String>, Void, Void> {
		boolean PendingDaysClosed;
		String PendingDaysCloseMessage = "";

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog
					.show(myActivityContext,
							myActivityContext
									.getString(R.string.app_name),
							myActivityContext
									.getString(R.string.MainMenuDialogEndPendingDays));
		}

		@Override
		protected Void doInBackground(Vector<String>... params) {
			// An empty vector skips the close, leaving PendingDaysClosed false and the message
			// empty, so nothing is appended.
			if (params[0].size() > 0) {
				if (InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_OFFLINE) {
					// offline days
					DbResult dbRes = DatabaseFunctions.ClosePendingDayOffline(
							((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmid(), params[0], myActivityContext, activitysProgressDialog);
					parseResultOffline(dbRes, false);

				} else if (InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_ONLINE) {
					// online days
					JSONArray jarray = DatabaseFunctions.ClosePendingDayOnline(
							((MerchandiseApp) getActivity().getApplication()).getCurrentSlm().getSlmid(), params[0], myActivityContext, activitysProgressDialog);

					parseResultOnline(jarray, false);
				}
			}
			return null;
		}

		private void parseResultOnline(JSONArray jarray, boolean isday) {
			boolean tempsucceeded = false;
			String tempmessage = "";

			if (jarray == null) {
				tempmessage = myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					JSONObject obj = jarray.getJSONObject(0);
					if (obj.getBoolean("success") == false) {
						tempmessage = obj.getString("description");
					} else {
						tempsucceeded = true;
					}
				} catch (JSONException e) {
					tempmessage = e.getMessage();
				}
			}
			PendingDaysClosed = tempsucceeded;
			PendingDaysCloseMessage = tempmessage;
			return;
		}

		private void parseResultOffline(DbResult dbRes, boolean isday) {
			boolean tempsucceeded = false;
			String tempmessage = "";

			if (dbRes == null) {
				tempmessage = myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					if (dbRes.getErrorOccured()) {
						tempmessage = dbRes.getErrorMessage();
					} else {
						tempsucceeded = true;
					}
				} catch (Exception e) {
					tempmessage = e.getMessage();
				}
			}
			PendingDaysClosed = tempsucceeded;
			PendingDaysCloseMessage = tempmessage;
			return;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissActivitysProgressDialog();
			if (!PendingDaysClosed
					&& !PendingDaysCloseMessage.equalsIgnoreCase("")) {
				PendingChecksFinalMessage = PendingChecksFinalMessage
						+ String.format(
								getActivity().getString(
										R.string.MainMenuDialogErrorPendingDay),
								PendingDaysCloseMessage);
			}
			if (PendingDaysClosed) {
				PendingChecksFinalMessage = PendingChecksFinalMessage
						+ getActivity().getString(
								R.string.MainMenuDialogEndedPendingDay);
			}
			if (HasLaterDayOrVisit)
				((MainMenuActivity) getActivity())
						.ShowPendingMessagesAndLater(PendingChecksFinalMessage);
			else
				((MainMenuActivity) getActivity())
						.ShowPendingMessages(PendingChecksFinalMessage);
		}
	}

	/**
	 * An asynchronous mechanism to close the pending field-service services
	 */
	private class ClosePendingFieldServiceVisitsAsyncTask extends
			AsyncTask<Void, Void, Void> {
		boolean PendingFieldServiceVisitClosed;
		String PendingFieldServiceVisitCloseMessage = "";
		Vector<String> PendingDays;
		Vector<String> PendingVisits;
		Vector<String> PendingServiceOrders;

		/**
		 * All three vectors must be set before execute, because doInBackground and onPostExecute
		 * read them without null checks.
		 */
		public void setPendingServiceOrders(Vector<String> PendingServiceOrders) {
			this.PendingServiceOrders = PendingServiceOrders;
		}

		public void setPendingVisits(Vector<String> PendingVisits) {
			this.PendingVisits = PendingVisits;
		}

		public void setPendingDays(Vector<String> PendingDays) {
			this.PendingDays = PendingDays;
		}

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog
					.show(myActivityContext,
							myActivityContext
									.getString(R.string.app_name),
							myActivityContext
									.getString(R.string.MainMenuDialogEndPendingVisits));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only the service order ids are sent here. The matching visit ids are closed
			// afterwards by ClosePendingVisitsAsyncTask.
			if (PendingServiceOrders.size() > 0) {
				if (InteractingWithDatabaseManager
						.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_OFFLINE) {
					// offline field-service visits
					DbResult dbRes = DatabaseFunctions.ClosePendingFieldServiceVisitOffline(
							((MerchandiseApp) getActivity().getApplication())
									.getCurrentSlm().getSlmid(),
							PendingServiceOrders, myActivityContext, activitysProgressDialog);

					parseResultOffline(dbRes, false);

				} else if (InteractingWithDatabaseManager
						.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_ONLINE) {
					// online field-service visits
					JSONArray jarray = DatabaseFunctions.ClosePendingFieldServiceVisitOnline(
							((MerchandiseApp) getActivity().getApplication())
									.getCurrentSlm().getSlmid(),
							PendingServiceOrders, myActivityContext, activitysProgressDialog);

					parseResultOnline(jarray, false);
				}
			}
			return null;
		}

		private void parseResultOnline(JSONArray jarray, boolean isday) {
			boolean tempsucceeded = false;
			String tempmessage = "";

			if (jarray == null) {
				tempmessage = myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					JSONObject obj = jarray.getJSONObject(0);
					if (obj.getBoolean("success") == false) {
						tempmessage = obj.getString("description");
					} else {
						tempsucceeded = true;
					}
				} catch (JSONException e) {
					tempmessage = e.getMessage();
				}
			}
			PendingFieldServiceVisitClosed = tempsucceeded;
			PendingFieldServiceVisitCloseMessage = tempmessage;
			return;
		}

		private void parseResultOffline(DbResult dbRes, boolean isday) {
			boolean tempsucceeded = false;
			String tempmessage = "";

			if (dbRes == null) {
				tempmessage = myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase);
			} else {
				try {
					if (dbRes.getErrorOccured()) {
						tempmessage = dbRes.getErrorMessage();
					} else {
						tempsucceeded = true;
					}
				} catch (Exception e) {
					tempmessage = e.getMessage();
				}
			}
			PendingFieldServiceVisitClosed = tempsucceeded;
			PendingFieldServiceVisitCloseMessage = tempmessage;
			return;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissActivitysProgressDialog();
			// Only failure text is appended for this step. A successful close adds no ended text,
			// so the message for field-service orders comes from the visit step that follows.
			if (!PendingFieldServiceVisitClosed
					&& !PendingFieldServiceVisitCloseMessage
							.equalsIgnoreCase("")) {
				PendingChecksFinalMessage = PendingChecksFinalMessage
						+ String.format(
								getActivity()
										.getString(
												R.string.MainMenuDialogErrorPendingVisit),
								PendingFieldServiceVisitCloseMessage);
			}

			// Passes visits and days on in the order ClosePendingVisitsAsyncTask expects. With
			// neither left, this task ends the chain itself.
			if (PendingVisits.size() > 0) {
				// execute the relative asynctask
				ClosePendingVisitsAsyncTask closePendingVisitsAsyncTask = new ClosePendingVisitsAsyncTask();
				closePendingVisitsAsyncTask.execute(PendingVisits, PendingDays);
			} else if (PendingDays.size() > 0) {
				ClosePendingDaysAsyncTask closePendingDaysAsyncTask = new ClosePendingDaysAsyncTask();
				closePendingDaysAsyncTask.execute(PendingDays);
			} else {
				if (HasLaterDayOrVisit)
					((MainMenuActivity) getActivity())
							.ShowPendingMessagesAndLater(PendingChecksFinalMessage);
				else
					((MainMenuActivity) getActivity())
							.ShowPendingMessages(PendingChecksFinalMessage);
			}
		}
	}

	/**
	 * All tasks share activitysProgressDialog, and each onPreExecute replaces it, so this
	 * dismisses only the latest dialog. An exception from dismiss is logged and ignored.
	 */
	public void dismissActivitysProgressDialog(){
		if (this.activitysProgressDialog!= null && this.activitysProgressDialog.isShowing()){
			try{
				this.activitysProgressDialog.dismiss();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
