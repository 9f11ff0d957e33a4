/*
 * Shows one customer in a tabbed screen and drives starting a full or simple visit for that
 * customer. initializeLogic reads the customer id and other extras from the launching intent, and
 * the tabs are built either at once or after a background fetch of the simple-visit list name.
 * Menu and action-bar items set visitOnclick, may go through a date picker, and then hand off to
 * CustomerDetailsScripting. startVisitLogic and simpleVisitLogic run a time check, then use the
 * can_visit flag and the message from the start-visit query, and for field service a
 * barcode-scanning-type lookup, before the visit screen is launched for a result. Several
 * background tasks share the single activitysProgressDialog field and the fields can_visit,
 * message, is_simple_visit and the challenge numbers, so a task's post-execute step depends on
 * values set earlier in the same flow. When a visit screen returns, the activity reopens the
 * customer list and finishes.
 */
package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ActionBarItems;
import gr.mivilin.actionbarlibrary.core.ActionBarTab;
import gr.mivilin.actionbarlibrary.core.CustomFragmentActivityWithTabs;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.extras.Utils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.merchandize.fragments.CustomerDetailsFilesFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFilesViewerFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFinancialFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsNotesFragment;
import gr.mivilin.merchandize.fragments.DatePickerFragment;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditActivity;
import gr.mivilin.merchandize.newcustomer.CustomerListFragmentActivity;
import gr.mivilin.merchandize.newcustomer.tempDatabaseFunctions;
import gr.mivilin.merchandizeClasses.BarcodeScanningTypeObject;
import gr.mivilin.merchandizeClasses.CustomerMediaFile;
import gr.mivilin.merchandizeClasses.General;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.scripting.CustomerDetailsScripting;
import gr.mivilin.scripting.CustomerDetailsScripting.ScriptingEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class CustomerDetailsFragmentActivity extends CustomFragmentActivityWithTabs implements DatePickerFragment.OnDateUpdate,
		ShowDialogListener, TaskCallBacks {
	/**
	 * Extras of the launching intent, assigned in initializeLogic. setTitleOfActivity reads the
	 * customer name from it, so it must be assigned before the title is set.
	 */
	private Bundle extrasFromPrevious;

	/**
	 * Column names read from the first data row of the start-visit parameters query: Result
	 * becomes can_visit and MessageText becomes message.
	 */
	private final String RESULT_COLUMN_NAME = "Result";
	private final String MESSAGE_COLUMN_NAME = "MessageText";

	/**
	 * Set only when the back key leaves this screen. goToCustomerList then tells the list not to
	 * check for non-replicated visits, while a return from a visit tells it to check.
	 */
	private boolean fromCusDetailsToCusListPressingBackButton = false;
	/**
	 * Challenge number shown by dialog 55 and the answer expected for it. generateRandomNumber
	 * fills both before dialog 54 is shown; both start at -1.
	 */
	private int randomGeneratedNumber = -1;
	private int randomGeneratedNumberAnswer = -1;

	/**
	 * True when the launching intent says a visit is already loaded. StartVisitFromCustomerDetail
	 * then does nothing.
	 */
	private boolean HasLoadedVisit = false;
	/**
	 * Remembers which visit kind asked for the time check, so the asynchronous result and the
	 * challenge dialog can resume the same kind.
	 */
	private boolean is_simple_visit = false;
	/**
	 * Visit permission: 0 lets the visit go ahead, and any other value ends in a cannot-visit
	 * toast. It starts from the intent, or is forced to 0 for a pending customer, and the
	 * start-visit parameters task overwrites it.
	 */
	private int can_visit = 1;

	/**
	 * Customer id from the cusid extra, or an empty string when absent. It is passed to the visit,
	 * report and scripting screens.
	 */
	private String cusidSelected = "";
	/**
	 * Message text from the start-visit parameters query. An empty string means there is nothing
	 * to show; a non-empty one routes the start through dialog 35 or 45 first.
	 */
	private String message = "";

	/**
	 * Which action started the flow, start visit or simple visit. Every caller sets it before the
	 * date picker or executeCustomerDetailsScripting, and onDatePicked relies on the value left by
	 * that caller.
	 */
	private ScriptingEnum visitOnclick;
	/**
	 * Reports that parseJSONArrayToGetReports kept for the current mode. The picker dialog looks
	 * them up by the clicked position.
	 */
	private ArrayList<Reports> reports;

	/**
	 * Column that holds the simple-visit task list name in the first data row of
	 * GetSimpleVisitAsyncTask.
	 */
	private final String SQLSIMPLEVISITLISTNAME = "ListName";




	/**
	 * When the application's config object is gone, the objects are rebuilt through
	 * AppHolderUtilities and no layout is set. Otherwise the layout and pager are set up before
	 * initializeLogic, which may build the tabs at once. The title comes last because it reads the
	 * extras that initializeLogic stores.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//First check if config object is null.If this is the case we should initialize it
		if (((MerchandiseApp) activityContext.getApplication()).getConfigObj() == null) {
			AppHolderUtilities.initializeObjectsAfterCrashing(activityContext);
		} else {
			setContentView(R.layout.customerdetails_fragmentactivity);

			//Init the pager
			pager = (ViewPager) findViewById(R.id.pager);
			initializeLogic();
			setTitleOfActivity();
		}
	}

	public ViewPager getPager() {
		return pager;
	}

	/**
	 * A missing cusname extra shows as the text null, because string concatenation turns the null
	 * reference into that text.
	 */
	private void setTitleOfActivity() {
		setTitle("" + extrasFromPrevious.getString("cusname"));
	}

	/**
	 * Every result goes to onActivityResultLogic; the superclass implementation is not called
	 * here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResultLogic(requestCode, resultCode, data);
	}

	/**
	 * The custom back handling runs first, and the key is still passed to the superclass
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		onKeyDownLogic(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Options-menu path to the same actions as the action-bar items built in setMenuWithVisits and
	 * setMenuWithoutVisits. It always reports the item as handled, unknown ids included.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.startVisitMenu:
				visitOnclick = ScriptingEnum.START_VISIT_ONCLICK;
				// With DefineDate 1, a start visit is refused with a toast when the start-day
				// check is not 1, a start day is configured (not 0) and no pending customer id
				// exists. Otherwise the date picker opens, and its callback runs the scripting.
				// With DefineDate off, the scripting runs at once.
				if (((MerchandiseApp) this.getApplication()).getConfigObj().getDefineDate() == 1) {//init a date picker
					if (((MerchandiseApp) activityContext.getApplication()).getStartDayCheck() != 1 && ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getStartDay() != 0
							&& !StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getPendingCusID())) {
						Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay, Toast.LENGTH_LONG).show();
					} else {
						showDatePickerDialog();
					}
				} else
					executeCustomerDetailsScripting();
				break;
			// The create-or-edit screen opens in edit mode only when the tblSLMRequest table
			// exists locally; otherwise the item does nothing.
			case R.id.editMenu:
				if (tempDatabaseFunctions.tableExists(activityContext, "tblSLMRequest")) {
					Intent intent = new Intent(activityContext, CustomerCreateOrEditActivity.class);
					intent.putExtra("cusid", getCusidSelected());
					intent.putExtra("adriddest", ((MerchandiseApp) activityContext.getApplication()).getCurrentCus().getAdriddest());
					intent.putExtra("isEdit", true);
					startActivity(intent);
				}
				break;
			case R.id.reportsMenu:
				startReportsLogic();
				break;
			// Unlike start visit, simple visit has no start-day test at this point.
			// StartVisitFromCustomerDetail applies it later.
			case R.id.simpleVisitMenu:
				visitOnclick = ScriptingEnum.SIMPLE_VISIT_ONCLICK;
				if (((MerchandiseApp) this.getApplication()).getConfigObj().getDefineDate() == 1) {
					showDatePickerDialog();
				} else
					executeCustomerDetailsScripting();
				break;
			case R.id.balanceMenu:
				startBalanceActivity();
				break;
			case R.id.mapMenu:
				startMapActivity();
				break;
			case R.id.feedbackMenu:
				createFeedBackDialog();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Always builds the details, financial and notes tabs in that array order. A files tab is
	 * added fourth only when the config has a customers media query.
	 */
	private ActionBarTab[] createTabs() {
		ActionBarTab tabs[];

		if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getCustomersMediaSQL() != null)
			tabs = new ActionBarTab[4];
		else
			tabs = new ActionBarTab[3];

		ActionBarTab tabDetails = new ActionBarTab();
		tabDetails.setFragment(new CustomerDetailsFragment());
		tabDetails.setTitle(getString(R.string.CustomerDetailsFragmentTitle));
		tabs[0] = tabDetails;

		ActionBarTab tabFinancial = new ActionBarTab();
		tabFinancial.setTitle(getString(R.string.CustomerFinancialFragmentTitle));
		tabFinancial.setFragment(new CustomerDetailsFinancialFragment());
		tabs[1] = tabFinancial;

		ActionBarTab tabNotes = new ActionBarTab();
		tabNotes.setTitle(getString(R.string.CustomerNotesFragmentTitle));
		tabNotes.setFragment(new CustomerDetailsNotesFragment());
		tabs[2] = tabNotes;

		// The array length, chosen above from the media query, is what decides whether the files
		// tab is added.
		if (tabs.length == 4) {
			ActionBarTab tabFiles = new ActionBarTab();
			tabFiles.setFragment(new CustomerDetailsFilesFragment());
			tabFiles.setTitle(getString(R.string.CustomerDetailsFilesFragmentTitle));
			tabs[3] = tabFiles;
		}

		// The tab fragments read the customer from their arguments: the extras of this screen.
		for (ActionBarTab tab : tabs)
			tab.getFragment().setArguments(getIntent().getExtras());

		return tabs;
	}

	/**
	 * Picks the item set from the withvisits extra. When it is absent or false the visit items are
	 * included; when it is true only reports, map, feedback and possibly balance remain. Returns
	 * null while activityContext is not set.
	 */
	public ActionBarItems[] setMenu() {
		if (activityContext != null) {
			if (!activityContext.getIntent().getBooleanExtra("withvisits", false)) {
				return setMenuWithVisits();
			} else
				return setMenuWithoutVisits();
		} else
			return null;
	}

	/**
	 * Two settings choose one of four item sets. Kartela 1 with a simple-visit task id gives six
	 * items: start, reports, simple, balance, map and feedback. A task id with Kartela not 1 gives
	 * five, without balance. No task id with Kartela not 1 gives five, with balance in place of
	 * simple. No task id with Kartela 1 gives four: start, reports, map and feedback. Only start
	 * visit is flagged ALWAYS.
	 */
	private ActionBarItems[] setMenuWithVisits() {
		ActionBarItems[] menuItems;


		if (((MerchandiseApp) this.getApplication()).getConfigObj().getKartela() == 1 && StringUtils.isNotBlank(((MerchandiseApp) activityContext.getApplication()).getConfigObj().getSimpleVisitSLMTaskID())) {
			// Slots are filled by index, so the array size must match the number of items assigned
			// below.
			menuItems = new ActionBarItems[6];

			ActionBarItems startVisit = new ActionBarItems();
			startVisit.setFlags(ActionBarItems.ALWAYS);
			startVisit.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentStartVisitItem));
			startVisit.setIcon(getResources().getDrawable(R.drawable.customerdetails_startvisit));

			// Each listener repeats the options-menu logic for the same action. It sets
			// visitOnclick first, so the scripting or the date-picker callback knows which visit
			// to start.
			startVisit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					visitOnclick = ScriptingEnum.START_VISIT_ONCLICK;
					if (((MerchandiseApp) getApplication()).getConfigObj().getDefineDate() == 1) {
						if (((MerchandiseApp) activityContext.getApplication()).getStartDayCheck() != 1 && ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getStartDay() != 0
								&& !StringUtils.isNotBlank(((MerchandiseApp) getApplication()).getPendingCusID())) {
							Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay, Toast.LENGTH_LONG).show();
						} else {
							showDatePickerDialog();
						}
					} else
						executeCustomerDetailsScripting();
				}
			});
			menuItems[0] = startVisit;

			ActionBarItems reports = new ActionBarItems();
			reports.setFlags(ActionBarItems.NEVER);
			reports.setIcon(getResources().getDrawable(R.drawable.statistics_menu_icon));
			reports.setTitle(activityContext.getString(R.string.ReportsGeneralText));

			reports.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startReportsLogic();
				}
			});
			menuItems[1] = reports;

			ActionBarItems simpleVisit = new ActionBarItems();
			simpleVisit.setFlags(ActionBarItems.NEVER);
			simpleVisit.setIcon(getResources().getDrawable(R.drawable.customerdetails_simplevisit));
			// The title is the simple-visit list name held by the application.
			// GetSimpleVisitAsyncTask fills that name when it is not set yet.
			simpleVisit.setTitle(((MerchandiseApp) activityContext.getApplication()).getSimpleVisitSLMTaskListName());
			simpleVisit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					visitOnclick = ScriptingEnum.SIMPLE_VISIT_ONCLICK;
					if (((MerchandiseApp) getApplication()).getConfigObj().getDefineDate() == 1) {
						showDatePickerDialog();
					} else
						executeCustomerDetailsScripting();
				}
			});
			menuItems[2] = simpleVisit;

			ActionBarItems balance = new ActionBarItems();
			balance.setFlags(ActionBarItems.NEVER);
			balance.setIcon(getResources().getDrawable(R.drawable.balance));
			balance.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentBalanceItem));
			balance.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startBalanceActivity();
				}
			});
			menuItems[3] = balance;

			ActionBarItems map = new ActionBarItems();
			map.setFlags(ActionBarItems.NEVER);
			map.setIcon(getResources().getDrawable(R.drawable.globe));
			map.setTitle(activityContext.getString(R.string.CustomerDetailsMapBtnText));
			map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startMapActivity();
				}
			});
			menuItems[4] = map;

			ActionBarItems feedback = new ActionBarItems();
			feedback.setFlags(ActionBarItems.NEVER);
			feedback.setIcon(getResources().getDrawable(R.drawable.feedback));
			feedback.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentFeedback));
			feedback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createFeedBackDialog();
				}
			});
			menuItems[5] = feedback;
		} else if (StringUtils.isNotBlank(((MerchandiseApp) activityContext.getApplication()).getConfigObj().getSimpleVisitSLMTaskID())
				&& ((MerchandiseApp) this.getApplication()).getConfigObj().getKartela() != 1) {
			menuItems = new ActionBarItems[5];

			ActionBarItems startVisit = new ActionBarItems();
			startVisit.setFlags(ActionBarItems.ALWAYS);
			startVisit.setIcon(getResources().getDrawable(R.drawable.customerdetails_startvisit));
			startVisit.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentStartVisitItem));
			startVisit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					visitOnclick = ScriptingEnum.START_VISIT_ONCLICK;
					if (((MerchandiseApp) getApplication()).getConfigObj().getDefineDate() == 1) {
						if (((MerchandiseApp) activityContext.getApplication()).getStartDayCheck() != 1 && ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getStartDay() != 0
								&& !StringUtils.isNotBlank(((MerchandiseApp) getApplication()).getPendingCusID())) {
							Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay, Toast.LENGTH_LONG).show();
						} else {
							showDatePickerDialog();
						}
					} else
						executeCustomerDetailsScripting();
				}
			});
			menuItems[0] = startVisit;

			ActionBarItems reports = new ActionBarItems();
			reports.setFlags(ActionBarItems.NEVER);
			reports.setIcon(getResources().getDrawable(R.drawable.statistics_menu_icon));
			reports.setTitle(activityContext.getString(R.string.ReportsGeneralText));

			reports.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startReportsLogic();
				}
			});
			menuItems[1] = reports;

			ActionBarItems simpleVisit = new ActionBarItems();
			simpleVisit.setFlags(ActionBarItems.NEVER);
			simpleVisit.setIcon(getResources().getDrawable(R.drawable.customerdetails_simplevisit));
			simpleVisit.setTitle(((MerchandiseApp) activityContext.getApplication()).getSimpleVisitSLMTaskListName());
			simpleVisit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					visitOnclick = ScriptingEnum.SIMPLE_VISIT_ONCLICK;
					if (((MerchandiseApp) getApplication()).getConfigObj().getDefineDate() == 1) {
						showDatePickerDialog();
					} else
						executeCustomerDetailsScripting();
				}
			});
			menuItems[2] = simpleVisit;

			ActionBarItems map = new ActionBarItems();
			map.setFlags(ActionBarItems.NEVER);
			map.setIcon(getResources().getDrawable(R.drawable.globe));
			map.setTitle(activityContext.getString(R.string.CustomerDetailsMapBtnText));
			map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startMapActivity();
				}
			});
			menuItems[3] = map;

			ActionBarItems feedback = new ActionBarItems();
			feedback.setFlags(ActionBarItems.NEVER);
			feedback.setIcon(getResources().getDrawable(R.drawable.feedback));
			feedback.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentFeedback));
			feedback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createFeedBackDialog();
				}
			});
			menuItems[4] = feedback;
		} else if (((MerchandiseApp) this.getApplication()).getConfigObj().getKartela() != 1 && StringUtils.isBlank(((MerchandiseApp) activityContext.getApplication()).getConfigObj().getSimpleVisitSLMTaskID())) {
			menuItems = new ActionBarItems[5];

			ActionBarItems startVisit = new ActionBarItems();
			startVisit.setFlags(ActionBarItems.ALWAYS);
			startVisit.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentStartVisitItem));
			startVisit.setIcon(getResources().getDrawable(R.drawable.customerdetails_startvisit));
			startVisit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					visitOnclick = ScriptingEnum.START_VISIT_ONCLICK;
					if (((MerchandiseApp) getApplication()).getConfigObj().getDefineDate() == 1) {
						if (((MerchandiseApp) activityContext.getApplication()).getStartDayCheck() != 1 && ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getStartDay() != 0
								&& !StringUtils.isNotBlank(((MerchandiseApp) getApplication()).getPendingCusID())) {
							Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay, Toast.LENGTH_LONG).show();
						} else {
							showDatePickerDialog();
						}
					} else
						executeCustomerDetailsScripting();
				}
			});
			menuItems[0] = startVisit;

			ActionBarItems reports = new ActionBarItems();
			reports.setFlags(ActionBarItems.NEVER);
			reports.setIcon(getResources().getDrawable(R.drawable.statistics_menu_icon));
			reports.setTitle(activityContext.getString(R.string.ReportsGeneralText));

			reports.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startReportsLogic();
				}
			});
			menuItems[1] = reports;

			ActionBarItems balance = new ActionBarItems();
			balance.setFlags(ActionBarItems.NEVER);
			balance.setIcon(getResources().getDrawable(R.drawable.balance));
			balance.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentBalanceItem));
			balance.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startBalanceActivity();
				}
			});
			menuItems[2] = balance;

			ActionBarItems map = new ActionBarItems();
			map.setFlags(ActionBarItems.NEVER);
			map.setIcon(getResources().getDrawable(R.drawable.globe));
			map.setTitle(activityContext.getString(R.string.CustomerDetailsMapBtnText));
			map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startMapActivity();
				}
			});
			menuItems[3] = map;

			ActionBarItems feedback = new ActionBarItems();
			feedback.setFlags(ActionBarItems.NEVER);
			feedback.setIcon(getResources().getDrawable(R.drawable.feedback));
			feedback.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentFeedback));
			feedback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createFeedBackDialog();
				}
			});
			menuItems[4] = feedback;
		} else {
			// Remaining case, Kartela 1 with no simple-visit task id: neither simple visit nor
			// balance is offered.
			menuItems = new ActionBarItems[4];

			ActionBarItems startVisit = new ActionBarItems();
			startVisit.setFlags(ActionBarItems.ALWAYS);
			startVisit.setIcon(getResources().getDrawable(R.drawable.customerdetails_startvisit));
			startVisit.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentStartVisitItem));
			startVisit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					visitOnclick = ScriptingEnum.START_VISIT_ONCLICK;
					if (((MerchandiseApp) getApplication()).getConfigObj().getDefineDate() == 1) {
						if (((MerchandiseApp) activityContext.getApplication()).getStartDayCheck() != 1 && ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getStartDay() != 0
								&& !StringUtils.isNotBlank(((MerchandiseApp) getApplication()).getPendingCusID())) {
							Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay, Toast.LENGTH_LONG).show();
						} else {
							showDatePickerDialog();
						}
					} else
						executeCustomerDetailsScripting();
				}
			});
			menuItems[0] = startVisit;

			ActionBarItems reports = new ActionBarItems();
			reports.setFlags(ActionBarItems.NEVER);
			reports.setIcon(getResources().getDrawable(R.drawable.statistics_menu_icon));
			reports.setTitle(activityContext.getString(R.string.ReportsGeneralText));

			reports.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startReportsLogic();
				}
			});
			menuItems[1] = reports;

			ActionBarItems map = new ActionBarItems();
			map.setFlags(ActionBarItems.NEVER);
			map.setIcon(getResources().getDrawable(R.drawable.globe));
			map.setTitle(activityContext.getString(R.string.CustomerDetailsMapBtnText));
			map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startMapActivity();
				}
			});
			menuItems[2] = map;

			ActionBarItems feedback = new ActionBarItems();
			feedback.setFlags(ActionBarItems.NEVER);
			feedback.setIcon(getResources().getDrawable(R.drawable.feedback));
			feedback.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentFeedback));
			feedback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createFeedBackDialog();
				}
			});
			menuItems[3] = feedback;
		}
		return menuItems;
	}

	/**
	 * Used when the withvisits extra is true. Reports becomes the always-shown item, and balance
	 * is added only when Kartela is 1.
	 */
	private ActionBarItems[] setMenuWithoutVisits() {
		ActionBarItems[] menuItems;

		if (((MerchandiseApp) this.getApplication()).getConfigObj().getKartela() == 1) {
			menuItems = new ActionBarItems[4];

			ActionBarItems reports = new ActionBarItems();
			reports.setFlags(ActionBarItems.ALWAYS);
			reports.setIcon(getResources().getDrawable(R.drawable.statistics_menu_icon));
			reports.setTitle(activityContext.getString(R.string.ReportsGeneralText));

			reports.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startReportsLogic();
				}
			});
			menuItems[0] = reports;

			ActionBarItems balance = new ActionBarItems();
			balance.setFlags(ActionBarItems.NEVER);
			balance.setIcon(getResources().getDrawable(R.drawable.balance));
			balance.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentBalanceItem));
			balance.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startBalanceActivity();
				}
			});
			menuItems[1] = balance;

			ActionBarItems map = new ActionBarItems();
			map.setFlags(ActionBarItems.NEVER);
			map.setIcon(getResources().getDrawable(R.drawable.globe));
			map.setTitle(activityContext.getString(R.string.CustomerDetailsMapBtnText));
			map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startMapActivity();
				}
			});
			menuItems[2] = map;

			ActionBarItems feedback = new ActionBarItems();
			feedback.setFlags(ActionBarItems.NEVER);
			feedback.setIcon(getResources().getDrawable(R.drawable.feedback));
			feedback.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentFeedback));

			feedback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createFeedBackDialog();
				}
			});
			menuItems[3] = feedback;
		} else {
			menuItems = new ActionBarItems[3];

			ActionBarItems reports = new ActionBarItems();
			reports.setFlags(ActionBarItems.ALWAYS);
			reports.setIcon(getResources().getDrawable(R.drawable.statistics_menu_icon));
			reports.setTitle(activityContext.getString(R.string.ReportsGeneralText));

			reports.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startReportsLogic();
				}
			});
			menuItems[0] = reports;

			ActionBarItems map = new ActionBarItems();
			map.setFlags(ActionBarItems.NEVER);
			map.setIcon(getResources().getDrawable(R.drawable.globe));
			map.setTitle(activityContext.getString(R.string.CustomerDetailsMapBtnText));
			map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startMapActivity();
				}
			});
			menuItems[1] = map;

			ActionBarItems feedback = new ActionBarItems();
			feedback.setFlags(ActionBarItems.NEVER);
			feedback.setIcon(getResources().getDrawable(R.drawable.feedback));
			feedback.setTitle(activityContext.getString(R.string.CustomerDetailsFragmentFeedback));
			feedback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createFeedBackDialog();
				}
			});
			menuItems[2] = feedback;
		}
		return menuItems;
	}

	//Methods

	public boolean hasLoadedVisit() {
		return HasLoadedVisit;
	}

	public void setHasLoadedVisit(boolean loadedVisit) {
		HasLoadedVisit = loadedVisit;
	}

	/**
	 * Written by GetCustomerStartVisitParamsAsyncTask from the Result column; 0 lets a visit
	 * start.
	 */
	public void setCanVisit(int can_visit) {
		this.can_visit = can_visit;
	}

	public int getCanVisit() {
		return this.can_visit;
	}

	public String getCusidSelected() {
		return cusidSelected;
	}

	/**
	 * Reads the launching extras. cusid falls back to an empty string, and can_visit is forced to
	 * 0 while a pending customer id exists. Otherwise can_visit comes from alreadyVisited, and
	 * Bundle.getInt gives 0 when that key is absent. The tabs are then built through
	 * checkForSimpleVisit.
	 */
	private void initializeLogic() {
		extrasFromPrevious = getIntent().getExtras();

		if (extrasFromPrevious != null) {
			cusidSelected = StringUtils.retDefaultValueToNullString(extrasFromPrevious.getString("cusid"), "");

			if (StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getPendingCusID())) {
				can_visit = 0;
			} else {
				can_visit = getIntent().getExtras().getInt("alreadyVisited");
			}
			Slm currentSlm = ((MerchandiseApp) this.getApplication()).getCurrentSlm();
			checkForSimpleVisit(currentSlm.getSlmid(), cusidSelected);

			HasLoadedVisit = extrasFromPrevious.getBoolean("HasLoadedVisit", false);
		}
	}

	/**
	 * Tabs are built at once when the simple-visit list name is already known or no simple-visit
	 * task id is configured. Otherwise GetSimpleVisitAsyncTask loads the name first and builds the
	 * tabs in its onPostExecute.
	 */
	private void checkForSimpleVisit(String slmid, String cusid) {
		boolean isListNameSet = ((MerchandiseApp) this.getApplication()).isSimpleVisitSLMTaskListNameSet();
		String listId = ((MerchandiseApp) this.getApplication()).getConfigObj().getSimpleVisitSLMTaskID();

		if (isListNameSet || StringUtils.isBlank(listId)) {
			setTabs(TABS_PRESSED, createTabs());
		} else {
			new GetSimpleVisitAsyncTask().execute(listId);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// This method goes to the CustomerList activity......
	////////////////////////////////////////////////////////////////////////////////////////
	private void goToCustomerList() {
		// Opens the customer list and finishes this screen so it does not stay under the list. The
		// back-key flag makes the list skip its check for non-replicated visits.
		Intent intent = new Intent(this, CustomerListFragmentActivity.class);

		if (fromCusDetailsToCusListPressingBackButton) {
			intent.putExtra("checkForNonReplicatedVisits", false);
		} else {
			intent.putExtra("checkForNonReplicatedVisits", true);
		}
		startActivity(intent);
		finish();
	}

	/*
	 * Consists the logic that will be executed on onActivityResult
	 */
	private void onActivityResultLogic(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Any return from the visit screen, whatever its result code, sends the user back to
			// the customer list.
			case RequestCodes.CUSTOMERDETAILS_TO_STARTVISIT:
				goToCustomerList();
				break;
			// Barcode result codes choose the startVisitIntent type. Type 1 carries no data, type
			// 2 carries SOFAID, type 3 the asset tag and serial, and type 4 the asset tag, serial,
			// category, model and product ids. Type 3 reads SerialNo, while type 4 reads
			// SOSerialNo.
			case RequestCodes.CUSTOMERDETAILS_TO_BARCODE_SCANNING://For the barcode scanning codes-then we have an intent
				if (resultCode == BarcodeScanningActivity.RESULT_OK_FOR_1) {
					startVisitIntent(1, null, null, null, null, null, null);
				} else if (resultCode == BarcodeScanningActivity.RESULT_OK_FOR_2) {
					startVisitIntent(2, data.getStringExtra("SOFAID"), null, null, null, null, null);
				} else if (resultCode == BarcodeScanningActivity.RESULT_OK_FOR_3) {
					startVisitIntent(3, null, data.getStringExtra("SOAssetTag"), data.getStringExtra("SerialNo"), null, null, null);
				} else if (resultCode == BarcodeScanningActivity.RESULT_OK_FOR_4) {
					startVisitIntent(4, null, data.getStringExtra("SOAssetTag"), data.getStringExtra("SOSerialNo"), data.getStringExtra("SOFACategoryID"), data.getStringExtra("SOFAModelID"), data.getStringExtra("SOFAProductID"));
				} else if (resultCode == BarcodeScanningActivity.RESULT_SIMPLE_VISIT_FOR_FAILURE_IN_BARCODES && !((MerchandiseApp) this.getApplication()).getConfigObj().getSimpleVisitSLMTaskID().equals("-1")) {
					startSimpleVisitIntent();
				}
				break;
			default:
				break;
		}
	}

	//callback
	public void onDatePicked(int year, int month, int day) {
		// Calendar.getInstance keeps the current time of day, so only a later date counts as after
		// now. Example: picking today gives the clock time read moments earlier, which is not
		// after the second getInstance, so it is accepted. Picking tomorrow is after now, shows
		// the warning, and its OK reopens the picker. The month goes unchanged into
		// Calendar.MONTH, which counts from 0.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		if (cal.after(Calendar.getInstance())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.WarningDialogTitle);
			builder.setMessage("Set Correct Date..");
			builder.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					showDatePickerDialog();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// An accepted date becomes both the visit date and the last used date, in memory and
			// in the saved app holder, so the next picker starts from it. The scripting then runs
			// with the visitOnclick set by the caller.
			Date visitDate = cal.getTime();
			((MerchandiseApp) activityContext.getApplication()).setVisitDate(visitDate);
			((MerchandiseApp) activityContext.getApplication()).setLastUsedDate(visitDate);

			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			appHolder.setVisit_date(visitDate);
			AppHolderUtilities.saveAppHolder(activityContext, appHolder);
			executeCustomerDetailsScripting();
		}
	}

	//Consists the logic that will be executed on KeyDown
	private void onKeyDownLogic(int keyCode, KeyEvent event) {
		//Open the customer list when back button is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK && !getIntent().getBooleanExtra("withvisits", false)) {
			// Leaving with back while a customer visit is pending resets the pending visit data
			// before the customer list opens.
			if (StringUtils.isNotBlank(((MerchandiseApp) getApplication()).getPendingCusID())) {
				//Reset the pending customer visit data
				((MerchandiseApp) getApplication()).InitializePendingData();
			}

			// The flag must be set before goToCustomerList, which reads it to build the intent.
			fromCusDetailsToCusListPressingBackButton = true;
			goToCustomerList();
		}
	}

	////////////////////////////////////////////////////////////////
	// This method stores the visit start date and starts the visit...
	///////////////////////////////////////////////////////////////

	public void startVisitLogic() {
		// Signature counters are reset and the start date is stored before any check, so they are
		// reset even when the visit is refused later.
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		spm.setNumberOfSignatures(0);
		spm.setSignatureRefusal(0);
		spm.setStartVisitDate(new Date());
		// The time check runs when TimeCheck is 1 and the challenge has not bypassed it. Its
		// asynchronous result resumes at startFieldServiceVisit or StartVisitFromCustomerDetail,
		// the same targets as the direct path below.
		if (((MerchandiseApp) (getApplication())).getConfigObj().getTimeCheck() == 1 && !((MerchandiseApp) (getApplication())).getBypassTimeCheck()) {
			doTimeCheck(false);
		} else {
			if (((MerchandiseApp) this.getApplication()).getConfigObj().getFieldService() == 1) {
				startFieldServiceVisit();
			} else {
				StartVisitFromCustomerDetail(true, false);
			}
		}
	}

	////////////////////////////////////////////////////////////////
	// This method executes the customerdetailsScripting..
	////////////////////////////////////////////////////////////////
	private void executeCustomerDetailsScripting() {
		// A new scripting object is made on each call for the selected customer. It receives this
		// activity and visitOnclick, which must already be set.
		CustomerDetailsScripting scriptingStartVisit = new CustomerDetailsScripting(activityContext, cusidSelected);
		scriptingStartVisit.executeScript(visitOnclick, this);
	}

	////////////////////////////////////////////////////////////////
	// This method shows the dialog....
	///////////////////////////////////////////////////////////////
	private void showDatePickerDialog() {
		// The picker starts from the last used date when there is one, otherwise from today, both
		// formatted in the default time zone.
		DialogFragment datePickerFragment = new DatePickerFragment();
		Bundle args = new Bundle();

		if (((MerchandiseApp) this.getApplication()).getLastUsedDate() != null) {
			args.putString("date", new DateFormatter().formatDateToDefaultTimeZone(((MerchandiseApp) this.getApplication()).getLastUsedDate()));
		} else {
			args.putString("date", new DateFormatter().formatCurrentDateToDefaultTimeZone());
		}
		datePickerFragment.setArguments(args);

		datePickerFragment.show(getSupportFragmentManager(), "date picker");
	}

	/**
	 * Executes the simple visit logic
	 */
	public void simpleVisitLogic() {
		// Same as startVisitLogic, except that no start visit date is stored and field service is
		// not considered. is_simple_visit set to true lets the time-check result resume a simple
		// visit.
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		spm.setNumberOfSignatures(0);
		spm.setSignatureRefusal(0);
		if (((MerchandiseApp) (getApplication())).getConfigObj().getTimeCheck() == 1 && !((MerchandiseApp) (getApplication())).getBypassTimeCheck()) {
			doTimeCheck(true);
		} else {
			StartVisitFromCustomerDetail(false, true);
		}
	}

	////////////////////////////////////////////////////////////////
	// This method starts the MapActivity, if Google Play services
	// are available.....
	///////////////////////////////////////////////////////////////
	private void startMapActivity() {
		// The map screen opens only when Google Play services are available; otherwise nothing
		// starts.
		if (Utils.checkGooglePlayServicesAvailability(activityContext)) {
			Intent callMap = new Intent(activityContext, SMMapFragmentActivity.class);
			startActivity(callMap);
		}
	}

	////////////////////////////////////////////////////////////////
	// This method starts the customerBalance fragment activity..
	///////////////////////////////////////////////////////////////
	private void startBalanceActivity() {
		Intent cusBalance = new Intent(activityContext, CustomerBalanceFragmentActivity.class);
		// The balance screen receives every extra of this screen's intent, so it works on the same
		// customer.
		cusBalance.putExtras(getIntent());
		startActivity(cusBalance);
	}

	//starts the report query..
	private void startReportsLogic() {
		// The task fetches and filters the reports, then shows either the report picker or a
		// no-reports toast.
		new GetCustomerReportsAsyncTask().execute();
	}

	/**
	 * Item 0 is always the error log. Item 1, the query analyzer, exists only when the debug file
	 * setting is on, so which is 1 only in that case.
	 */
	private void createFeedBackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		SharedPreferencesManager mngr = SharedPreferencesManager.getInstance();

		String[] feedBackItemsString;

		if (mngr.getDebugFileEnabled()) {
			feedBackItemsString = new String[2];
			feedBackItemsString[1] = getString(R.string.OptionsMenuQueryAnalyzer);
		} else {
			feedBackItemsString = new String[1];
		}
		feedBackItemsString[0] = getString(R.string.OptionsMenuErrorLog);

		builder.setItems(feedBackItemsString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					showErrorLogOptions();
				} else if (which == 1) {
					Intent queryAnalyzerIntent = new Intent(activityContext, QueryAnalyzerActivity.class);
					startActivity(queryAnalyzerIntent);
				}
			}
		});
		builder.setTitle(R.string.CustomerDetailsFragmentFeedback);
		builder.create().show();
	}

	////////////////////////////////////////////////////////////////
	// This method do all the time checking...
	///////////////////////////////////////////////////////////////
	private void doTimeCheck(boolean _is_simple_visit) {
		// Kept in a field because the asynchronous task and the challenge dialog must know later
		// which visit kind to resume.
		is_simple_visit = _is_simple_visit;

		new GetLastVisitTimeForTimeCheckAsyncTask().execute();
	}

	////////////////////////////////////////////////////////////////
	// This method starts the GetCustomerStartVisitParamsAsyncTask..
	///////////////////////////////////////////////////////////////
	public void checkCustomerStartVisitParams(String cusid, String sql) {
		// Arguments go in the order cusid then sql, which doInBackground reads as params[0] and
		// params[1].
		new GetCustomerStartVisitParamsAsyncTask().execute(cusid, sql);
	}

	////////////////////////////////////////////////////////////////
	// This method shows the appropriate dialog depending on the
	// case code we send...
	///////////////////////////////////////////////////////////////
	public void showCustomerDialogs(int code) {
		// Each code builds one AlertDialog. Codes 35 and 45 show the start-visit message, and on
		// OK start a full or simple visit when can_visit is 0, or show a toast otherwise. Code 36
		// reports an already ended visit. Code 54 reports a failed time check. Code 55 asks for
		// the answer to the challenge number.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

		switch (code) {
			//Show the message and start the visit only if can_visit is 0
			case 35:
				builder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (can_visit == 0) {
							// For field service the barcode scanning type is fetched first, and
							// its result starts the typed visit; otherwise the visit screen opens
							// directly.
							if (((MerchandiseApp) getApplication()).getConfigObj().getFieldService() == 1) {
								new GetBarcodeScanningType().execute();
							} else {
								startVisitIntent();
							}

						} else {
							if (((MerchandiseApp) getApplication()).getConfigObj().getFieldService() == 1) {
								Toast.makeText(activityContext, R.string.ServiceCallsDetailsActivityCannotStartServiceCall, Toast.LENGTH_LONG).show();
							}
							else{
								Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomer, Toast.LENGTH_LONG).show();
							}
						}
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
			//The customer visit has already been ended
			case 36:
				String msg = getString(R.string.CustomerListCustomerVisitAlreadyEnded);

				if (((MerchandiseApp) getApplication()).getConfigObj().getFieldService() == 1) {
					msg = getString(R.string.ServiceCallListServiceCallVisitAlreadyEnded);
				}

				builder.setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
			case 45:
				builder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (can_visit == 0) {
							startSimpleVisitIntent();
						} else {
							if (((MerchandiseApp) getApplication()).getConfigObj().getFieldService() == 1) {
								Toast.makeText(activityContext, R.string.ServiceCallsDetailsActivityCannotStartServiceCall, Toast.LENGTH_LONG).show();
							}
							else{
								Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomer, Toast.LENGTH_LONG).show();
							}
						}
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
			// OK opens the system date settings; the launch is guarded because a device may have
			// no activity for that action. Continue moves on to challenge dialog 55, and Cancel
			// only closes.
			case 54:
				builder.setTitle(R.string.CustomersDetailsTimeCheckErrorDialogTitle).setMessage(R.string.CustomersDetailsTimeCheckErrorDialogMessage).setCancelable(true).setPositiveButton(R.string.CustomersDetailsOkText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try {
							startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}).setNeutralButton(R.string.CustomersDetailsContinueText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						showCustomerDialogs(55);
					}
				}).setNegativeButton(R.string.CustomersDetailsCancelText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
			case 55:
				// Numeric input for the answer. The dialog cannot be cancelled with back, only
				// through its buttons.
				final EditText editText = new EditText(activityContext);
				editText.setHint(R.string.CustomersDetailsContinueAnywayDialogHidenInputText);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				// The title carries the current Slm id and the message shows the challenge number,
				// because generateRandomNumber derives the expected answer from both.
				builder.setTitle(getString(R.string.CustomersDetailsContinueAnywayDialogTitle, ((MerchandiseApp) this.getApplication()).getCurrentSlm().getSlmid()));
				builder.setMessage(String.valueOf(randomGeneratedNumber));
				builder.setView(editText);
				builder.setCancelable(false);
				builder.setPositiveButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// -2 is the fallback when the input does not parse as an int, for example
						// an empty field; the toast then reports the wrong input.
						int answer = -2;
						try {
							answer = Integer.parseInt(editText.getText().toString());
						} catch (Exception e) {
							Toast.makeText(activityContext, R.string.CustomersDetailsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
						}

						// A correct answer sets the bypass in both the application and the saved
						// app holder, so later time checks are skipped. It then resumes the visit
						// kind remembered in is_simple_visit.
						if (answer == randomGeneratedNumberAnswer) {
							((MerchandiseApp) (getApplication())).setBypassTimeCheck(true);
							MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
							appHolder.setBypass_time_check(true);
							AppHolderUtilities.saveAppHolder(activityContext, appHolder);
							if (is_simple_visit) {
								//Start a simple visit
								StartVisitFromCustomerDetail(false, true);
							} else {
								//Start the visit for Startvisit.
								if (((MerchandiseApp) getApplication()).getConfigObj().getFieldService() == 1) {
									startFieldServiceVisit();
								}
								else{
									StartVisitFromCustomerDetail(true, false);
								}

							}
							Toast.makeText(activityContext, R.string.CustomersDetailsKeyAccepted, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activityContext, R.string.CustomersDetailsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.setNegativeButton(activityContext.getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
			default:
				break;
		}
		dialog.show();
	}

	////////////////////////////////////////////////////////////////
	// This method starts the visit from the CustomerDetails window...
	///////////////////////////////////////////////////////////////
	public void StartVisitFromCustomerDetail(boolean comesfromclick, boolean comesfromclicksimple) {
		// Does nothing once a visit is loaded. The first test refuses the visit when the start-day
		// check is not 1, a start day is configured and no pending customer id exists.
		if (!((CustomerDetailsFragmentActivity) activityContext).hasLoadedVisit()) {
			if (((MerchandiseApp) activityContext.getApplication()).getStartDayCheck() != 1 && ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getStartDay() != 0
					&& !StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getPendingCusID())) {
				Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay, Toast.LENGTH_LONG).show();
			} else if (((CustomerDetailsFragmentActivity) activityContext).getCanVisit() == 0) {
				// With can_visit 0, a non-empty message is shown first, but only when no visit is
				// pending. The parameters task calls with both flags false and only while a
				// pending id exists, so that call always skips this branch and resumes the pending
				// visit below.
				if (!message.equalsIgnoreCase("") && !StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getPendingCusID())) {
					if (comesfromclick) {
						showCustomerDialogs(35);
					} else if (comesfromclicksimple) {
						showCustomerDialogs(45);
					}
				} else {
					if (StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getPendingCusID())) {
						// The pending visit resumes as a simple visit when its task list id equals
						// the configured simple-visit task id, ignoring case. Otherwise it resumes
						// as a full visit, with type 0 for field service.
						if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getSimpleVisitSLMTaskID().equalsIgnoreCase(((MerchandiseApp) activityContext.getApplication()).getPendingVisitTaskListID())
						) {
							startSimpleVisitIntent();
						} else {
							if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService() == 1) {
								startVisitIntent(0, null, null, null, null, null, null);
							} else {
								startVisitIntent();
							}
						}
					} else {
						// With no pending visit the flags decide; when both are false nothing
						// starts.
						if (comesfromclick) {
							if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService() == 1) {
								startVisitIntent(0, null, null, null, null, null, null);
							} else {
								startVisitIntent();
							}

						} else if (comesfromclicksimple) {
							startSimpleVisitIntent();
						}
					}
				}
			} else {
				// When can_visit blocks the visit, a message still opens dialog 35 or 45. That
				// dialog's OK checks can_visit again and shows a toast while it is still not 0.
				// Without a message the toast shows at once.
				if (!message.equalsIgnoreCase("")) {
					if (comesfromclick) {
						showCustomerDialogs(35);
					} else if (comesfromclicksimple) {
						showCustomerDialogs(45);
					}
				} else {
					if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService() == 1) {
						Toast.makeText(activityContext, R.string.ServiceCallsDetailsActivityCannotStartServiceCall, Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomer, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Called from doInBackground, off the UI thread; the shared progress dialog is passed along to
	 * the database call.
	 */
	private JSONArray getCustomerStartVisitParams(String cusid, String sql) {
		return DatabaseFunctions.getCustomerStartVisitParams(activityContext, cusid, sql, activitysProgressDialog);
	}

	/**
	 * When General.CheckPreviousPendingDay returns true for the working date, the main menu opens
	 * instead and this screen finishes. Otherwise the task list id comes from the current
	 * customer, then from the config, or stays empty. The visit screen starts for a result, so
	 * onActivityResultLogic can return to the customer list.
	 */
	private void startVisitIntent() {

		boolean result = General.CheckPreviousPendingDay(((MerchandiseApp) this.getApplication()).getWorkingDate());

		if (result) {
			Intent previousInt = new Intent(activityContext, MainMenuActivity.class);
			startActivity(previousInt);
			finish();
		} else {
			String SlmTaskListIDToUse = "";
			if (StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getCurrentCus().getSLMTaskListID())) {
				SlmTaskListIDToUse = ((MerchandiseApp) this.getApplication()).getCurrentCus().getSLMTaskListID();
			} else if (StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getConfigObj().getSLMTaskListID())) {
				SlmTaskListIDToUse = ((MerchandiseApp) this.getApplication()).getConfigObj().getSLMTaskListID();
			}


			Intent i = new Intent(activityContext, CustomerVisitActionsFragmentActivity.class);
			Intent previousIntent = getIntent();
			// All extras of this screen are copied first, so slmtasklistid and cusid, put
			// afterwards, replace any extras with the same names.
			i.putExtras(previousIntent);
			i.putExtra("slmtasklistid", SlmTaskListIDToUse);
			i.putExtra("cusid", cusidSelected);
			startActivityForResult(i, RequestCodes.CUSTOMERDETAILS_TO_STARTVISIT);
		}
	}

	/**
	 * Same guard and launch as startVisitIntent, but the task list id is always the configured
	 * simple-visit id and ISSIMPLEVISIT is set to true.
	 */
	private void startSimpleVisitIntent() {
		boolean result = General.CheckPreviousPendingDay(((MerchandiseApp) this.getApplication()).getWorkingDate());
		if (result) {
			Intent previousInt = new Intent(activityContext, MainMenuActivity.class);
			startActivity(previousInt);
			finish();
		} else {
			Intent i = new Intent(activityContext, CustomerVisitActionsFragmentActivity.class);
			Intent previousIntent = getIntent();
			i.putExtras(previousIntent);
			i.putExtra("ISSIMPLEVISIT", true);
			i.putExtra("slmtasklistid", ((MerchandiseApp) this.getApplication()).getConfigObj().getSimpleVisitSLMTaskID());
			i.putExtra("cusid", cusidSelected);
			startActivityForResult(i, RequestCodes.CUSTOMERDETAILS_TO_STARTVISIT);
		}
	}

	/**
	 * This method starts a field service visit
	 * It checks whether a start day is required
	 * then checks the barcode scanning type..
	 */
	private void startFieldServiceVisit() {
		// Unlike StartVisitFromCustomerDetail, this start-day refusal makes no exception for a
		// pending customer. With can_visit 0 and no message, the barcode scanning type is fetched,
		// and its result picks the visit type. Any message goes through dialog 35.
		if (((MerchandiseApp) this.getApplication()).getStartDayCheck() != 1 && ((MerchandiseApp) this.getApplication()).getConfigObj().getStartDay() != 0) {
			Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay, Toast.LENGTH_LONG).show();
		} else {
			if (can_visit == 0) {
				if (message.equalsIgnoreCase("")) {
					new GetBarcodeScanningType().execute();
				} else {
					showCustomerDialogs(35);
				}
			} else {
				if (!message.equalsIgnoreCase("")) {
					showCustomerDialogs(35);
				} else {
					if (((MerchandiseApp) getApplication()).getConfigObj().getFieldService() == 1) {
						Toast.makeText(activityContext, R.string.ServiceCallsDetailsActivityCannotStartServiceCall, Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(activityContext, R.string.CustomersDetailsActivityCannotVisitCustomer, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Starts the visit intent depending on the user's barcode scanning type settings
	 */
	private void startVisitIntent(int type, String SOFAID, String SOAssetTag, String SerialNo, String SOFACategoryID, String SOFAModelID, String SOFAProductID) {
		// The field-service values go in under lowercase keys, and null values are put as null
		// extras. Type 0 comes from a pending or direct field-service start, type 1 from scanning
		// type 0 or barcode result 1, and types 2 to 4 from the barcode results.
		boolean result = General.CheckPreviousPendingDay(((MerchandiseApp) this.getApplication()).getWorkingDate());

		if (result) {
			Intent previousInt = new Intent(activityContext, MainMenuActivity.class);
			startActivity(previousInt);
			finish();
		} else {
			String SlmTaskListIDToUse = "";
			if (StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getCurrentCus().getSLMTaskListID())) {
				SlmTaskListIDToUse = ((MerchandiseApp) this.getApplication()).getCurrentCus().getSLMTaskListID();
			} else if (StringUtils.isNotBlank(((MerchandiseApp) this.getApplication()).getConfigObj().getSLMTaskListID())) {
				SlmTaskListIDToUse = ((MerchandiseApp) this.getApplication()).getConfigObj().getSLMTaskListID();
			}

			Intent i = new Intent(activityContext, CustomerVisitActionsFragmentActivity.class);
			Intent previousIntent = getIntent();
			i.putExtras(previousIntent);
			i.putExtra("type", type);
			i.putExtra("sofaid", SOFAID);
			i.putExtra("soassettag", SOAssetTag);
			i.putExtra("serialno", SerialNo);
			i.putExtra("sofacategoryid", SOFACategoryID);
			i.putExtra("sofamodelid", SOFAModelID);
			i.putExtra("sofaproductid", SOFAProductID);
			i.putExtra("slmtasklistid", SlmTaskListIDToUse);
			i.putExtra("cusid", cusidSelected);
			startActivityForResult(i, RequestCodes.CUSTOMERDETAILS_TO_STARTVISIT);
		}
	}

	//Starts the barcode Scanning Activity
	private void startBarcodeScanningIntent(BarcodeScanningTypeObject barcodeScanningTypeObject) {
		// The barcode screen gets the scanning settings object, then all extras of this screen.
		// Its result code comes back through onActivityResultLogic under
		// CUSTOMERDETAILS_TO_BARCODE_SCANNING.
		Intent i = new Intent(activityContext, BarcodeScanningActivity.class);
		i.putExtra("BarcodeScanningTypeObject", barcodeScanningTypeObject);
		Intent previousIntent = getIntent();
		i.putExtras(previousIntent);
		startActivityForResult(i, RequestCodes.CUSTOMERDETAILS_TO_BARCODE_SCANNING);
	}

	private JSONArray getBarcodeScanningType() {
		// The current customer's related id is used as the scid for the lookup; this runs inside
		// doInBackground.
		String scid = ((MerchandiseApp) this.getApplication()).getCurrentCus().getRelatedID();
		return DatabaseFunctions.getBarcodeScanningType(scid, activityContext, activitysProgressDialog);
	}

	/**
	 * Returns true without recording anything when TimeCheck is 0 or bypassed. Otherwise the
	 * device clock must be strictly later than the last sync time and, when it is known, the last
	 * visit time. Example: last sync at 10:00 and now 09:55 gives false, which leads to the
	 * challenge. Only a passing check stores now as the start visit date in the application and
	 * the app holder.
	 */
	private boolean checkLastVisitTime(Date lastSyncTime, Date lastVisitTime) {
		boolean result = true;

		if (((MerchandiseApp) (getApplication())).getConfigObj().getTimeCheck() != 0 && !((MerchandiseApp) (getApplication())).getBypassTimeCheck()) {

			Date nowDate = new Date();
			//If the nowDate is less than the lastSyncTime we have a problem
			if (nowDate.compareTo(lastSyncTime) <= 0) {
				result = false;
			}

			//If lastVisitTime is not null,this means that the current user already visited some customers the
			//current day.So we need to compare the date of the current visit with the date of the last visit.
			if (lastVisitTime != null) {
				if (nowDate.compareTo(lastVisitTime) <= 0) {
					result = false;
				}
			}
			if (result) {
				((MerchandiseApp) (getApplication())).setStartVisitDate(nowDate);

				MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
				appHolder.setStart_visit_date(nowDate);
				AppHolderUtilities.saveAppHolder(activityContext, appHolder);
			}
		}
		return result;
	}

	/**
	 * floor(random * 1000000) yields 0 to 999999, and the loop rejects values up to 100000, so the
	 * challenge runs from 100001 to 999999. The answer is the challenge divided by 13 in integer
	 * division plus three times the Slm id, with 1 used when the id is not numeric.
	 */
	private int generateRandomNumber() {
		String slmid = ((MerchandiseApp) this.getApplication()).getCurrentSlm().getSlmid();
		do {
			randomGeneratedNumber = (int) Math.floor(Math.random() * 1000000);
		} while (randomGeneratedNumber >= 1000000 || randomGeneratedNumber <= 100000);

		int slmid_int = 1;
		try {
			slmid_int = Integer.parseInt(slmid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: challenge 130013 with Slm id 7 gives 10001 + 21 = 10022. The challenge is
		// stored in the field and also returned.
		randomGeneratedNumberAnswer = (int) (Math.floor(randomGeneratedNumber / 13) + slmid_int * 3);

		return randomGeneratedNumber;
	}

	/**
	 * Online mode expects dd/MM/yyyy HH:mm:ss, reformats the parsed date to the default time zone
	 * through DateFormatter, and parses that text back as yyyy-MM-dd HH:mm:ss. Other modes parse
	 * yyyy-MM-dd HH:mm:ss directly. Any failure, a null input included, is caught and gives null.
	 */
	private Date getDateFromString(String date) {
		Date date1;
		if (InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext) == SharedPreferencesManager.MODE_ONLINE) {
			try {
				DateFormatter df = new DateFormatter();
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date result = dateFormatter.parse(date);
				date1 = df.parseDateFromString(df.formatDateTimeToDefaultTimeZone(result), "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				e.printStackTrace();
				date1 = null;
			}
		} else {
			try {
				SimpleDateFormat dFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				date1 = dFormatter.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
				date1 = null;
			}
		}
		return date1;
	}

	/**
	 * Rebuilds reports from the rows and returns whether parsing finished. An empty array counts
	 * as success with no reports. A JSONException ends the loop and returns false, keeping the
	 * rows added so far; the caller treats that like having no reports.
	 */
	private boolean parseJSONArrayToGetReports(JSONArray array) {
		reports = new ArrayList<Reports>();
		boolean parsed;

		if (array.length() == 0) { //This means that no reports are available
			parsed = true;
		} else {
			parsed = false;
			try {
				//Reset for each row: an unknown report type gets code 0
				int reportTypeCode = 0;
				for (int rows = 0; rows < array.length(); rows++) {
					JSONObject obj = array.getJSONObject(rows);
					int reportID = obj.getInt("ReportID");
					String description = obj.getString("Description");
					String sqlQuery = null;
					String sqlServerQuery = null;
					String reportOnlineBehavior = null;
					String reportOfflineBehavior = null;
					String reportGridLayout = null;
					String reportCode = null;

					if (!obj.isNull("SQLQuery")) {
						sqlQuery = obj.getString("SQLQuery");
					}

					if (!obj.isNull("SQLServerQuery")) {
						sqlServerQuery = obj.getString("SQLServerQuery");
					}

					if (!obj.isNull("ReportOfflineBehavior")) {
						reportOfflineBehavior = obj.getString("ReportOfflineBehavior");
					}

					if (!obj.isNull("ReportOnlineBehavior")) {
						reportOnlineBehavior = obj.getString("ReportOnlineBehavior");
					}

					if (!obj.isNull("ReportGridLayout")) {
						reportGridLayout = obj.getString("ReportGridLayout");
					}

					if (!obj.isNull("ReportCode")) {
						reportCode = obj.getString("ReportCode");
					}

					// The type text is matched by containment in the order CHART, GRID, HTML,
					// giving 3, 4 or 5; anything else stays 0. Example: a type containing both
					// CHART and GRID gets 3.
					String reportType = obj.getString("ReportType");
					reportTypeCode = 0;

					if (reportType.contains("CHART")) {
						reportTypeCode = 3;
					} else if (reportType.contains("GRID")) {
						reportTypeCode = 4;
					} else if (reportType.contains("HTML")) {
						reportTypeCode = 5;
					}

					// Missing behaviours become NOTAVAILABLE, so the comparisons below treat them
					// as not available.
					if (reportOfflineBehavior == null) {
						reportOfflineBehavior = "NOTAVAILABLE";
					}
					if (reportOnlineBehavior == null) {
						reportOnlineBehavior = "NOTAVAILABLE";
					}

					boolean onlineBeh;
					boolean offlineBeh;
					boolean isOffline = true;

					if (reportOfflineBehavior.equalsIgnoreCase("AVAILABLE")) {
						offlineBeh = true;
					} else {
						offlineBeh = false;
					}

					if (reportOnlineBehavior.equalsIgnoreCase("AVAILABLE")) {
						onlineBeh = true;
					} else {
						onlineBeh = false;
					}

					//Online and the online behaviour is set to be available
					if (InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext) == SharedPreferencesManager.MODE_ONLINE) {
						if (onlineBeh) {
							isOffline = false;
						} else {
							continue;
						}
					} else if (InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext) == SharedPreferencesManager.MODE_OFFLINE) {
						//Prefer the offline behaviour, fall back to the online one
						if (offlineBeh) {
							isOffline = true;
						} else if (onlineBeh) {
							isOffline = false;
						} else {
							continue;
						}
					}
					reports.add(new Reports(reportID, description, reportCode, sqlQuery, sqlServerQuery, reportGridLayout, reportTypeCode, reportType, isOffline));
				}
				parsed = true;
			} catch (JSONException e) {
			}
		}
		return parsed;
	}

	/**
	 * Item positions match the indexes in reports, so the click handler looks the report up
	 * directly. Type 3 opens the chart screen with the customer under CustomerID. Every other type
	 * opens the statistics screen with cusid and startingFrom 1. The report travels as a
	 * serialized string under selectedReport.
	 */
	private void showPickerDialog() {
		CharSequence[] items = new CharSequence[reports.size()];

		for (int i = 0; i < reports.size(); i++) {
			items[i] = reports.get(i).getDescription();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(getResources().getString(R.string.ReportsDialogMessage));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				Reports currentReport = reports.get(item);

				if (currentReport.getReportType() == 3) {
					//ChartActivity, to be launched
					Intent chartActivity = new Intent(activityContext, ChartActivity.class);
					chartActivity.putExtra("CustomerID", cusidSelected);
					String serialisedReport = ObjectSerializeDeserialize.ObjectSerialization(currentReport);
					chartActivity.putExtra("selectedReport", serialisedReport);
					startActivity(chartActivity);
				} else {
					//Statistics activity to be loaded
					Intent statisticsActivity = new Intent(activityContext, StatisticsActivity.class);
					statisticsActivity.putExtra("cusid", cusidSelected);
					statisticsActivity.putExtra("startingFrom", 1);
					String serialisedReport = ObjectSerializeDeserialize.ObjectSerialization(currentReport);
					statisticsActivity.putExtra("selectedReport", serialisedReport);
					startActivity(statisticsActivity);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the media viewer as a dialog fragment, with the file list and the position to show
	 * first.
	 */
	public void showSalesOrderMediaFileViewerAsDialog(ArrayList<CustomerMediaFile> files, int position) {
		Bundle bundleForViewer = new Bundle();
		bundleForViewer.putSerializable("mediaFiles", files);
		bundleForViewer.putInt("selectedFilePosition", position);

		DialogFragment newFragment = new CustomerDetailsFilesViewerFragment();
		newFragment.setArguments(bundleForViewer);
		newFragment.show(getSupportFragmentManager(), "MediaFileViewerFragment");
	}

	/**
	 * Private class that handles the collection of the
	 * user's available reports
	 */
	private class GetCustomerReportsAsyncTask extends AsyncTask<Integer, Void, JSONArray> {

		@Override
		protected void onPreExecute() {

			// A fresh progress dialog replaces the shared field, and its message is set through
			// the helper run on the UI thread before the background query receives it.
			activitysProgressDialog = new ProgressDialog(activityContext);

			runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext, activitysProgressDialog, activityContext.getString(R.string.ReportsGettingReportData)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected JSONArray doInBackground(Integer... params) {
			//Get the available reports
			return DatabaseFunctions.getReports(activityContext, activitysProgressDialog, 1, null);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();

			// Each task here reads the same response shape: element 0 holds success, a description
			// for failures, and the rows under data.
			if (result == null) {
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showInformativeMessage(obj.getString("description"));
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							boolean success = parseJSONArrayToGetReports(jArray);
							// A parse failure and an empty filtered list both end in the
							// no-reports toast.
							if (!success || reports.size() == 0) {
								runOnUiThread(new DisplayToastMessage(activityContext, activityContext.getString(R.string.ReportsNoReportsAvail), Toast.LENGTH_LONG));
							} else {
								showPickerDialog();
							}
						}
					}
				} catch (JSONException e) {
					showInformativeMessage(e.getMessage());
				}
			}
		}
	}

	/**
	 * Fetches the last visit time for the time check started by doTimeCheck. A missing, JSON-null
	 * or literal null maxvisittime leaves the last visit unknown, and a value that cannot be
	 * parsed stops with an error naming it. Otherwise checkLastVisitTime decides: a failure
	 * prepares the challenge numbers and shows dialog 54, and a pass resumes the visit kind in
	 * is_simple_visit.
	 */
	private class GetLastVisitTimeForTimeCheckAsyncTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.CustomerListProgressDialogTitle), activityContext.getString(R.string.CustomersDetailsProgressDialogLastVisitTimeRetrieving));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			return DatabaseFunctions.getLastVisitTime(activityContext, activitysProgressDialog);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showInformativeMessage(obj.getString("description"));
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							String lastVisitDate = null;

							if (jArray.length() != 0) {
								if (jArray.getJSONObject(0).isNull("maxvisittime") == false && !jArray.getJSONObject(0).getString("maxvisittime").equalsIgnoreCase("null")) {
									lastVisitDate = jArray.getJSONObject(0).getString("maxvisittime");
								}
							}


							// getDateFromString(null) returns null, so the test below separates an
							// unknown last visit from an unparsable one.
							Date lastVisit = getDateFromString(lastVisitDate);

							if (lastVisit == null && lastVisitDate != null) {
								showInformativeMessage(activityContext.getString(R.string.CustomersDetailsErrorParsingDate) + " " + lastVisitDate);
							} else {
								// This local can_visit holds only the time-check result; the
								// can_visit field is not changed here.
								boolean can_visit = checkLastVisitTime(((MerchandiseApp) getApplication()).getLastSyncDate(), lastVisit);
								if (!can_visit) {
									generateRandomNumber();
									showCustomerDialogs(54);
								} else {
									if (is_simple_visit) {
										StartVisitFromCustomerDetail(false, true);
									} else {
										if (((MerchandiseApp) getApplication()).getConfigObj().getFieldService() == 1) {
											startFieldServiceVisit();
										} else {
											StartVisitFromCustomerDetail(true, false);
										}
									}

								}
							}
						}
					}
				} catch (JSONException e) {
					showInformativeMessage(e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks up the scanning settings for the current customer's related id and starts the
	 * field-service visit from them. Null, unsuccessful or unreadable responses show a fatal
	 * message. An empty row list or an empty first row shows an informative message.
	 */
	private class GetBarcodeScanningType extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.CustomerListProgressDialogTitle), activityContext.getString(R.string.CustomersDetailsBarcodeScanningTypeRetrieving));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			return getBarcodeScanningType();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);

					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
					} else {
						JSONArray jArray = obj.getJSONArray("data");

						if (jArray == null) {
							showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							if (jArray.length() == 0) {
								showInformativeMessage(activityContext.getString(R.string.CustomersDetailsInvalidSCID));
							} else {
								JSONObject jObj = jArray.getJSONObject(0);

								if (jObj.length() == 0) {
									showInformativeMessage(activityContext.getString(R.string.CustomersDetailsInvalidFAID));
								} else {
									int barcode_scanning_type = jObj.getInt("BarcodeScanningType");
									int allow_other_fixed_assert = jObj.getInt("AllowOtherFixedAsset");
									int check_one_barcode = jObj.getInt("CheckOneBarcode");

									// FABarcode and AssetTag default to the text 0 when null,
									// while FAID stays null so the type 2 check below can tell it
									// is missing.
									String fa_barcode = "0";
									String asset_tag = "0";
									String faid = null;

									if (!jObj.isNull("FABarcode")) {
										fa_barcode = jObj.getString("FABarcode");
									}


									if (!jObj.isNull("AssetTag")) {
										asset_tag = jObj.getString("AssetTag");
									}


									if (!jObj.isNull("FAID")) {
										faid = jObj.getString("FAID");
									}

									BarcodeScanningTypeObject barcodeScanningTypeObject = new BarcodeScanningTypeObject();
									barcodeScanningTypeObject.setBarcodeScanningType(barcode_scanning_type);
									barcodeScanningTypeObject.setAllowOtherFixedAsset(allow_other_fixed_assert);
									barcodeScanningTypeObject.setCheckOneBarcode(check_one_barcode);
									barcodeScanningTypeObject.setFABarcode(fa_barcode);
									barcodeScanningTypeObject.setAssetTag(asset_tag);

									// Type 2 needs a FAID. Type 0 starts the visit as type 1 with
									// no scanning, types 1 to 3 open the barcode screen, and any
									// other type is reported with its value.
									if (barcodeScanningTypeObject.getBarcodeScanningType() == 2 && faid == null) {
										showInformativeMessage(activityContext.getString(R.string.CustomersDetailsNoSetFixedAssetForCurrentCallError));
									} else if (barcodeScanningTypeObject.getBarcodeScanningType() == 0) {
										//We don't have barcode scanning,because type is 0
										startVisitIntent(1, null, null, null, null, null, null);
									} else if (barcodeScanningTypeObject.getBarcodeScanningType() >= 1 && barcodeScanningTypeObject.getBarcodeScanningType() <= 3) {
										//The type is one,two or three thus we have specialized barcode scanning
										startBarcodeScanningIntent(barcodeScanningTypeObject);
									} else {
										showInformativeMessage(activityContext.getString(R.string.CustomersDetailsWrongBarcodeScanningTypeError) + " " + barcodeScanningTypeObject.getBarcodeScanningType());
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the start-visit parameters query and keeps its first row: Result goes into can_visit
	 * and MessageText into message. Those values steer StartVisitFromCustomerDetail,
	 * startFieldServiceVisit and dialogs 35 and 45. With a pending customer id, the task resumes
	 * the pending visit right away.
	 */
	private class GetCustomerStartVisitParamsAsyncTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			// The progress text switches to the service-call wording when field service is 1.
			String msg = activityContext.getString(R.string.CustomersDetailsProgressDialogMesssageRetrieving);
			//Setting the parameters for the progress dialog
			if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService() == 1) {
				msg = activityContext.getString(R.string.ServiceCallsDetailsProgressDialogMesssageRetrieving);
			}
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.CustomerListProgressDialogTitle), msg);
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			return getCustomerStartVisitParams(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);

					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							((CustomerDetailsFragmentActivity) activityContext).setCanVisit(jArray.getJSONObject(0).getInt(RESULT_COLUMN_NAME));
							message = jArray.getJSONObject(0).getString(MESSAGE_COLUMN_NAME);

							//Continue the pending customer visit, if there is one
							if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
								StartVisitFromCustomerDetail(false, false);
							}

						}
					}
				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the name of the configured simple-visit task list, stores it in the application and
	 * the saved app holder, then builds the tabs. An unsuccessful response or a null data array
	 * returns before the tabs are built. A JSONException shows a fatal message but still reaches
	 * setTabs.
	 */
	private class GetSimpleVisitAsyncTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog= ProgressDialog.show(activityContext, activityContext.getString(R.string.CustomerListProgressDialogTitle), activityContext.getString(R.string.CustomersDetailsProgressDialogMesssageSimpleVisitRetrieving));
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			return DatabaseFunctions.getSimpleVisit(params[0], activityContext, activitysProgressDialog);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
						return;
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
							JSONObject jObj = jArray.getJSONObject(0);
							// A JSON null and the literal text null both count as no name, and the
							// stored name stays unchanged.
							if (jObj.isNull(SQLSIMPLEVISITLISTNAME) == false && !jObj.getString(SQLSIMPLEVISITLISTNAME).equalsIgnoreCase("null")) {
								((MerchandiseApp) getApplication()).setSimpleVisitSLMTaskListName(jObj.getString(SQLSIMPLEVISITLISTNAME));

								MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
								appHolder.setSimpleVisitSLMTaskListName(jObj.getString(SQLSIMPLEVISITLISTNAME));
								AppHolderUtilities.saveAppHolder(activityContext, appHolder);

							}
						}
					}
				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}
				// Building the tabs here, after the name is stored, is the second of the two
				// places where the tabs are created; checkForSimpleVisit is the other.
				setTabs(TABS_PRESSED, createTabs());
			}
		}
	}


	// The tab fragments of the customer details show their messages and progress through their host
	// (ShowDialogListener) and report the tasks they start (TaskCallBacks).

	@Override
	public void showProgress(String msg) {
		// Delegates to the two-argument form with a null cancel text.
		showProgress(msg, null);
	}

	@Override
	public void showProgress(String msg, String btnCancelText) {
		// Any dialog already in activitysProgressDialog is dismissed first, because the field
		// holds only one and a replaced dialog would stay on screen with no reference to it.
		dismissActivitysProgressDialog();
		activitysProgressDialog = ProgressDialog.show(activityContext, getString(R.string.CustomerListProgressDialogTitle), msg);
	}

	@Override
	public void hideProgress() {
		dismissActivitysProgressDialog();
	}

	@Override
	public void showInformativeMessage(String msg) {
		super.showInformativeMessage(msg);
	}

	@Override
	public void showWarning(String msg) {
		super.showWarning(msg);
	}

	@Override
	public void showFatalMessage(String msg) {
		super.showFatalMessage(msg);
	}

	/**
	 * Database errors are shown as plain warnings.
	 */
	@Override
	public void showErrorWithDBMessage(String msg) {
		super.showWarning(msg);
	}

	@Override
	public void showCustomDialog(String title, String msg, DialogFragmentsButton positiveButton,
			DialogFragmentsButton negativeButton, DialogFragmentsButton neutralButton) {
		// Both custom dialog forms show a GeneralMessageDialogFragment under the tag dialog.
		GeneralMessageDialogFragment.newInstance(title, msg, positiveButton, negativeButton, neutralButton)
				.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void showCustomWarningDialog(String title, String msg) {
		GeneralMessageDialogFragment.newInstance(title, msg).show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void showCustomDialog(ShowDialogListener.ID identifier, Object[] extras) {
	}

	@Override
	public void onPreExecute(TaskCallBacks.FRAGMENT_ID fragment) {
	}

	@Override
	public void onProgressUpdate(int progressCode, TaskCallBacks.FRAGMENT_ID fragment) {
	}

	@Override
	public void onCancelled(TaskCallBacks.FRAGMENT_ID fragment) {
	}

	/**
	 * A fragment task that failed shows its error as a warning. A successful notes insert is
	 * confirmed with a toast, and other successful tasks show nothing.
	 */
	@Override
	public void onPostExecute(IResult result, TaskCallBacks.FRAGMENT_ID fragment) {
		if (result.getErrorOccured())
			showWarning(result.getErrorMessage());
		else if (fragment == TaskCallBacks.FRAGMENT_ID.INSERT_COMMENTS_IN_DB_FRAGMENT_ID)
			Toast.makeText(this, R.string.NotesSaveOK, Toast.LENGTH_SHORT).show();
	}
}
