package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.datetimepicker.date.DatePickerDialog;
import com.example.android.common.view.SlidingTabLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.weather_icons_typeface_library.WeatherIcons;
import com.squareup.otto.Subscribe;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.DashboardXMLParsing;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.dialogfragments.GetCustomerReportsDialogFragment;
import gr.mivilin.dialogfragments.MissingApp;
import gr.mivilin.dialogfragments.MissingPermissionsDialogFragment;
import gr.mivilin.dialogfragments.VisitActionsDialogCallBacks;
import gr.mivilin.dialogfragments.VisitActionsDialogFragment;
import gr.mivilin.extras.MapUtilities;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.extras.Utils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.customerdetails.DeleteSalesAndMerchandiseAsDraftTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.DeleteVisitTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetBarcodeScanningTypeTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetCustomerInfoByCusIdTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetCustomerStartVisitParamsTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetLastVisitTimeForTimeCheckTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetNonReplicatedVisitsTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetSimpleVisitTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetVisitActionsForDeleteTaskFragment;
import gr.mivilin.headlessfragments.customerdetails.GetXVanAsDraftCountTaskFragment;
import gr.mivilin.headlessfragments.dashboard.GetReportTaskFragment;
import gr.mivilin.headlessfragments.dashboard.ParseCustomerDashboardXMLTaskFragment;
import gr.mivilin.merchandize.fragments.CustomerDashboardFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFilesViewerFragment;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragmentFinal;
import gr.mivilin.merchandize.fragments.OnCustomerDetailsListener;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditActivity;
import gr.mivilin.merchandize.newcustomer.tempDatabaseFunctions;
import gr.mivilin.merchandize.openweather.DailyWeather;
import gr.mivilin.merchandize.openweather.WeatherAdapter;
import gr.mivilin.merchandizeAdapters.NewCustomerDetailsFragmentPagerAdapter;
import gr.mivilin.merchandizeAdapters.OldCustomerDetailsFragmentPagerAdapter;
import gr.mivilin.merchandizeClasses.BarcodeScanningTypeObject;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerMediaFile;
import gr.mivilin.merchandizeClasses.General;
import gr.mivilin.merchandizeClasses.GeneratedRandomNumbersForOverriding;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeClasses.VisitItemForDelete;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.openweather.connection.RestClientWeather;
import gr.mivilin.openweather.weatherdata.ForecastResult;
import gr.mivilin.openweather.weatherdata.WeatherData;
import gr.mivilin.scripting.CustomerActionsScripting;
import gr.mivilin.scripting.CustomerDetailsScripting;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.yammer.events.BusProvider;
import gr.mivilin.yammer.events.ChangeFragmentEvent;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import pl.tajchert.nammu.Nammu;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Implements the dialog, task and customer-details callback interfaces so that visit dialogs,
 * headless task fragments and the pager's child fragments can all report back to this one
 * activity.
 */
public class CustomerDetailsActivity extends AbstractCheckIfCrashedActivity
		implements VisitActionsDialogCallBacks, TaskCallBacks, OnCustomerDetailsListener {

	private ViewPager pager;
	/**
	 * Refreshed from the intent on every onResume; exitCustomerDetails reads it, so an exit only
	 * works after initializeLogic has run at least once.
	 */
	private Bundle extrasFromPrevious;
	/**
	 * Session-wide state shared with other screens: the current customer and salesman, the visit
	 * id, the pending customer and the time-check bypass flag.
	 */
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Values returned by a scan with result type 4. They are kept in the saved state so a pending
	 * field-service visit can still pass them to startVisitIntent after the activity is recreated.
	 */
	private String mSOFAID = null, mSOAssetTag = null, mSerialNo = null, mSOFACategoryID = null, mSOFAModelID = null,
			mSOFAProductID = null;

	private String visitId;

	/**
	 * When HasLoadedVisit is true, StartVisitFromCustomerDetail returns at once. is_simple_visit
	 * remembers which kind of visit a time check was started for, so its asynchronous result
	 * resumes the right path.
	 */
	private boolean HasLoadedVisit = false, is_simple_visit = false;
	/**
	 * Zero lets StartVisitFromCustomerDetail go on to start the visit; any other value leads to
	 * the message dialog or a refusal toast. It is forced to 0 when a pending customer exists,
	 * otherwise it comes from the "alreadyVisited" extra, and the start-visit parameters task can
	 * overwrite it later.
	 */
	private int can_visit = 1;
	public static final int CUSTOMER_VISIT = 301, NEW_CUSTOMER_VISIT = 302;
	/**
	 * Set only for a customer that is not an old customer. It is forwarded to the edit screen, the
	 * visit loader and the statistics reports.
	 */
	private String requestId;

	/**
	 * Starts empty and is never set to null, because initializeLogic maps a missing "cusid" extra
	 * to "".
	 */
	private String cusidSelected = "";
	private String addriddest;

	private CustomerVisitActionsFragmentFinal customerVisitActionsFragmentFinal;
	/**
	 * Each task-fragment field holds the headless fragment that was found or created under a fixed
	 * tag, so onPostExecute can remove that same instance once its result arrives.
	 */
	private GetCustomerInfoByCusIdTaskFragment getCustomerInfoByCusIdTaskFragment;
	private GetBarcodeScanningTypeTaskFragment getBarcodeScanningTypeTaskFragment;
	private GetCustomerStartVisitParamsTaskFragment getCustomerStartVisitParamsTaskFragment;
	private GetVisitActionsForDeleteTaskFragment getVisitActionsForDeleteTaskFragment;
	private GetSimpleVisitTaskFragment getSimpleVisitTaskFragment;
	private GetLastVisitTimeForTimeCheckTaskFragment getLastVisitTimeForTimeCheckTaskFragment;
	private DeleteVisitTaskFragment deleteVisitTaskFragment;
	private GetNonReplicatedVisitsTaskFragment getNonReplicatedVisitsTaskFragment;
	private String coordinateX, coordinateY;
	private boolean isOldCustomer;
	private GetReportTaskFragment getReportTaskFragment;
	private ParseCustomerDashboardXMLTaskFragment parseCustomerDashboardXMLTaskFragment;

	/**
	 * Filled from the start-visit parameters result. When it is non-empty, a dialog that carries
	 * it is shown instead of starting the visit or showing the plain refusal toast.
	 */
	private String message = "";

	/**
	 * Counts loaded by the delete-actions task. Later dialog answers reuse them, and they are
	 * handed to DeleteVisitTaskFragment when the visit is deleted.
	 */
	private VisitItemForDelete itemForDelete;

	private final static String DATEPICKER_TAG = "fragment_datepicker";

	public static final String ENABLE_VISIT_ACTIONS = "enableVisitActions";
	/**
	 * Created just before an override-code dialog is shown. Each answer is compared with its
	 * expected value, so it must be set before showCustomerDialogs(55) or any continueWith branch
	 * that checks a code.
	 */
	private GeneratedRandomNumbersForOverriding generatedRandomNumbers;

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

		}
	};

	private ActionsContentView viewActionsContentView;

	private CustomerDetailsScripting.ScriptingEnum visitOnclick;
	/**
	 * Carries the sync choice across the asynchronous draft deletion; the
	 * DELETE_SALES_AND_MERCHANDISE_ASDRAFT callback passes it to exitCustomerDetails.
	 */
	private boolean syncOnReturn = false;

	/**
	 * Reads appPreferences.properties from the working folder. If it has a taskIdCompleted key,
	 * the value goes to the visit-actions fragment when one is found under this tag. A missing
	 * file or any other failure is printed and ignored.
	 */
	private void checkIfTaskIsCompleted() {
		try {
			String path = Utils.getWorkingFolderAbsolutePath() + File.separator + "appPreferences.properties";
			File file = new File(path);

			FileInputStream fileInputStream = new FileInputStream(file);
			Properties props = new Properties();
			props.load(fileInputStream);
			fileInputStream.close();
			if (props.get("taskIdCompleted") != null) {
				CustomerVisitActionsFragmentFinal customerVisitActionsFragmentFinal = (CustomerVisitActionsFragmentFinal) getSupportFragmentManager()
						.findFragmentByTag("CustomerVisitActionsFragmentFinal");
				if (customerVisitActionsFragmentFinal != null)
					customerVisitActionsFragmentFinal.SetTaskCompletedToPreferences(props.getProperty("taskIdCompleted"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a configuration, only the properties file is checked and the whole layout setup
		// is skipped.
		if (mConfiguration == null) {
			checkIfTaskIsCompleted();
			super.onCreate(savedInstanceState);
		} else {
			super.onCreate(savedInstanceState);
			setTitle(getIntent().getStringExtra("cusname"));
			setContentView(R.layout.customer_details_main_layout);

			viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
			viewActionsContentView.setSwipingType(1);
			viewActionsContentView.showActions();

			SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
			// The session keeps the selected customer id from the "cusid" extra.
			mSessionParams.setCustomerDetailsId(getIntent().getStringExtra("cusid"));

			// A missing extra counts as an existing customer, because the default is true.
			if (getIntent().getBooleanExtra("isOldCustomer", true)) {
				isOldCustomer = true;
				// The dashboard page is added either when a non-negative dashboard id is set, or
				// when the id is exactly -1 and the configuration holds non-empty dashboard XML.
				boolean dashboardXmlIdSet = mSessionParams.getCusDashboardId() >= 0;
				String dashboardXml = mConfiguration.getCustomerDashboardXml();
				boolean isDashboardXmlFile = mSessionParams.getCusDashboardId() == -1 && dashboardXml != null
						&& !dashboardXml.isEmpty();

				// Each pager position is included by one setting: 1 when financial data is shown,
				// 3 when the files menu is on, 4 when a dashboard exists, and 0 and 2 always. For
				// example, financial off, files on and no dashboard gives {0, 2, 3}.
				int[] arr;
				if (mConfiguration.isShowFinancial()) {
					if (!dashboardXmlIdSet && !isDashboardXmlFile)
						arr = mConfiguration.getShowFilesMenu() ? new int[]{0, 1, 2, 3}
								: new int[]{0, 1, 2};
					else
						arr = mConfiguration.getShowFilesMenu() ? new int[]{0, 1, 2, 3, 4}
								: new int[]{0, 1, 2, 4};

				} else {
					if (!dashboardXmlIdSet && !isDashboardXmlFile)
						arr = mConfiguration.getShowFilesMenu() ? new int[]{0, 2, 3} : new int[]{0, 2};
					else
						arr = mConfiguration.getShowFilesMenu() ? new int[]{0, 2, 3, 4}
								: new int[]{0, 2, 4};
				}

				mAdapter = new OldCustomerDetailsFragmentPagerAdapter(getSupportFragmentManager(), arr,
						getIntent().getExtras());

				pager = (ViewPager) findViewById(R.id.myPager);

				// Keeps the pages in memory: 3 without financial data and 4 with it, plus one for
				// a dashboard. For example, financial on with a dashboard id set gives 5.
				int offsetPager = !mConfiguration.isShowFinancial() ? 3 : 4;
				if (dashboardXmlIdSet || isDashboardXmlFile) {
					offsetPager++;
				}
				pager.setOffscreenPageLimit(offsetPager);

				pager.setAdapter(mAdapter);

				mSlidingTabLayout.setViewPager(pager);
			} else {
				// A new customer gets one details page with the tabs hidden and only one page kept
				// off screen.
				requestId = getIntent().getStringExtra("requestid");
				mSlidingTabLayout.setVisibility(View.GONE);
				isOldCustomer = false;
				String[] t = {getString(R.string.CustomerDetailsFragmentTitle)};
				mAdapter = new NewCustomerDetailsFragmentPagerAdapter(getSupportFragmentManager(), t,
						getIntent().getExtras());
				pager = (ViewPager) findViewById(R.id.myPager);
				pager.setOffscreenPageLimit(1);
				pager.setAdapter(mAdapter);
			}
			setActionBarIcon("faw_user");
			// Runs in both branches, so the visit-actions fragment exists under its tag before
			// initializeLogic in onResume may try to start a visit through it.
			addVisitActionsFragment();
		}
		// Taken from the session here and refreshed later when a child fragment sends
		// VISIT_ID_IS_SET.
		visitId = mSessionParams.getVisitID();
		// Sets up the permission helper that onRequestPermissionsResult forwards grant results to.
		Nammu.init(getApplicationContext());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the scan values set by a type-4 barcode result, so they survive recreation
		// together with the fields that onRestoreInstanceState reads back.
		outState.putString("SOAssetTag", mSOAssetTag);
		outState.putString("SerialNo", mSerialNo);
		outState.putString("SOFACategoryID", mSOFACategoryID);
		outState.putString("SOFAModelID", mSOFAModelID);
		outState.putString("SOFAProductID", mSOFAProductID);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Any key that is absent from the bundle reads back as null, which is the same as the
		// fields' initial values.
		if (savedInstanceState != null) {
			mSOFAID = savedInstanceState.getString("SOFAID");
			mSOAssetTag = savedInstanceState.getString("SOAssetTag");
			mSerialNo = savedInstanceState.getString("SerialNo");
			mSOFACategoryID = savedInstanceState.getString("SOFACategoryID");
			mSOFAModelID = savedInstanceState.getString("SOFAModelID");
			mSOFAProductID = savedInstanceState.getString("SOFAProductID");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only the first, so the simple-visit lookup and the start-visit
		// checks repeat each time the screen comes back to the front.
		initializeLogic();

		try {
			// Registers for ChangeFragmentEvent delivery until onPause unregisters it. A
			// registration failure is only logged, so the screen still works without bus events.
			BusProvider.defaultBus().register(this);
		} catch (Exception e) {
			Log.v("CustomerActivity", "OnResume" + e.getMessage());

		}
	}

	/**
	 * Only in offline mode, with a threshold of at least 1, is the count of visits not yet
	 * replicated loaded; its result decides whether to sync. In every other case drafts are
	 * deleted and the screen exits without a sync.
	 */
	private void checkForNonReplicatedVisits() {
		if (mConfiguration.getReplicateIfMoreThan() >= 1
				&& SharedPreferencesManager.getInstance().getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			getNonReplicatedVisitsTaskFragment = (GetNonReplicatedVisitsTaskFragment) mFragmentManager
					.findFragmentByTag("getNonReplicatedVisitsTaskFragment");

            // Reuses a fragment already registered under the tag, so a task still running after
            // recreation is not started twice; commitAllowingStateLoss lets the add go through
            // even after the state is saved.
            if (getNonReplicatedVisitsTaskFragment == null) {
                getNonReplicatedVisitsTaskFragment = GetNonReplicatedVisitsTaskFragment.newInstance();
                mFragmentManager.beginTransaction()
                        .add(getNonReplicatedVisitsTaskFragment, "getNonReplicatedVisitsTaskFragment")
                        .commitAllowingStateLoss();
            }

		} else
			deleteSalesAndMerchandiseAsDraft(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the barcode scanning request is handled here; super is still called so fragments
		// can receive their own results.
		if (requestCode == RequestCodes.CUSTOMERDETAILS_TO_BARCODE_SCANNING)
			handleCustomerDetailsToBarcodeScanningResult(resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps the scanner's result to a visit start: result type n becomes barcodingType n. Type 2
	 * carries only SOFAID, type 3 carries the asset tag and serial, type 4 carries five values.
	 * Any other result code does nothing.
	 */
	private void handleCustomerDetailsToBarcodeScanningResult(int resultCode, Intent data) {
		switch (resultCode) {
			// A failed scan falls back to a simple visit, except when the configured simple-visit
			// task id is "-1".
			case BarcodeScanningActivity.RESULT_SIMPLE_VISIT_FOR_FAILURE_IN_BARCODES:
				if (!mConfiguration.getSimpleVisitSLMTaskID().equals("-1"))
					startSimpleVisitIntent();
				break;
			case BarcodeScanningActivity.RESULT_OK_FOR_1:
				startVisitIntent(1, null, null, null, null, null, null);
				break;
			case BarcodeScanningActivity.RESULT_OK_FOR_2:
				startVisitIntent(2, data.getStringExtra("SOFAID"), null, null, null, null, null);
				break;
			case BarcodeScanningActivity.RESULT_OK_FOR_3:
				startVisitIntent(3, null, data.getStringExtra("SOAssetTag"), data.getStringExtra("SerialNo"), null, null,
						null);
				break;
			case BarcodeScanningActivity.RESULT_OK_FOR_4:
				// Type 4 values go into fields rather than locals, so onSaveInstanceState keeps
				// them and a later pending-visit start can pass them again.
				mSOAssetTag = data.getStringExtra("SOAssetTag");
				mSerialNo = data.getStringExtra("SOSerialNo");
				mSOFACategoryID = data.getStringExtra("SOFACategoryID");
				mSOFAModelID = data.getStringExtra("SOFAModelID");
				mSOFAProductID = data.getStringExtra("SOFAProductID");
				startVisitIntent(4, null, mSOAssetTag, mSerialNo, mSOFACategoryID, mSOFAModelID, mSOFAProductID);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so events are delivered only while the activity
		// is in the foreground.
		BusProvider.defaultBus().unregister(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem weatherMenu = menu.findItem(R.id.weatherMenu);
		// Menus without a weather item skip the icon setup.
		if (weatherMenu == null)
			return super.onPrepareOptionsMenu(menu);
		IconicsDrawable drawable = new IconicsDrawable(this).sizeDp(40).color(Color.parseColor("#0A4977"))
				.icon(WeatherIcons.Icon.wic_day_cloudy);
		weatherMenu.setIcon(drawable);
		String apiKey = mConfiguration.getWeatherApiKey();
		// The weather item is shown only when an API key is configured; a null or empty key hides
		// it.
		if (apiKey == null || apiKey.equals(""))
			weatherMenu.setVisible(false);
		else
			weatherMenu.setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not listed here, so no unhandled item is
		// passed on to super.
		switch (item.getItemId()) {
			case R.id.mapMenu:
				NavigationUtils.startMapActivity(this);
				break;
			case R.id.balanceMenu:
				startBalanceActivity();
				break;
			case R.id.reportsMenu:
				startReportsLogic();
				break;
			case R.id.editMenu:
				// A non-blank requestId marks a newly created customer. It cannot be edited once
				// its extras carry a "replid" value; otherwise the editor opens with the request
				// id.
				if (!StringUtils.isBlank(requestId)) {
					if (!StringUtils.isBlank(getIntent().getExtras().getString("replid"))) {
						Toast.makeText(this, R.string.CannotEditCustomer, Toast.LENGTH_LONG).show();
					} else {
						Intent newCustomerIntent = new Intent(CustomerDetailsActivity.this,
								CustomerCreateOrEditActivity.class);
						newCustomerIntent.putExtra("cusid", getCusidSelected());
						newCustomerIntent.putExtra("requestid", requestId);
						newCustomerIntent.putExtra("isEdit", true);
						CustomerDetailsActivity.this.startActivity(newCustomerIntent);
						// Passing zero for both animations opens the editor without a transition.
						CustomerDetailsActivity.this.overridePendingTransition(0, 0);
					}
				} else {
					// An existing customer opens in the editor only when the tblSLMRequest table
					// exists; otherwise the menu item does nothing.
					if (tempDatabaseFunctions.tableExists(this, "tblSLMRequest")) {
						Intent newCustomerIntent = new Intent(CustomerDetailsActivity.this,
								CustomerCreateOrEditActivity.class);
						newCustomerIntent.putExtra("cusid", getCusidSelected());
						newCustomerIntent.putExtra("adriddest", mSessionParams.getCurrentCus().getAdriddest());
						newCustomerIntent.putExtra("isEdit", true);
						CustomerDetailsActivity.this.startActivity(newCustomerIntent);
					}
				}
				break;
			case R.id.weatherMenu:

				final String language = SharedPreferencesManager.getInstance().getSelectedLanguage();

				Customer cus = mSessionParams.getCurrentCus();
				final String latitude = cus.getCoordsX();
				final String longitude = cus.getCoordsY();
				final String key = mConfiguration.getWeatherApiKey();

				// A null coordinate or key silently skips the request, while blank coordinates
				// show a toast. Coordinates that are not numbers make Double.parseDouble throw.
				if (latitude != null && longitude != null && key != null) {
					if (!StringUtils.isBlank(latitude) && !StringUtils.isBlank(longitude)) {
						RestClientWeather client = RestClientWeather.getInstance();
						client.setApiKey(key);

						Call<ForecastResult> call;
						call = client.getApi().fetchForecastByCoordinates(Double.parseDouble(latitude),
								Double.parseDouble(longitude));
						// The forecast loads asynchronously, and the callback builds the dialog
						// when it arrives. A response with no body, for example an error status,
						// returns without any message.
						call.enqueue(new Callback<ForecastResult>() {
							WeatherAdapter weatherAdapter;
							IconicsDrawable drawable = new IconicsDrawable(CustomerDetailsActivity.this).sizeDp(30);
							AlertDialog.Builder alert = new AlertDialog.Builder(CustomerDetailsActivity.this);

							@Override
							public void onResponse(Call<ForecastResult> call, Response<ForecastResult> response) {
								if (response.body() == null)
									return;

								ForecastResult forecastResult = response.body();
								ArrayList<WeatherData> weatherDataList = forecastResult.getWeatherDataList();
								// The flat forecast list is grouped into one entry per calendar
								// day before it goes to the adapter.
								ArrayList<DailyWeather> dailyWeatherList = parseWeatherData(weatherDataList, language);

								weatherAdapter = new WeatherAdapter(getBaseContext(), dailyWeatherList);

								alert.setIcon(drawable.icon(WeatherIcons.Icon.wic_day_cloudy));
								alert.setTitle(CustomerDetailsActivity.this.getString(R.string.open_weather_dialog_title));
								alert.setAdapter(weatherAdapter, null);

								AlertDialog weatherAlert = alert.create();
								weatherAlert.show();
							}

							@Override
							public void onFailure(Call<ForecastResult> call, Throwable t) {
								Toast.makeText(CustomerDetailsActivity.this,
										CustomerDetailsActivity.this.getString(R.string.open_weather_network_error),
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Toast.makeText(this, getString(R.string.open_weather_error_forecast_without_coordinates), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Groups neighbouring entries whose formatted day matches. The list must not be empty, since
	 * the first entry is read directly, and it should be in time order. For example, days A, A, B
	 * give two groups: A with two entries and B with one. A later A after B would start a third
	 * group.
	 */
	private ArrayList<DailyWeather> parseWeatherData(ArrayList<WeatherData> weatherDataList, String language) {
		ArrayList<DailyWeather> resultList = new ArrayList<>();
		ArrayList<WeatherData> subDataList = new ArrayList<>();
		// The first day opens the first group; every day change closes the current group and opens
		// a new one.
		String currentDate = convertWeatherDate(weatherDataList.get(0).getDateTimeText(), language);
		for (WeatherData data : weatherDataList) {
			String date = convertWeatherDate(data.getDateTimeText(), language);
			if (date.equals(currentDate)) {
				subDataList.add(data);
			} else {
				resultList.add(new DailyWeather(currentDate, subDataList));
				subDataList = new ArrayList<>();
				currentDate = date;
				subDataList.add(data);
			}
		}
		// The last group is never closed inside the loop, so it is added here.
		resultList.add(new DailyWeather(currentDate, subDataList));
		return resultList;
	}

	/**
	 * Parses only the leading yyyy-MM-dd part of the text, because SimpleDateFormat.parse stops
	 * after the pattern and ignores any time that follows. The result is formatted as a short
	 * weekday, day, month and year.
	 */
	private String convertWeatherDate(String date, String language) {
		SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		SimpleDateFormat englishDateFormat = new SimpleDateFormat("E  d  MMM yyyy", Locale.ENGLISH);
		SimpleDateFormat greekDateFormat = new SimpleDateFormat("EEEE, d MMMM y", new Locale("el"));
		SimpleDateFormat greekDateFormatEnded = new SimpleDateFormat("E  d  MMM yyyy", new Locale("el"));

		try {
			Date formattedDate = originalDateFormat.parse(date);
			// For Greek, the date is first written as a full Greek date and read back with the
			// matching Greek pattern, then written in the short Greek form.
			if (language.equals("el")) {
				Date date1 = greekDateFormat.parse(DateFormat.getDateInstance(DateFormat.FULL, new Locale("el")).format(formattedDate));
				return greekDateFormatEnded.format(date1);
			}
			return englishDateFormat.format(formattedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When the text cannot be parsed, today's date in the English format is returned instead,
		// so one bad entry still yields a label.
		return englishDateFormat.format(new Date());
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called. A started visit first asks through dialog 27;
		// otherwise drafts are deleted and the exit happens in the callback of that task.
		CustomerVisitActionsFragmentFinal fragment = (CustomerVisitActionsFragmentFinal) getSupportFragmentManager()
				.findFragmentByTag("customerVisitActionsFragmentFinal");
		if (fragment.hasVisitStarted())
			showVisitActionsDialog(27, null);
		else
			deleteSalesAndMerchandiseAsDraft(false);
	}

	private void initializeLogic() {
		extrasFromPrevious = getIntent().getExtras();
		if (extrasFromPrevious != null) {
			// A missing "cusid" extra becomes an empty string, so later calls that take
			// cusidSelected never receive null.
			cusidSelected = Utils.returnDefaultValueToNullString(extrasFromPrevious.getString("cusid"), "");
			// A pending customer always gets can_visit 0, so the visit being resumed is not
			// blocked by the already-visited flag.
			if (StringUtils.isNotBlank(mSessionParams.getPendingCusID()))
				can_visit = 0;
			else
				can_visit = getIntent().getExtras().getInt("alreadyVisited");

			checkForSimpleVisit(mSessionParams.getCurrentSlm().getSlmid(), cusidSelected);

			// Restored from the extras on every resume, so a visit already loaded by the caller is
			// not started again.
			HasLoadedVisit = extrasFromPrevious.getBoolean("HasLoadedVisit", false);

			// View mode skips all start checks. With a block-visit SQL configured, the parameters
			// task runs first and its result may resume a pending visit. The else belongs to that
			// SQL test, so without the SQL a pending customer starts its visit at once.
			if (!getIntent().getBooleanExtra("viewMode", false))
				if (!mConfiguration.getBlockVisitSql().equalsIgnoreCase(""))
					SendCommand(COMMAND.CHECK_CUSTOMER_START_VISIT_PARAMS, cusidSelected,
							mConfiguration.getBlockVisitSql());
				else if (StringUtils.isNotBlank(mSessionParams.getPendingCusID())) {
					StartVisitFromCustomerDetail(false, false);
				}
		}

	}

	/**
	 * Loads the simple-visit task list name at most until the session has one, and only when a
	 * simple-visit task id is configured; the result goes to the session and the visit fragment.
	 */
	private void checkForSimpleVisit(String slmid, String cusid) {
		boolean isSimpleVisitSLMTaskListNameSet = mSessionParams.isSimpleVisitSLMTaskListNameSet();
		String scripting = mConfiguration.getSimpleVisitSLMTaskID();
		if (!isSimpleVisitSLMTaskListNameSet && !StringUtils.isBlank(scripting)) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			getSimpleVisitTaskFragment = (GetSimpleVisitTaskFragment) mFragmentManager
					.findFragmentByTag("getSimpleVisitTaskFragment");
            if (getSimpleVisitTaskFragment == null) {
                getSimpleVisitTaskFragment = GetSimpleVisitTaskFragment.newInstance(scripting);
                mFragmentManager.beginTransaction()
                        .add(getSimpleVisitTaskFragment, "getSimpleVisitTaskFragment")
                        .commitAllowingStateLoss();
            }
		}
	}

	/**
	 * Adds a new task fragment on each call, without looking up an existing one first. The flag is
	 * stored because the task's callback needs it to choose the exit route.
	 */
	private void deleteSalesAndMerchandiseAsDraft(boolean syncAfter) {
		syncOnReturn = syncAfter;
		DeleteSalesAndMerchandiseAsDraftTaskFragment fragment = DeleteSalesAndMerchandiseAsDraftTaskFragment
                .newInstance();
		getSupportFragmentManager().beginTransaction()
				.add(fragment, "DeleteSalesAndMerchandiseAsDraftTaskFragment")
				.commit();
	}

	private void exitCustomerDetails(boolean syncOnReturn) {

		boolean fromAgenda = extrasFromPrevious.getBoolean("fromAgenda", false);
		boolean fromDashboard = extrasFromPrevious.getBoolean("fromDashboard", false);
		boolean fromCustomerList = extrasFromPrevious.getBoolean("fromCustomerList", false);

		// Syncing takes priority over the screen the user came from. Demo mode skips
		// synchronization and goes to the demo screen instead.
		if (syncOnReturn) {
			if (mSessionParams.isDemoMode()) {
				NavigationUtils.goToDemoModeActivity(this);
			} else {
				Intent intent = new Intent(this, SynchronizationActivity.class);
				intent.putExtra("fromAgenda", fromAgenda);
				intent.putExtra("fromEndVisit", true);
				startActivity(intent);
                finish();
            }
		} else if (fromAgenda) {
			NavigationUtils.goToAgenda(this);
		} else if (fromDashboard) {
			NavigationUtils.goToDashboard(this);
		} else if (fromCustomerList) {
			NavigationUtils.goToCustomerList(this);
		} else {
			setResult(RESULT_OK);
			finish();
		}
		// The current customer is cleared on every route, so nothing from this customer carries
		// over to the next screen.
		mSessionParams.setCurrentCus(null);
		UtilitiesCore.startExitAnimation(this);
	}

	public void addVisitActionsFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Looks up the fragment by container id, so after recreation the restored instance is
		// reused instead of a second one being added.
		customerVisitActionsFragmentFinal = (CustomerVisitActionsFragmentFinal) fragmentManager
				.findFragmentById(R.id.customer_details_tasklist_id);
		if (customerVisitActionsFragmentFinal == null) {
			FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
			customerVisitActionsFragmentFinal = new CustomerVisitActionsFragmentFinal();
			Bundle mBundle = new Bundle();
			// The task list id is the customer's own when it is not blank, else the configured
			// one, else an empty string.
			mBundle.putString("slmtasklistid",
					StringUtils.isNotBlank(mSessionParams.getCurrentCus().getSLMTaskListID())
							? mSessionParams.getCurrentCus().getSLMTaskListID()
							: (StringUtils.isNotBlank(mConfiguration.getSLMTaskListID())
							? mConfiguration.getSLMTaskListID() : ""));
			mBundle.putString("adriddest", addriddest);
			mBundle.putString("cusid", cusidSelected);
			mBundle.putBoolean("isOldCustomer", isOldCustomer);
			// The intent extras are copied last, so any of their keys that share a name with the
			// values above, such as cusid or isOldCustomer, replace those values.
			mBundle.putAll(getIntent().getExtras());
			customerVisitActionsFragmentFinal.setArguments(mBundle);
			mFragmentTransaction
					.add(R.id.customer_details_tasklist_id, customerVisitActionsFragmentFinal,
							"customerVisitActionsFragmentFinal")
					.commit();
		}
	}

	public boolean hasLoadedVisit() {
		return HasLoadedVisit;
	}

	public void setHasLoadedVisit(boolean loaded) {
		HasLoadedVisit = loaded;
	}

	public int getCanVisit() {
		return can_visit;
	}

	public void setCanVisit(int canVisit) {
		can_visit = canVisit;
	}

	public String getCusidSelected() {
		return cusidSelected;
	}

	/**
	 * Builds one of two alert dialogs by id. Dialog 54 reports a failed time check: OK opens the
	 * system date settings, Continue moves on to the code dialog 55, and Cancel just closes it.
	 */
	public void showCustomerDialogs(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		Dialog dia = null;
		final EditText editText;

		switch (id) {
			case 54:
				dialog.setTitle(R.string.CustomersDetailsTimeCheckErrorDialogTitle)
						.setMessage(R.string.CustomersDetailsTimeCheckErrorDialogMessage).setCancelable(true)
						.setPositiveButton(R.string.CustomersDetailsOkText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										try {
											// Devices without a date settings screen throw
											// ActivityNotFoundException, which is printed, and
											// nothing else happens.
											startActivity(
													new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
										} catch (ActivityNotFoundException ex) {
											ex.printStackTrace();
										}
									}
								})
						.setNeutralButton(R.string.CustomersDetailsContinueText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										showCustomerDialogs(55);
									}
								})
						.setNegativeButton(R.string.CustomersDetailsCancelText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();

									}
								});
				dia = dialog.create();
				break;
			case 55:
				// Dialog 55 shows the generated number as its message and asks for the matching
				// answer as a number. It cannot be dismissed by tapping outside.
				editText = new EditText(this);
				editText.setHint(R.string.CustomersDetailsContinueAnywayDialogHidenInputText);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);

				dialog.setTitle(getString(R.string.CustomersDetailsContinueAnywayDialogTitle,
						mSessionParams.getCurrentSlm().getSlmid()));
				dialog.setMessage(String.valueOf(generatedRandomNumbers.getRandomGeneratedNumber()));
				dialog.setView(editText);
				dialog.setCancelable(false);

				dialog.setPositiveButton(getString(R.string.OKAlertBtn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								long randomNumberGivenByUser;
								try {
									// Text that is not an int shows the wrong-input toast and uses
									// -2, which then fails the comparison as well, so two toasts
									// appear. For example, typing "abc" gives both.
									randomNumberGivenByUser = Integer.parseInt(editText.getText().toString());

								} catch (Exception e) {
									Toast.makeText(CustomerDetailsActivity.this,
											R.string.CustomersDetailsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT)
											.show();
									randomNumberGivenByUser = -2;
								}

								if (randomNumberGivenByUser != generatedRandomNumbers.getRandomGeneratedNumberAnswer()) {
									Toast.makeText(CustomerDetailsActivity.this,
											R.string.CustomersDetailsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT)
											.show();
								} else {
									// The bypass is stored in the session, so startVisitLogic,
									// simpleVisitLogic and checkLastVisitTime skip the time check
									// from now on.
									mSessionParams.setBypassTimeCheck(true);

									// Resumes the same path that the time check interrupted,
									// chosen by the flag saved in doTimeCheck.
									if (is_simple_visit) {
										StartVisitFromCustomerDetail(false, true);
									} else {
										if (mConfiguration.getFieldService() == 1) {
											startFieldServiceVisit();
										} else {
											StartVisitFromCustomerDetail(true, false);
										}
									}

									Toast.makeText(CustomerDetailsActivity.this, R.string.CustomersDetailsKeyAccepted,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				dialog.setNegativeButton(getString(R.string.CancelAlertBtn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
				dia = dialog.create();
				break;
			default:
				break;
		}
		dia.show();
	}

	/**
	 * Resets the signature counters and records the start date before any check, so they are
	 * already set when the visit starts after an asynchronous time check.
	 */
	public void startVisitLogic() {
		SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
		preferencesManager.setNumberOfSignatures(0);
		preferencesManager.setSignatureRefusal(0);

		Date startVisitDate = new Date();
		preferencesManager.setStartVisitDate(startVisitDate);

		// The time check runs only when it is configured as 1 and has not been bypassed; its
		// result continues in handleGetLastVisitTimeForTimeCheckFragmentResult.
		if (mConfiguration.getTimeCheck() == 1 && !mSessionParams.getBypassTimeCheck()) {
			doTimeCheck(false);
		} else {
			if (mConfiguration.getFieldService() == 1)
				startFieldServiceVisit();
			else
				StartVisitFromCustomerDetail(true, false);
		}
	}

	private void executeCustomerDetailsScripting() {
		CustomerDetailsScripting customerDetailsScripting = new CustomerDetailsScripting(this, cusidSelected);
		customerDetailsScripting.setShowDialogListener(this);
		customerDetailsScripting.executeScript(visitOnclick, this);
	}

	/**
	 * A date picker restored after recreation has lost its listener, so the listener is attached
	 * again to the instance found by tag in the platform fragment manager.
	 */
	private void retainListenerForDatePickerDialog() {
		DatePickerDialog dialogFragment = (DatePickerDialog) getFragmentManager()
				.findFragmentByTag(DATEPICKER_TAG);
		if (dialogFragment != null) {
			dialogFragment.setOnDateSetListener(onDateSetListener);
		}
	}

	private void showDatePickerDialog() {
		final Calendar calendar = Calendar.getInstance();
		// Opens on today's date; Calendar.MONTH is zero-based, and it is passed to the picker
		// unchanged.
		DatePickerDialog dialog = DatePickerDialog.newInstance(onDateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show(getFragmentManager(), DATEPICKER_TAG);
	}

	protected void startMapActivity() {
		// Nothing happens when Google Play services are not available.
		boolean isAvailable = MapUtilities.checkGooglePlayServicesAvailability(this);
		if (isAvailable) {
			Intent intent = new Intent(this, SMMapFragmentActivity.class);
			startActivity(intent);
		}
	}

	protected void startBalanceActivity() {
		Intent intent = new Intent(this, CustomerBalanceFragmentActivity.class);
		// Forwards all of this screen's extras, such as cusid, to the balance screen.
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	protected void startReportsLogic() {
		showReportsPickerDialogFragment();
	}

	private void showReportsPickerDialogFragment() {
		DialogFragment reportsPickerDialogFragment = GetCustomerReportsDialogFragment.newInstance(cusidSelected);
		reportsPickerDialogFragment.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Like startVisitLogic, but it records no start date and marks the time check as being for a
	 * simple visit.
	 */
	public void simpleVisitLogic() {
		SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
		preferencesManager.setNumberOfSignatures(0);
		preferencesManager.setSignatureRefusal(0);

		if (mConfiguration.getTimeCheck() == 1 && !mSessionParams.getBypassTimeCheck())
			doTimeCheck(true);
		else
			StartVisitFromCustomerDetail(false, true);
	}

	private void doTimeCheck(boolean isSimpleVisit) {
		// Stored before the task starts, because the task's result arrives in a separate callback
		// that reads it.
		is_simple_visit = isSimpleVisit;
		FragmentManager mFragmentManager = getSupportFragmentManager();
		getLastVisitTimeForTimeCheckTaskFragment = (GetLastVisitTimeForTimeCheckTaskFragment) mFragmentManager
				.findFragmentByTag("getLastVisitTimeForTimeCheckTaskFragment");

        if (getLastVisitTimeForTimeCheckTaskFragment == null) {
            getLastVisitTimeForTimeCheckTaskFragment = GetLastVisitTimeForTimeCheckTaskFragment.newInstance();
            mFragmentManager.beginTransaction()
                    .add(getLastVisitTimeForTimeCheckTaskFragment, "getLastVisitTimeForTimeCheckTaskFragment")
                    .commitAllowingStateLoss();
        }
	}

	public void StartVisitFromCustomerDetail(boolean isRegularVisit, boolean isSimpleVisit) {
		// Returns right away once a visit is loaded, so repeated resumes do not start it twice.
		if (hasLoadedVisit()) {
			return;
		}

		// Without a completed start of day, and with start day enabled, the user is sent to the
		// start-day screen. A pending customer is exempt, since a blank pending id is what this
		// clause tests for.
		if (mSessionParams.getStartDayCheck() != 1
				&& mConfiguration.getStartDay() != 0
				&& !StringUtils.isNotBlank(mSessionParams.getPendingCusID())) {

			goToStartDayActivity();

			Toast.makeText(this, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay,
					Toast.LENGTH_LONG).show();
		} else if (getCanVisit() == 0) {
			// A non-empty message for a customer that is not pending shows dialog 35 for a regular
			// visit or 45 for a simple one; with both flags false nothing happens.
			if (!message.equalsIgnoreCase("") && !StringUtils.isNotBlank(mSessionParams.getPendingCusID())) {
				if (isRegularVisit)
					showVisitActionsDialog(35, null);
				else if (isSimpleVisit)
					showVisitActionsDialog(45, null);
			} else {
				if (StringUtils.isNotBlank(mSessionParams.getPendingCusID())) {
					if (mConfiguration.getFieldService() == 1) {
						// In field service, a pending visit with no known task list looks up
						// pending simple visits. A count above zero records the simple-visit task
						// id, so the test just below sends the visit to the simple-visit path.
						if (mSessionParams.getPendingVisitTaskListID() == null) {
							long pendingSimpleVisitCount = DatabaseFunctions.GetPendingVisitTaskListID(
									mSessionParams.getCurrentSlm().getSlmid(), this,
									mConfiguration.getSimpleVisitSLMTaskID());
							if (pendingSimpleVisitCount > 0)
								mSessionParams.setPendingVisitTaskListID(mConfiguration.getSimpleVisitSLMTaskID());
						}
					}

					if (mConfiguration.getSimpleVisitSLMTaskID() != "" && mConfiguration.getSimpleVisitSLMTaskID()
							.equalsIgnoreCase(mSessionParams.getPendingVisitTaskListID())) {
						startSimpleVisitIntent();
					} else {
						// A pending field-service visit reuses the scan values kept in the fields,
						// so a visit interrupted after scanning keeps its asset data.
						if (mConfiguration.getFieldService() == 1)
							startVisitIntent(0, mSOFAID, mSOAssetTag, mSerialNo, mSOFACategoryID, mSOFAModelID,
									mSOFAProductID);
						else
							startVisitIntent();
					}

				} else {
					// A new, not pending visit goes by the flags: regular or simple. Field service
					// passes type 0 with no scan values.
					if (isRegularVisit) {
						if (mConfiguration.getFieldService() == 1)
							startVisitIntent(0, null, null, null, null, null, null);
						else
							startVisitIntent();
					} else if (isSimpleVisit) {
						startSimpleVisitIntent();
					}
				}
			}
		} else {
			// can_visit is not zero here: a message is shown as a dialog, otherwise a toast
			// refuses the visit, worded for field service or for a normal visit.
			if (!message.equalsIgnoreCase("")) {
				if (isRegularVisit)
					showVisitActionsDialog(35, null);
				else if (isSimpleVisit)
					showVisitActionsDialog(45, null);
			} else {
				if (mConfiguration.getFieldService() == 1) {
					Toast.makeText(this, R.string.ServiceCallsDetailsActivityCannotStartServiceCall, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(this, R.string.CustomersDetailsActivityCannotVisitCustomer, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	private void startVisitIntent() {
		// A working day still open from an earlier date sends the user to the dashboard and closes
		// this screen instead of starting a visit.
		if (General.CheckPreviousPendingDay(mSessionParams.getWorkingDate())) {
			startActivity(new Intent(this, DashboardActivity.class));
			finish();
		} else {
			// With no current customer loaded, the call returns without any message.
			if (mSessionParams.getCurrentCus() == null) {
				return;
			}

			String taskListId = StringUtils.isNotBlank(mSessionParams.getCurrentCus().getSLMTaskListID())
					? mSessionParams.getCurrentCus().getSLMTaskListID()
					: (StringUtils.isNotBlank(mConfiguration.getSLMTaskListID())
					? mConfiguration.getSLMTaskListID() : "");

			CustomerVisitActionsFragmentFinal detailsFragment = (CustomerVisitActionsFragmentFinal) getSupportFragmentManager()
					.findFragmentByTag("customerVisitActionsFragmentFinal");
			// The visit-actions fragment must already be registered under this tag; the task list
			// id falls back in the same order as in addVisitActionsFragment.
			detailsFragment.prepareInitLoader("ISREGURALVISIT", cusidSelected, requestId, taskListId);
		}
	}

	private void startSimpleVisitIntent() {
		if (General.CheckPreviousPendingDay(mSessionParams.getWorkingDate())) {
			startActivity(new Intent(this, DashboardActivity.class));
			finish();
		} else {
			Log.d("prepare", "visit");
			CustomerVisitActionsFragmentFinal detailsFragment = (CustomerVisitActionsFragmentFinal) getSupportFragmentManager()
					.findFragmentByTag("customerVisitActionsFragmentFinal");
			// A simple visit always uses the configured simple-visit task id and no request id,
			// and skips the current-customer check.
			detailsFragment.prepareInitLoader("ISSIMPLEVISIT", cusidSelected, null,
					mConfiguration.getSimpleVisitSLMTaskID());
		}
	}

	private void startFieldServiceVisit() {
		// Uses the same start-of-day rule as StartVisitFromCustomerDetail, but with no exemption
		// for a pending customer.
		if (mSessionParams.getStartDayCheck() == 1
				|| mConfiguration.getStartDay() == 0) {
			// can_visit 0 with an empty message loads the barcode scanning type; the visit then
			// continues in handleGetBarcodeScanningTypeFragmentResult.
			if (can_visit == 0) {
				if (message.equalsIgnoreCase(""))
					startGetBarcodingTypeTask();
				else
					showVisitActionsDialog(35, null);
			} else
				if (!message.equalsIgnoreCase(""))
					showVisitActionsDialog(35, null);
				else if (mConfiguration.getFieldService() == 1)
					Toast.makeText(this, R.string.ServiceCallsDetailsActivityCannotStartServiceCall,
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, R.string.CustomersDetailsActivityCannotVisitCustomer, Toast.LENGTH_LONG)
							.show();
		} else {

			goToStartDayActivity();
			Toast.makeText(this, R.string.CustomersDetailsActivityCannotVisitCustomerWithoutStartDay,
					Toast.LENGTH_LONG).show();
		}
	}

	private void startVisitIntent(int barcodingType, String SOFAID, String SOAssetTag, String SerialNo,
			String SOFACategoryID, String SOFAModelID, String SOFAProductID) {
		if (General.CheckPreviousPendingDay(mSessionParams.getWorkingDate())) {

			startActivity(new Intent(this, DashboardActivity.class));
			finish();
		} else {
			if (mSessionParams.getCurrentCus() == null) {
				return;
			}

			String taskListId = StringUtils.isNotBlank(mSessionParams.getCurrentCus().getSLMTaskListID())
					? mSessionParams.getCurrentCus().getSLMTaskListID()
					: (StringUtils.isNotBlank(mConfiguration.getSLMTaskListID())
					? mConfiguration.getSLMTaskListID() : "");

			// Clearing the pending task list id means a later pending-visit check no longer
			// matches the simple-visit task id.
			mSessionParams.setPendingVisitTaskListID(null);

			CustomerVisitActionsFragmentFinal detailsFragment = (CustomerVisitActionsFragmentFinal) getSupportFragmentManager()
					.findFragmentByTag("customerVisitActionsFragmentFinal");
			detailsFragment.prepareInitLoader("ISREGURALVISIT", cusidSelected, requestId, taskListId, barcodingType,
					SOFAID, SOAssetTag, SerialNo, SOFACategoryID, SOFAModelID, SOFAProductID);
		}
	}

	private void startBarcodeScanningIntent(BarcodeScanningTypeObject barcodeScanningTypeObject) {

		Intent startBarcodeScanningActivity = new Intent(this, BarcodeScanningActivity.class);

		startBarcodeScanningActivity.putExtra("BarcodeScanningTypeObject",
				barcodeScanningTypeObject);
		// The scanner gets the scanning settings plus all of this screen's extras, and its answer
		// returns through onActivityResult.
		startBarcodeScanningActivity.putExtras(getIntent());
		startActivityForResult(startBarcodeScanningActivity, RequestCodes.CUSTOMERDETAILS_TO_BARCODE_SCANNING);
	}

	/**
	 * Allows a visit right away when the time check is off or bypassed. Otherwise it refuses if
	 * the device time is not strictly after either date, so an equal time also refuses. For
	 * example, a last visit at 10:00 and a device clock at 09:59 returns false. Null dates are
	 * skipped.
	 */
	private boolean checkLastVisitTime(Date lastArgusVisitTime, Date lastArgusVisitEndChange) {
		if (mConfiguration.getTimeCheck() == 0)
			return true;

		if (mSessionParams.getBypassTimeCheck())
			return true;

		Date now = new Date();

		boolean res = true;

		if (lastArgusVisitTime != null && now.compareTo(lastArgusVisitTime) <= 0) {
			res = false;
		}

		if (lastArgusVisitEndChange != null && now.compareTo(lastArgusVisitEndChange) <= 0) {
			res = false;
		}

		// Only an allowed check records the start time in the session.
		if (res) {
			mSessionParams.setStartVisitDate(now);
		}

		return res;
	}

	/**
	 * Online mode parses day-first text and moves it to the default time zone; offline mode parses
	 * year-first text as it is. Null or unparseable input, in either mode, is printed and returns
	 * null.
	 */
	private Date getDateFromString(String string) {
		Date date = null;

		if (InteractingWithDatabaseManager.getOfflineOnlineCode(this) == SharedPreferencesManager.MODE_ONLINE) {
			try {
				// With code 1 the text uses day-first order and a 24-hour hour field. It is then
				// shifted to the default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date d = sdf.parse(string);

				DateFormatter dateFormatter = new DateFormatter();
				String formattedDate = dateFormatter.formatDateTimeToDefaultTimeZone(d);
				date = dateFormatter.parseDateFromString(formattedDate, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				date = sdf.parse(string);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	/* Start implementations of TaskCallBacks Methods */

	@Override
	public void onPreExecute(FRAGMENT_ID fragment_ID) {
	}

	@Override
	public void onProgressUpdate(int percent, FRAGMENT_ID fragment_ID) {
	}

	@Override
	public void onCancelled(TaskCallBacks.FRAGMENT_ID id) {
		// Hides the title-bar progress indicator.
		setProgressBarIndeterminateVisibility(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(final IResult iResult, FRAGMENT_ID id) {

		FragmentTransaction mFragmentTransaction;
		Object[] result = null;


		// The three excluded ids return a single object rather than an array, so only the other
		// results are cast to Object[].
		if (!iResult.getErrorOccured() && id != FRAGMENT_ID.GET_REPORT_FROM_DASHBOARD_ONCLICK &&
				id != FRAGMENT_ID.GET_REPORT_FROM_CUSTOMER_DASHBOARD_ONCLICK &&
				id != FRAGMENT_ID.PARSE_CUSTOMER_DASHBOARD_XML) {
			result = (Object[]) iResult.getResult();
		}

		mFragmentTransaction = getSupportFragmentManager().beginTransaction();

		// On error the message is shown and the task fragment is removed. No result handler
		// runs.
		if (iResult.getErrorOccured() == true) {
			String taskTag = getTaskFragmentTag(id);
			Fragment taskFragment = taskTag == null ? null : getSupportFragmentManager().findFragmentByTag(taskTag);
			if (taskFragment != null)
				mFragmentTransaction.remove(taskFragment).commitAllowingStateLoss();
			showInformativeMessage(iResult.getErrorMessage());
		} else if (id == FRAGMENT_ID.PARSE_CUSTOMER_DASHBOARD_XML) {
			setProgressBarIndeterminateVisibility(false);
			// When the helper reports that the fragment could not be removed, the parsed dashboard
			// is dropped without further work.
			if (!UtilitiesCore.checkToRemoveFragment(mFragmentTransaction, getSupportFragmentManager(),
					parseCustomerDashboardXMLTaskFragment, "parseCustomerDashboardXMLTaskFragment")) {
				return;
			} else {
				parseCustomerDashboardXMLTaskFragment = null;
				// Stored in the session even when null; the dashboard layout is built only for a
				// non-null result.
				DashboardXMLParsing dashboardXMLParsing = (DashboardXMLParsing) iResult.getResult();
				mSessionParams.setCustomerDashboardXMLParsing(dashboardXMLParsing);

				if (dashboardXMLParsing != null) {
					((CustomerDashboardFragment) getCustomerDashboardFragment())
							.initializeDashboardLayout(dashboardXMLParsing.getDashboardItems(), false,
									dashboardXMLParsing.getLayoutMethodType(),
									dashboardXMLParsing.getHeaderItems());
				}
			}
		} else if (id == FRAGMENT_ID.GET_SIMPLE_VISIT_FRAGMENT_ID) {
			// Each handler first removes its finished fragment, so the next lookup by the same tag
			// returns null and the task can run again.
			mFragmentTransaction.remove(getSimpleVisitTaskFragment).commitAllowingStateLoss();
			handleGetSimpleVisitFragmentResult(result);
		} else if (id == FRAGMENT_ID.GET_CUSTOMER_STARTVISIT_FRAGMENT_ID) {
			mFragmentTransaction.remove(getCustomerStartVisitParamsTaskFragment).commitAllowingStateLoss();
			handleGetCustomerStartVisitFragmentResult(result);
		} else if (id == FRAGMENT_ID.GET_LAST_VISITTIME_FOR_TIMECHECK_FRAGMENT_ID) {
			mFragmentTransaction.remove(getLastVisitTimeForTimeCheckTaskFragment).commitAllowingStateLoss();
			handleGetLastVisitTimeForTimeCheckFragmentResult(result);
		} else if (id == FRAGMENT_ID.GET_BACODE_SCANNING_TYPE_FRAGMENT_ID) {
			mFragmentTransaction.remove(getBarcodeScanningTypeTaskFragment).commitAllowingStateLoss();
			handleGetBarcodeScanningTypeFragmentResult(result);
		} else if (id == FRAGMENT_ID.GET_VISIT_ACTIONS_FOR_DELETE_FRAGMENT_ID) {
			mFragmentTransaction.remove(getVisitActionsForDeleteTaskFragment).commitAllowingStateLoss();
			handleGetVisitActionsForDeleteTaskFragmentResult(result);
		} else if (id == FRAGMENT_ID.DELETE_VISIT_FRAGMENT_ID) {
			mFragmentTransaction.remove(deleteVisitTaskFragment).commitAllowingStateLoss();
			handleDeleteVisitFragmentResult(result);
		} else if (id == FRAGMENT_ID.GET_NON_REPLICATED_VISIT_FRAGMENT_ID) {
			mFragmentTransaction.remove(getNonReplicatedVisitsTaskFragment).commitAllowingStateLoss();
			handleGetNonReplicatedVisitFragmentResult(result);
		} else if (id == FRAGMENT_ID.GET_CUS_DETAILS_BY_CUSID) {
			mFragmentTransaction.remove(getCustomerInfoByCusIdTaskFragment).commitAllowingStateLoss();
			handleGetCusDetailsByIdFragmentResult(result);
		} else if (id == FRAGMENT_ID.INSERT_COMMENTS_IN_DB_FRAGMENT_ID) {
			// Only a toast confirms the saved notes; no task fragment is removed in this branch.
			if (!iResult.getErrorOccured())
				Toast.makeText(this, R.string.NotesSaveOK, Toast.LENGTH_SHORT).show();
		} else if (id == FRAGMENT_ID.GET_REPORT_FROM_DASHBOARD_ONCLICK) {
			if (!UtilitiesCore.checkToRemoveFragment(mFragmentTransaction, getSupportFragmentManager(),
					getReportTaskFragment, "getReportTaskFragment")) {
				return;
			} else {
				getReportTaskFragment = null;
				if (iResult.getErrorOccured() == true) {
					showWarning(iResult.getErrorMessage());
				} else {
					Reports selectedReport = (Reports) iResult.getResult();

					startSelectedReport(selectedReport);
				}
			}
		} else if (id == FRAGMENT_ID.GET_REPORT_FROM_CUSTOMER_DASHBOARD_ONCLICK) {
			if (!UtilitiesCore.checkToRemoveFragment(mFragmentTransaction, getSupportFragmentManager(),
					getReportTaskFragment, "getReportTaskFragment")) {
				return;
			} else {
				getReportTaskFragment = null;
				if (iResult.getErrorOccured() == true) {
					showWarning(iResult.getErrorMessage());
				} else {
					Reports selectedReport = (Reports) iResult.getResult();

					startSelectedReport(selectedReport);
				}
			}
		} else if (id == FRAGMENT_ID.DELETE_SALES_AND_MERCHANDISE_ASDRAFT) {
			// Draft deletion has finished, so the screen now exits with the sync choice stored
			// when the deletion started.
			exitCustomerDetails(syncOnReturn);
		} else if (id == FRAGMENT_ID.GET_ASDRAFT_DOCUMENTS_COUNT) {
			result = (Object[]) iResult.getResult();
			// result[0] echoes the action given when the count task started (1 cancels the visit,
			// 0 ends it) and result[1] is the number of as-draft documents; any of those documents
			// leads to dialog 76 instead of going on.
			int dialogYesAction = (int) result[0];
			boolean hasAsDraftDocuments = ((int) result[1]) > 0;

			if (hasAsDraftDocuments) {
				showVisitActionsDialog(76, null);
			} else {
				continueEndVisit(dialogYesAction);
			}
		}
	}

	/**
	 * Gives the tag each task fragment was added under, so the error path can find and remove it;
	 * ids with no entry return null and nothing is removed.
	 */
	private String getTaskFragmentTag(FRAGMENT_ID id) {
		switch (id) {
			case PARSE_CUSTOMER_DASHBOARD_XML:
				return "parseCustomerDashboardXMLTaskFragment";
			case GET_SIMPLE_VISIT_FRAGMENT_ID:
				return "getSimpleVisitTaskFragment";
			case GET_CUSTOMER_STARTVISIT_FRAGMENT_ID:
				return "getCustomerStartVisitParamsTaskFragment";
			case GET_LAST_VISITTIME_FOR_TIMECHECK_FRAGMENT_ID:
				return "getLastVisitTimeForTimeCheckTaskFragment";
			case GET_BACODE_SCANNING_TYPE_FRAGMENT_ID:
				return "getBarcodeScanningTypeTaskFragment";
			case GET_VISIT_ACTIONS_FOR_DELETE_FRAGMENT_ID:
				return "getVisitActionsForDeleteTaskFragment";
			case DELETE_VISIT_FRAGMENT_ID:
				return "deleteVisitTaskFragment";
			case GET_NON_REPLICATED_VISIT_FRAGMENT_ID:
				return "getNonReplicatedVisitsTaskFragment";
			case GET_REPORT_FROM_DASHBOARD_ONCLICK:
			case GET_REPORT_FROM_CUSTOMER_DASHBOARD_ONCLICK:
				return "getReportTaskFragment";
			default:
				return null;
		}
	}

	public void parseXmlObj() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		parseCustomerDashboardXMLTaskFragment = (ParseCustomerDashboardXMLTaskFragment) fragmentManager
				.findFragmentByTag("parseCustomerDashboardXMLTaskFragment");
        // Uses the same reuse-by-tag pattern as the other tasks, but commits with commit, which
        // requires the state not to be saved yet.
        if (parseCustomerDashboardXMLTaskFragment == null) {
            parseCustomerDashboardXMLTaskFragment = ParseCustomerDashboardXMLTaskFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(parseCustomerDashboardXMLTaskFragment, "parseCustomerDashboardXMLTaskFragment")
                    .commit();
        }
	}

	/* End implementations of TaskCallBacks Methods */

	private Fragment getCustomerDashboardFragment() {
		// Returns the first attached CustomerDashboardFragment, skipping null entries in the list,
		// or null when the pager holds none.
		List<Fragment> frList = getSupportFragmentManager().getFragments();
		for (Fragment mFragment : frList) {
			if (mFragment != null) {
				if (mFragment instanceof CustomerDashboardFragment)
					return mFragment;
			}
		}
		return null;
	}

	protected void startSelectedReport(Reports selectedReport) {
		// Report types 4 and 8 open the statistics screen, 3 the chart screen and 5 the HTML
		// report; any other type does nothing. The report travels as a serialized extra.
		if (selectedReport.getReportType() == 4
				|| selectedReport.getReportType() == 8) {

			Intent statisticsActivity = new Intent(this, StatisticsActivity.class);
			statisticsActivity.putExtra("startingFrom", 9);
			statisticsActivity.putExtra("requestid", requestId);
			statisticsActivity.putExtra("cusid", cusidSelected);
			statisticsActivity.putExtra("selectedReport",
					ObjectSerializeDeserialize.ObjectSerialization(selectedReport));

			startActivity(statisticsActivity);
		} else if (selectedReport.getReportType() == 3) {
			Intent chartActivity = new Intent(this, ChartActivity.class);
			chartActivity.putExtra(ChartActivity.CUSTOMER_ID, cusidSelected);
			chartActivity.putExtra("selectedReport",
					ObjectSerializeDeserialize.ObjectSerialization(selectedReport));
			startActivity(chartActivity);
		} else if (selectedReport.getReportType() == 5) {
			Intent statisticsActivity = new Intent(this, HTMLReportActivity.class);
			statisticsActivity.putExtra("startingFrom", 9);
			statisticsActivity.putExtra("requestid", requestId);
			statisticsActivity.putExtra("cusid", cusidSelected);
			statisticsActivity.putExtra("selectedReport",
					ObjectSerializeDeserialize.ObjectSerialization(selectedReport));
			startActivity(statisticsActivity);
		}
	}

	private void handleGetSimpleVisitFragmentResult(Object[] result) {
		// A null result, or a null first element, leaves the session and the fragment unchanged.
		if (result == null || result[0] == null) {

		} else {
			mSessionParams.setSimpleVisitSLMTaskListName(result[0].toString());

			if (customerVisitActionsFragmentFinal != null) {
				customerVisitActionsFragmentFinal.setSimpleVisitTaskName(result[0].toString());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handleGetCustomerStartVisitFragmentResult(Object[] result) {
		// result[0] is the new can_visit and result[1] the message; a null message leaves both
		// fields unchanged.
		if (result == null || result[1] == null) {
		} else {
			setCanVisit((int) result[0]);
			message = result[1].toString();
			// For a pending customer the visit start is retried now that the gate values are
			// known, because initializeLogic deferred it until this result arrived.
			if (StringUtils.isNotBlank(mSessionParams.getPendingCusID()))
				StartVisitFromCustomerDetail(false, false);
		}
	}

	private void handleGetLastVisitTimeForTimeCheckFragmentResult(Object[] result) {
		String lastVisitTime = null, lastVisitEndChange = null;

		// A missing result or missing entries leave both texts null, which getDateFromString turns
		// into null dates that checkLastVisitTime skips.
		if (result != null) {
			if (result[0] != null)
				lastVisitTime = result[0].toString();

			if (result[1] != null)
				lastVisitEndChange = result[1].toString();
		}

		Date lastVisitTimeDate = getDateFromString(lastVisitTime);
		Date lastVisitEndChangeDate = getDateFromString(lastVisitEndChange);

		// Only an unparseable last visit time stops the flow with a message; an end-change text
		// that fails to parse simply becomes null and is not checked.
		if (lastVisitTimeDate == null && lastVisitTime != null) {
			String message = getString(R.string.CustomersDetailsErrorParsingDate) + " " + lastVisitTime;
			showInformativeMessage(message);

		} else {
			// Both dates are tested the same way, so the order they are passed in does not change
			// the outcome.
			boolean canVisitCustomerBasedOnLastVisitTime = checkLastVisitTime(lastVisitEndChangeDate,
					lastVisitTimeDate);
			if (!canVisitCustomerBasedOnLastVisitTime) {
				// New override numbers are made for each refusal, before dialog 54 leads on to the
				// code dialog that shows them.
				generatedRandomNumbers = new GeneratedRandomNumbersForOverriding(
						mSessionParams.getCurrentSlm().getSlmid());
				showCustomerDialogs(54);
			} else {
				if (is_simple_visit)
					StartVisitFromCustomerDetail(false, true);
				else {
					if (mConfiguration.getFieldService() == 1)
						startFieldServiceVisit();
					else
						StartVisitFromCustomerDetail(true, false);
				}
			}
		}
	}

	private void handleGetBarcodeScanningTypeFragmentResult(Object[] result) {
		// Missing entries keep these defaults: type 0, both flags 0, the two strings "0" and no
		// fixed asset.
		int barcodeScanningType = 0, allowOtherFixedAssets = 0, checkOneBarcode = 0;
		String FARequiredOnly = "0", assetTag = "0", fixedAsset = null;

		if (result != null) {
			if (result[0] != null)
				barcodeScanningType = (int) result[0];

			if (result[1] != null)
				allowOtherFixedAssets = (int) result[1];

			if (result[2] != null)
				checkOneBarcode = (int) result[2];

			if (result[3] != null)
				FARequiredOnly = result[3].toString();

			if (result[4] != null)
				assetTag = result[4].toString();

			if (result[5] != null)
				fixedAsset = result[5].toString();
		}

		BarcodeScanningTypeObject barcodeScanningTypeObject = new BarcodeScanningTypeObject();
		barcodeScanningTypeObject.setBarcodeScanningType(barcodeScanningType);
		barcodeScanningTypeObject.setAllowOtherFixedAsset(allowOtherFixedAssets);
		barcodeScanningTypeObject.setCheckOneBarcode(checkOneBarcode);
		barcodeScanningTypeObject.setFABarcode(FARequiredOnly);
		barcodeScanningTypeObject.setAssetTag(assetTag);

		// Scanning type 2 needs a fixed asset for the current call; without one only a message is
		// shown.
		if (barcodeScanningTypeObject.getBarcodeScanningType() == 2 && fixedAsset == null) {
			showInformativeMessage(getString(R.string.CustomersDetailsNoSetFixedAssetForCurrentCallError));
		} else {
			// Type 0 starts the visit as barcodingType 1 with no scan; types 1 to 3 open the
			// scanner; any other value is reported together with its number.
			if (barcodeScanningTypeObject.getBarcodeScanningType() == 0) {
				startVisitIntent(1, null, null, null, null, null, null);
			} else if (barcodeScanningTypeObject.getBarcodeScanningType() >= 1
					&& barcodeScanningTypeObject.getBarcodeScanningType() <= 3) {
				startBarcodeScanningIntent(barcodeScanningTypeObject);
			} else {
				showInformativeMessage(getString(R.string.CustomersDetailsWrongBarcodeScanningTypeError) + " "
						+ barcodeScanningTypeObject.getBarcodeScanningType());
			}
		}
	}

	private void handleGetVisitActionsForDeleteTaskFragmentResult(Object[] result) {
		itemForDelete = (VisitItemForDelete) result[0];
		// The signature count is taken from preferences, because the loaded item does not carry
		// the signatures taken during this visit.
		int numberOfSignatures = SharedPreferencesManager.getInstance().getNumberOfSignatures();
		itemForDelete.setNumberOfSignatures(numberOfSignatures);

		if (itemForDelete.getNumOfDocuments() != 0 || itemForDelete.getNumOfXVNDocuments() != 0
				|| itemForDelete.getNumOfMusicUseDocuments() != 0
				|| itemForDelete.getNumOfCollectionDocuments() != 0) {

			// Document kinds are checked in a fixed order: XVN documents first, then music uses,
			// then collections. Each one shows its own dialog and the later checks are skipped.
			if (itemForDelete.getNumOfXVNDocuments() > 0)
				showVisitActionsDialog(58, null);
			else if (itemForDelete.getNumOfMusicUseDocuments() > 0)
				showVisitActionsDialog(69, null);
			else if (itemForDelete.getNumOfCollectionDocuments() > 0)
				showVisitActionsDialog(71, null);
            else if (!mSessionParams.getPendingVisitToBeDeleted() &&
                    (itemForDelete.getNumOfDocuments() + itemForDelete.getNumOfMerch() + itemForDelete.getNumOfNewMerch() +
                            itemForDelete.getNumOfSurveys() + itemForDelete.getNumOfImages() +
                            itemForDelete.getNumOfLocationTasks() + itemForDelete.getNumberOfSignatures() +
                            itemForDelete.getNumOfCollectionDocuments() + itemForDelete.getNumOfNewMusicUses()) > 0) {
                showVisitActionsDialog(38, null);
            } else {
                deleteVisitTask();
            }
        } else {
			// A visit already marked as pending deletion is deleted without asking. Otherwise any
			// pending data asks first through dialog 38; for example, 2 surveys and 1 image add up
			// to 3, which is above 0.
			if (!mSessionParams.getPendingVisitToBeDeleted()
					&& (itemForDelete.getNumOfDocuments() + itemForDelete.getNumOfMerch() + itemForDelete.getNumOfNewMerch()
					+ itemForDelete.getNumOfSurveys() + itemForDelete.getNumOfImages()
					+ itemForDelete.getNumOfLocationTasks() + itemForDelete.getNumberOfSignatures() + 
					itemForDelete.getNumOfCollectionDocuments() + itemForDelete.getNumOfNewMusicUses() ) > 0)
				showVisitActionsDialog(38, null);
			else
				deleteVisitTask();
		}
	}

	private void handleDeleteVisitFragmentResult(Object[] result) {
		// Pending visit data is cleared first, then drafts are deleted without sync, and the
		// screen exits when that task reports back.
		CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();

		deleteSalesAndMerchandiseAsDraft(false);
	}

	private void handleGetNonReplicatedVisitFragmentResult(Object[] result) {
		// A count of zero never syncs; otherwise a sync happens when the count reaches the
		// threshold. For example, with a threshold of 3, a count of 3 syncs and a count of 2 does
		// not.
		int visitsCount = (int) result[0];
		boolean shouldSync = visitsCount != 0 && visitsCount >= mConfiguration.getReplicateIfMoreThan();
		deleteSalesAndMerchandiseAsDraft(shouldSync);
	}

	private void handleGetCusDetailsByIdFragmentResult(Object[] result) {
		Customer cust = (Customer) result[0];
		// Once the customer is loaded into the session, the visit actions are enabled, because
		// they read the current customer.
		mSessionParams.setCurrentCus(cust);

		if (customerVisitActionsFragmentFinal != null) {
			customerVisitActionsFragmentFinal.setVisitActionsEnabled(true);
		}
	}

	/* Start VisitActionsCallBacks implementations */

	@Override
	public void continueWith(DIALOG_ID dialogId, Object... parameters) {
		// Dispatches the answer of a visit-actions dialog; ids not listed here are ignored.
		if (dialogId == DIALOG_ID.CANCELVISITTASKPROCEDURE) {
			CustomerActionsScripting customerActionsScripting = new CustomerActionsScripting(this, cusidSelected,
					mSessionParams.getVisitID());
			customerActionsScripting.setShowDialogListener(this);
			customerActionsScripting.executeScript(CustomerActionsScripting.ScriptingEnum.CANCEL_VISIT, this);
		} else if (dialogId == DIALOG_ID.DELETEVISITTASK) {
			deleteVisitTask();
		} else if (dialogId == DIALOG_ID.SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN) {
			showVisitActionsDialog(59, null);
		} else if (dialogId == DIALOG_ID.SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN_YES) {
			// The answer must arrive boxed as a Long, since the cast from Object unboxes only a
			// Long. It is checked against the numbers made when dialog 59 was built.
			long randomNumberGivenByUser = (long) parameters[0];

			if (randomNumberGivenByUser != generatedRandomNumbers.getRandomGeneratedNumberAnswer()) {
				Toast.makeText(this, R.string.VisitActionsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
			} else {
				int numberOfSignatures = SharedPreferencesManager.getInstance().getNumberOfSignatures();
				itemForDelete.setNumberOfSignatures(numberOfSignatures);

				// Uses the same pending-data sum as
				// handleGetVisitActionsForDeleteTaskFragmentResult, but without the
				// pending-deletion exemption.
				if (itemForDelete.getNumOfDocuments() + itemForDelete.getNumOfMerch() + itemForDelete.getNumOfNewMerch()
						+ itemForDelete.getNumOfSurveys() + itemForDelete.getNumOfImages()
						+ itemForDelete.getNumOfLocationTasks() + itemForDelete.getNumberOfSignatures()
						+ itemForDelete.getNumOfCollectionDocuments() + itemForDelete.getNumOfNewMusicUses() > 0)
					showVisitActionsDialog(38, null);
				else
					deleteVisitTask();
			}
		} else if (dialogId == DIALOG_ID.CONTINUE_WITH_GETBARCODINGTYPE_TASK) {
			startGetBarcodingTypeTask();
		} else if (dialogId == DIALOG_ID.CONTINUE_WITH_STARTVISIT_INTENT) {
			startVisitIntent();
		} else if (dialogId == DIALOG_ID.CONTINUE_WITH_STARTSIMPLEVISIT) {
			startSimpleVisitIntent();
		} else if (dialogId == DIALOG_ID.UNFINISHED_TASKS) {
			handleUnfinishedTaskAfterDialog();
		} else if (dialogId == DIALOG_ID.UNFINISHED_TASKS_CONTINUE_CLICK) {
			// The code is checked against the numbers made in handleUnfinishedTaskAfterDialog; a
			// match continues with action 0, the end-visit path, after the as-draft check.
			long randomNumberGivenByUser = (long) parameters[0];
			handleUnfinishedTaskContinueAfterDialog(randomNumberGivenByUser);
		} else if (dialogId == DIALOG_ID.SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASMUSICUSESDOCUMENTS) {
			showVisitActionsDialog(69, null);
		} else if (dialogId == DIALOG_ID.OPEN_INVOICES_LIST) {
			openInvoicesListToHandleXVanAsDraftDocs();
		}
	}

	private void handleUnfinishedTaskContinueAfterDialog(Long randomNumberGivenByUser) {
		if (randomNumberGivenByUser.longValue() != generatedRandomNumbers.getRandomGeneratedNumberAnswer()) {
			Toast.makeText(this, R.string.VisitActionsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
		} else {
			SendCommand(COMMAND.CHECK_FOR_XVAN_ASDRAFT_DOCUMENTS, 0);
		}
	}

	private void handleUnfinishedTaskAfterDialog() {
		String slmid = mSessionParams.getCurrentSlm().getSlmid();

		// New numbers are generated before dialog 43 is built, so its message and the later check
		// use the same pair.
		generatedRandomNumbers = new GeneratedRandomNumbersForOverriding(slmid);

		showVisitActionsDialog(43,
				new Object[]{getString(R.string.VisitActionsContinueAnywayDialogMessage, slmid,
						String.valueOf(generatedRandomNumbers.getRandomGeneratedNumber()))});
	}

	private void startGetBarcodingTypeTask() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		getBarcodeScanningTypeTaskFragment = (GetBarcodeScanningTypeTaskFragment) mFragmentManager
				.findFragmentByTag("getBarcodeScanningTypeTaskFragment");

        if (getBarcodeScanningTypeTaskFragment == null) {
            getBarcodeScanningTypeTaskFragment = GetBarcodeScanningTypeTaskFragment.newInstance();
            mFragmentManager.beginTransaction()
                    .add(getBarcodeScanningTypeTaskFragment, "getBarcodeScanningTypeTaskFragment")
                    .commitAllowingStateLoss();
        }
	}

	public void cancelVisit() {
		// Cancelling first counts as-draft documents with action 1; continueEndVisit then runs
		// CancelVisitTaskProcedure only when there are none.
		startXVanAsDraftCountTaskFragment(1, visitId);
	}

	public void CancelVisitTaskProcedure(String visitId) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		getVisitActionsForDeleteTaskFragment = (GetVisitActionsForDeleteTaskFragment) mFragmentManager
				.findFragmentByTag("getVisitActionsForDeleteTaskFragment");
        if (getVisitActionsForDeleteTaskFragment == null) {
            // A field-service visit that is not a simple visit also passes the pending SOID to the
            // lookup of what would be deleted.
            if (mConfiguration.getFieldService() == 1 && !mSessionParams.isSimpleVisit()) {
                getVisitActionsForDeleteTaskFragment = GetVisitActionsForDeleteTaskFragment.newInstance(visitId,
                        mSessionParams.getPendingSOID());
            } else {
                getVisitActionsForDeleteTaskFragment = GetVisitActionsForDeleteTaskFragment.newInstance(visitId);
            }

            mFragmentManager.beginTransaction()
                    .add(getVisitActionsForDeleteTaskFragment, "getVisitActionsForDeleteTaskFragment")
                    .commitAllowingStateLoss();
        }
	}

	private void deleteVisitTask() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		deleteVisitTaskFragment = (DeleteVisitTaskFragment) mFragmentManager
				.findFragmentByTag("deleteVisitTaskFragment");

        if (deleteVisitTaskFragment == null) {
            // itemForDelete must already be loaded by the delete-actions task, because it is
            // handed to the task here.
            deleteVisitTaskFragment = DeleteVisitTaskFragment.newInstance(itemForDelete);
            mFragmentManager.beginTransaction()
                    .add(deleteVisitTaskFragment, "deleteVisitTaskFragment")
                    .commitAllowingStateLoss();
        }
	}

	private void showVisitActionsDialog(int dialogId, Object[] dialogParameters) {
		DialogFragment newFragment = null;
		// The ids are the dialog types understood by VisitActionsDialogFragment
		switch (dialogId) {
			case 35:
				newFragment = VisitActionsDialogFragment.newInstance(35,
						new Object[]{message, can_visit});
				break;
			case 45:
				newFragment = VisitActionsDialogFragment
						.newInstance(45,
								new Object[]{message, can_visit});
				break;
			case 39:
				newFragment = VisitActionsDialogFragment.newInstance(39,
						null);
				break;
			case 43:
				newFragment = VisitActionsDialogFragment
						.newInstance(43, dialogParameters);
				break;
			case 58:
				newFragment = VisitActionsDialogFragment
						.newInstance(58,
								new Object[0]);
				break;
			case 69:
				newFragment = VisitActionsDialogFragment
						.newInstance(69,
								null);
				break;
			case 71:
				newFragment = VisitActionsDialogFragment
						.newInstance(71,
                    new Object[]{});
				break;
			case 38:
				SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
				int numberOfSignatures = preferencesManager.getNumberOfSignatures();
				// Signatures are counted among the images, so they are subtracted, and the result
				// never goes below 0. For example, 5 images with 2 signatures shows 3 images.
				int numOfImages = itemForDelete.getNumOfImages() - itemForDelete.getNumberOfSignatures();
				if (numOfImages < 0)
					numOfImages = 0;
				newFragment = VisitActionsDialogFragment
						.newInstance(38,
								new Object[]{buildStringForPendingDocsToBeDeletedDialog(numOfImages, numberOfSignatures)});
				break;
			case 56:
				newFragment = VisitActionsDialogFragment
						.newInstance(56, dialogParameters);
				break;
			case 76:
				newFragment = VisitActionsDialogFragment.newInstance(76, null);
				break;
			case 27:
				newFragment = VisitActionsDialogFragment.newInstance(27, null);
				break;
			case 42:
				newFragment = VisitActionsDialogFragment.newInstance(42, dialogParameters);
				break;
			case 59:
				// Dialog 59 always gets fresh override numbers, and its message includes the
				// salesman id and the generated number.
				generatedRandomNumbers = new GeneratedRandomNumbersForOverriding(
						mSessionParams.getCurrentSlm().getSlmid());
				newFragment = VisitActionsDialogFragment
						.newInstance(59,
								new Object[]{getString(R.string.VisitActionsContinueAnywayDialogMessage,
										mSessionParams.getCurrentSlm().getSlmid(),
										String.valueOf(generatedRandomNumbers.getRandomGeneratedNumber()))});
				break;
			default:
				break;
		}

		// Any dialog already shown under the shared "dialog" tag is dismissed, so only one is on
		// screen at a time.
		DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
			prev.dismiss();

		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	private String buildStringForPendingDocsToBeDeletedDialog(int numOfImages, int numberOfSignatures) {
		StringBuilder pendingDocsToBeDeletedSB = new StringBuilder();

		// Each count above zero adds its own formatted part, and merchandising entries, old and
		// new, are shown as one total.
		pendingDocsToBeDeletedSB.append(getString(R.string.VisitActionsPendingDocsToBeDeletedMainMessageStart) + " ");

		if (itemForDelete.getNumOfDocuments() > 0) {
			pendingDocsToBeDeletedSB.append(getString(R.string.VisitActionsPendingDocsToBeDeletedSalesDocumentsMessage,
					itemForDelete.getNumOfDocuments()));
		}

		int totalMerch = itemForDelete.getNumOfMerch() + itemForDelete.getNumOfNewMerch();
		if (itemForDelete.getNumOfMerch() > 0 || itemForDelete.getNumOfNewMerch() > 0) {
			pendingDocsToBeDeletedSB
					.append(getString(R.string.VisitActionsPendingDocsToBeDeletedMerchandisingEntries, totalMerch));
		}

		if (itemForDelete.getNumOfSurveys() > 0) {
			pendingDocsToBeDeletedSB
					.append(getString(R.string.VisitActionsPendingDocsToBeDeletedSurveyData, itemForDelete.getNumOfSurveys()));
		}

		if (numOfImages > 0) {
			pendingDocsToBeDeletedSB
					.append(getString(R.string.VisitActionsPendingDocsToBeDeletedImages, numOfImages));
		}

		if (numberOfSignatures > 0) {
			pendingDocsToBeDeletedSB
					.append(getString(R.string.VisitActionsPendingDocsToBeDeletedSignatures, numberOfSignatures));
		}

		if (itemForDelete.getNumOfLocationTasks() > 0) {
			pendingDocsToBeDeletedSB.append(getString(R.string.VisitActionsPendingDocsToBeDeletedLocationTasks, itemForDelete.getNumOfLocationTasks()));
		}

        if (itemForDelete.getNumOfCollectionDocuments() > 0) {
            pendingDocsToBeDeletedSB.append(getString(R.string.VisitActionsPendingDocsToBeDeletedCollectionDocuments,
                    itemForDelete.getNumOfCollectionDocuments()));
        }

		if (itemForDelete.getNumOfNewMusicUses() > 0) {
			pendingDocsToBeDeletedSB.append(getString(R.string.VisitActionsPendingDocsToBeDeletedMusicUses, itemForDelete.getNumOfNewMusicUses()));
		}

		// The last comma and everything after it become ". ". The text must contain a comma:
		// lastIndexOf returns -1 otherwise and replace throws.
		pendingDocsToBeDeletedSB.replace(pendingDocsToBeDeletedSB.lastIndexOf(","), pendingDocsToBeDeletedSB.length(), ". ");
		pendingDocsToBeDeletedSB.append(getString(R.string.VisitActionsPendingDocsToBeDeletedMainMessageEnd));

		return pendingDocsToBeDeletedSB.toString();
	}

	/* Start Custom Methods */

	public void showSalesOrderMediaFileViewerAsDialog(ArrayList<CustomerMediaFile> files, int position) {
		// Create and show the dialog.
		DialogFragment newFragment;
		// The viewer receives the file list and the index to open first.
		Bundle b = new Bundle();
		b.putSerializable("mediaFiles", files);
		b.putInt("selectedFilePosition", position);
		newFragment = new CustomerDetailsFilesViewerFragment();
		newFragment.setArguments(b);
		newFragment.show(getSupportFragmentManager(), "MediaFileViewerFragment");
	}

	/*
	 * This method is intended to execute commands between CustomerDetails
	 * Fragments and CustomerDetails Activity
	 *
	 */
	@Override
	public void SendCommand(COMMAND com, Object... args) {
		// Each command reads its arguments by position: cusid and SQL, file list and index, two
		// visit flags, a report id, or an action int.
		if (com == COMMAND.CHECK_CUSTOMER_START_VISIT_PARAMS) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			getCustomerStartVisitParamsTaskFragment = (GetCustomerStartVisitParamsTaskFragment) mFragmentManager
					.findFragmentByTag("getCustomerStartVisitParamsTaskFragment");

            if (getCustomerStartVisitParamsTaskFragment == null) {
                getCustomerStartVisitParamsTaskFragment = GetCustomerStartVisitParamsTaskFragment
                        .newInstance(args[0].toString(), args[1].toString());
                mFragmentManager.beginTransaction()
                        .add(getCustomerStartVisitParamsTaskFragment, "getCustomerStartVisitParamsTaskFragment")
                        .commitAllowingStateLoss();
            }
		} else if (com == COMMAND.SHOW_SALES_ORDER_MEDIA_FILE_VIEWER_AS_DIALOG) {
			showSalesOrderMediaFileViewerAsDialog((ArrayList<CustomerMediaFile>) args[0], (int) args[1]);
		} else if (com == COMMAND.START_VISIT_FROM_CUSTOMER_DETAILS) {
			StartVisitFromCustomerDetail((boolean) args[0], (boolean) args[1]);
		} else if (com == COMMAND.CHECK_FOR_NON_REPLICATED_VISITS) {
			checkForNonReplicatedVisits();
		} else if (com == COMMAND.REPORT_TASK_SELECTED) {
			// The report id is parsed from its string form, so an Integer or a numeric String
			// argument both work.
			showSelectedReport(Integer.valueOf(String.valueOf(args[0])));
		} else if (com == COMMAND.CHECK_FOR_XVAN_ASDRAFT_DOCUMENTS) {
			int dialogYesAction = (int) args[0];
			startXVanAsDraftCountTaskFragment(dialogYesAction, visitId);
		} else if (com == COMMAND.VISIT_ID_IS_SET) {
			// Picks up the visit id that the visit fragment has just stored in the session, so
			// later cancel and end-visit checks use it.
			visitId = mSessionParams.getVisitID();
		}
	}

	public void showSelectedReport(int reportID) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		getReportTaskFragment = (GetReportTaskFragment) mFragmentManager
				.findFragmentByTag("getReportTaskFragment");
		// Both overloads share one tag, so only one report task runs at a time; -1 is passed as
		// the second argument of the shorter form, and the result is routed by its FRAGMENT_ID.
		if (getReportTaskFragment == null) {
			getReportTaskFragment = GetReportTaskFragment.newInstance(reportID, -1);
			mFragmentManager.beginTransaction().add(getReportTaskFragment, "getReportTaskFragment").commit();
		}
	}

	public void showSelectedReport(int reportID, int startingFromCustomerDashboard) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		getReportTaskFragment = (GetReportTaskFragment) mFragmentManager
				.findFragmentByTag("getReportTaskFragment");
		if (getReportTaskFragment == null) {
			getReportTaskFragment = GetReportTaskFragment.newInstance(reportID, startingFromCustomerDashboard);
			mFragmentManager.beginTransaction().add(getReportTaskFragment, "getReportTaskFragment").commit();
		}
	}

	/* End Custom Methods */

	@Override
	public void showCustomDialog(ShowDialogListener.ID id, Object[] arguments) {
		// Unfinished mandatory tasks show dialog 42 with the caller's arguments; an end time
		// before the start time shows dialog 56 with the recorded start date in the default time
		// zone.
		if (id == ShowDialogListener.ID.DIALOG_VISIT_ACTIONS_HAS_UNFINISHED_MANDATORY_TASKS) {
			showVisitActionsDialog(42, arguments);
		} else if (id == ShowDialogListener.ID.DIALOG_ERROR_ENDTIME_DATE_IS_BEFORE_STARTTIME) {
			String dialogMessage = new DateFormatter()
					.formatDateTimeToDefaultTimeZone(mSessionParams.getStartVisitDate());
			showVisitActionsDialog(56,
					new Object[]{getString(R.string.EndTimeBeforeStartTimeDialogMessage) + " " + dialogMessage});
		}
	}

	@Override
	public void onDialogClick(int id, Object[] arguments) {
	}

	@Override
	public void onDialogClick(ShowDialogListener.ID id, Object[] arguments) {
	}

	private void goToStartDayActivity() {
		Bundle bnd = new Bundle();
		// The start-day screen is opened in start mode and told it came from customer details;
		// this screen stays on the stack.
		bnd.putInt("startorendday", 1);
		bnd.putBoolean("startFromCustomerDetails", true);

		Intent intent = new Intent(this, StartDayActivity.class);
		intent.putExtras(bnd);
		startActivity(intent);
	}

	private void discardBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack only queues a pop, so the count does not fall during the loop and one pop
		// is queued per entry, plus the final extra call.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
		fm.popBackStack();
	}

	@SuppressWarnings("ConstantConditions")
	@Subscribe
	public void onChangeMainFragmentEvent(ChangeFragmentEvent event) {
		// A discarding event clears the back stack and replaces the main container without
		// recording it; otherwise the swap is added to the back stack, named after the fragment's
		// class.
		if (event.shouldDiscardBackStack()) {
			discardBackStack();
			getSupportFragmentManager().beginTransaction().replace(R.id.main_container, event.getFragment()).commit();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.main_container, event.getFragment())
					.addToBackStack(event.getFragment().getClass().toString()).commit();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The permission helper sees the grant results first; this method then reacts only to an
		// empty or denied first result.
		Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			// On Android 6 and later, a denial where no rationale should be shown points the user
			// to the settings path, with line breaks turned into HTML; otherwise the plain
			// missing-permission message is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0 && !shouldShowRequestPermissionRationale(
					permissions[0])) {
				permissionAlertDialog(getString(R.string.MissingPhonePermissionGoToSettings)
						.replaceAll("\n", "<br>") + "<b>" + getString(R.string.PermissionsPath) + "</b>",
						75);
			} else {
				permissionAlertDialog(getString(R.string.MissingPhonePermission),
						73);
			}
		}
	}

	public void permissionAlertDialog(String msg, int code) {
		// Dismisses whatever is shown under the shared "dialog" tag, casting it to DialogFragment,
		// before the permission dialog takes that tag.
		if (getSupportFragmentManager().findFragmentByTag("dialog") != null) {
			((DialogFragment) (getSupportFragmentManager().findFragmentByTag("dialog")))
					.dismiss();
		}

		DialogFragment settingsPickerDialogFragment = MissingPermissionsDialogFragment.newInstance(msg,
				code);
		settingsPickerDialogFragment.show(getSupportFragmentManager(), "dialog");
	}

	private void startXVanAsDraftCountTaskFragment(int continueIntent, String visitId) {
		// The given action is handed back as result[0] in GET_ASDRAFT_DOCUMENTS_COUNT, so the
		// count result knows whether to cancel or end the visit.
		GetXVanAsDraftCountTaskFragment fragment = GetXVanAsDraftCountTaskFragment.newInstance(continueIntent,
                visitId);
		getSupportFragmentManager().beginTransaction()
				.add(fragment, "GetXVanAsDraftCountTaskFragment")
				.commit();
	}

	private void continueEndVisit(int dialogYesAction) {
		// Action 1 cancels the visit and 0 ends it through the visit-actions fragment; any other
		// value does nothing.
		if (dialogYesAction == 1) {
			CancelVisitTaskProcedure(visitId);
		} else if (dialogYesAction == 0) {
			if (customerVisitActionsFragmentFinal != null) {
				customerVisitActionsFragmentFinal.startEndVisit();
			}
		}
	}

	private void openInvoicesListToHandleXVanAsDraftDocs() {
        // The invoices list opens only when at least one of the two configuration strings is set;
        // otherwise a warning is shown.
        if (missingInvoiceListParameters()) {
            showWarning(getString(R.string.MissingInvoiceListParameters));
        } else {
            // Targets an explicit activity in another application, passing the salesman, visit,
            // customer, sales mode and caller.
            Intent invoicesListIntent = new Intent()
                    .setComponent(new ComponentName("gr.mivilin.pocketbiz.sales",
                            "gr.mivilin.salesorder.invoicesList.InvoicesListActivity"))
                    .putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid())
                    .putExtra("visitid", visitId)
                    .putExtra("customerid", cusidSelected)

                    .putExtra("mode", "SALES")
                    .putExtra("caller", "CUSACTIONS");

            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(invoicesListIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Checking for a resolving activity first avoids ActivityNotFoundException; without
            // one, the missing-app dialog is shown through the platform fragment manager.
            boolean isIntentSafe = activities.size() > 0;

            if (isIntentSafe) {
                startActivity(invoicesListIntent);
            } else {
                android.app.DialogFragment myapp = new MissingApp();
                Bundle args = new Bundle();
                args.putInt("mAppTitle", 0);
                myapp.setArguments(args);
                myapp.show(getFragmentManager(), "MissingappDialog");
            }
        }
    }

    private boolean missingInvoiceListParameters() {
        String salesConfig = mConfiguration.getSalesConfig();
        String actionsConfig = mConfiguration.getCusActionsInvoicesListConfigXML();
        // True only when both configuration strings are empty; either one alone is enough to open
        // the list.
        return StringUtils.isEmpty(salesConfig) && StringUtils.isEmpty(actionsConfig);
	}
}
