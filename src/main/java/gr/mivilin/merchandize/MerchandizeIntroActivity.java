/*
 * Lets the user pick a merchandizing scenario from a spinner and a category from a collapsible
 * tree, then opens MerchandizeActivity with the serialized choices. onCreate starts a background
 * scenario fetch, and its result fills the spinner, which loads categories for the preselected or
 * first scenario; later spinner changes start new category fetches. A category fetch makes two
 * web-service calls, top-level and then inner, and hands the top-level list from the first call to
 * the task through a shared field. The results rebuild the nested categories list that both the
 * tree and the Continue action read. Result codes from the launched activity decide whether this
 * activity finishes at once or reports SAVE_AND_EXIT when Back is pressed.
 */
package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeAdapters.TreeViewListAdapter;
import gr.mivilin.merchandizeClasses.MerchandizingCategories;
import gr.mivilin.merchandizeClasses.MerchandizingScenarios;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import java.util.ArrayList;

import org.json.JSONException;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeConfigurationException;
import pl.polidea.treeview.TreeViewList;

public class MerchandizeIntroActivity extends ThemeActivity {

	final public static String CATEGORIES_PARAM = "categories";
	final public static String SCENARIOS_PARAM = "scenario";
	public final static String MERCH_HAS_SCENARIO = "hasScenario";
	final static public String SELECTED_CATEGORY = "SelectedCategory";
	final static public String SAVED_CATEGORY = "SavedCategory";
	private ArrayAdapter<CharSequence> options;
	private Spinner scenario;
	/**
	 * Task ids for showAsyncTask; for SCENARIO_ASYNC_TASK the scenario id argument is not used.
	 */
	final int SCENARIO_ASYNC_TASK = 0, CATEGORY_ASYNC_TASK = 1;
	private ArrayList<MerchandizingScenarios> scenarios = new ArrayList<MerchandizingScenarios>();
	/**
	 * One inner list per top-level group: index 0 is the head added by addTopLevelCategories,
	 * followed by the inner categories whose idparent equals the head's id. It is cleared before
	 * each category fetch and rebuilt when the fetch completes.
	 */
	private ArrayList<ArrayList<MerchandizingCategories>> categories = new ArrayList<ArrayList<MerchandizingCategories>>();
	private InMemoryTreeStateManager<MerchandizingCategories> manager;
	private TreeViewList treeView;
	private TreeViewListAdapter treeAdapter;
	public static final int MERCHANDISE_ACTIVITY_REQUEST_CODE = 200;
	/**
	 * Set to SAVE_AND_EXIT by onActivityResult and read by onKeyDown when Back is pressed.
	 */
	private int resultCodeFromMerchandise = 0;
	private String cusID;
	private int SLMTaskID = 0;
	/**
	 * Set in getCategories and serialized by createScenarioParam when the user continues.
	 */
	private MerchandizingScenarios selectedScenario;
	/**
	 * Stays false until the spinner is first filled, so the initial category load runs once.
	 */
	private boolean mHasSpinnerSelection = false;
	/**
	 * Written during the background call in getCategoriesByScenarioFromWS and copied into the
	 * task's own field right after it, so onPostExecute builds groups from the list of that same
	 * fetch.
	 */
	private JSONArray pendingTopLevelCategories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry extras, since the bundle is dereferenced directly; a
		// missing "slmtaskid" reads as 0.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.merchandize_intro);
		Bundle bundle = this.getIntent().getExtras();
		cusID = Utils.returnDefaultValueToNullString(
				bundle.getString("cusid"), "");

		SLMTaskID = bundle.getInt("slmtaskid");

		// Only the scenario fetch starts here; the first category fetch follows from its
		// completion.
		showAsyncTask(SCENARIO_ASYNC_TASK, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.merchandize_intro_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_camera:
			return cameraMenuItemClickLogic();

		case R.id.action_continue:
			// if user not selected a category, he will take message that he
			// must select
			return continueMenuItemClickLogic();

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The two explicit extras are set first and the original intent's extras are added last, so
	 * any original extra with the same key replaces them.
	 */
	private boolean cameraMenuItemClickLogic() {
		Intent intent = new Intent(myActivityContext,
				CameraActivity.class);
		intent.putExtra("slmtaskid", SLMTaskID);
		intent.putExtra("calledfromothertask", true);
		intent.putExtras(getIntent().getExtras());

		startActivity(intent);
		return true;
	}

	private boolean continueMenuItemClickLogic() {
		// -1 from the adapter means no category is selected. Without a selection an alert is
		// shown; with one, a background task builds the launch intent.
		if (treeAdapter.getSelectedID() == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					myActivityContext);
			builder.setMessage(
					R.string.MerchandizeIntroActivityNoCategorySelectedAlertDialog)
					.setCancelable(true)
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			new GetMerchandizingPassingParamsAsyncTask().execute();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the SAVE_AND_EXIT result only when the launched activity reported it; the key
		// is then handled as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && resultCodeFromMerchandise == MerchandizeActivity.SAVE_AND_EXIT) {
			myActivityContext.setResult(MerchandizeActivity.SAVE_AND_EXIT);
		}

		return super.onKeyDown(keyCode, event);
	}

	// scenario
	private void fillScenarioDataInLayout() {
		// Names are in the same order as scenarios, so spinner positions can be used directly as
		// indices into scenarios.
		CharSequence[] scenarioName = extractScenarioName();
		scenario = findViewById(R.id.ScenarioSpinner);
		options = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, scenarioName);

		options.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		scenario.setAdapter(options);
		// A preselected scenario arrives as an id in the extras; its spinner position is looked up
		// by id, and the selection is set without animation.
		if (getIntent().getExtras().getBoolean(MERCH_HAS_SCENARIO)
				&& !mHasSpinnerSelection) {
			int index = getPositionOfScenarioId(
					getIntent().getExtras().getInt("MerchScenarioID"));
			scenario.setSelection(index, false);
			getCategories(index);
		} else if (!mHasSpinnerSelection && !scenarios.isEmpty()) {
			// Without a preselected scenario the spinner shows the first one.
			getCategories(0);
		}
		// Set after the first fill so later calls do not repeat the initial load.
		mHasSpinnerSelection = true;
		// The listener is attached in a posted Runnable, so the selections made above do not reach
		// SpinnerListener before it is set.
		scenario.post(new Runnable() {
			@Override
			public void run() {
				scenario.setOnItemSelectedListener(new SpinnerListener());
			}
		});

	}

	/**
	 * Linear search returning the first position with a matching id, or 0 when none matches; e.g.
	 * ids [5, 9, 12] give 1 for id 9 and 0 for id 7.
	 */
	private int getPositionOfScenarioId(int scenarioId) {
		for (int i = 0, max = scenarios.size(); i < max; i++) {
			if (scenarios.get(i).getId() == scenarioId) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Each spinner selection starts a new category fetch for the scenario at that position;
	 * clearing the selection does nothing.
	 */
	private class SpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {
			getCategories(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	// categories
	private void fillCategoriesDataInLayout() {
		// Nodes start hidden, so the tree opens collapsed.
		manager = new InMemoryTreeStateManager<MerchandizingCategories>();
		manager.setVisibleByDefault(false);
		// Get a new builder.
		final TreeBuilder<MerchandizingCategories> treeBuilder = new TreeBuilder<MerchandizingCategories>(
				manager);
		final ArrayList<MerchandizingCategories> problematicCategories = new ArrayList<MerchandizingCategories>();
		for (int i = 0; i < this.categories.size(); i++) {
			for (int j = 0; j < this.categories.get(i).size(); j++) {
				try {
					// A node's depth is its count of dot-separated code parts minus one; e.g.
					// "3.2.1" goes to level 2 and "3" to level 0. Groups are fed in list order
					// with the head first.
					String[] code = this.categories.get(i).get(j).getCode()
							.split("\\.");
					treeBuilder.sequentiallyAddNextNode(this.categories.get(i)
							.get(j), code.length - 1);
				} catch (TreeConfigurationException e) {
					e.printStackTrace();
					// Nodes the builder rejects are collected and reported per group; any other
					// exception shows a fatal message, but the loop goes on.
					problematicCategories.add(this.categories.get(i).get(j));
				} catch (Exception e) {
					e.printStackTrace();
					showFatalMessage(e.getMessage());
				}
			}
			// show message for problematic nodes
			if (!problematicCategories.isEmpty()) {
				// show if some nodes not included in tree

				StringBuilder errorMessage = new StringBuilder();
				errorMessage.append(
						getString(R.string.MerchandizeIntroActivityTreeviewErrorMessageHeader));
				errorMessage.append("\n");

				for (MerchandizingCategories category : problematicCategories) {
					errorMessage.append("\n");

					errorMessage.append(getString(
							R.string.MerchandizeIntroActivityTreeviewErrorMessageBody,
							category.getText(), category.getCode(),
							category.getCategoryID()));
				}
				showInformativeMessage(errorMessage.toString());
				// Cleared so the next group's message lists only that group's rejected nodes.
				problematicCategories.clear();
			}
		}
		treeView = findViewById(R.id.CategoriesList);
		// Size of the largest group, or -1 when there are no groups; e.g. groups of sizes 1, 4 and
		// 3 give 4.
		int maxNodesSize = -1;
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).size() > maxNodesSize) {
				maxNodesSize = categories.get(i).size();
			}
		}
		treeAdapter = new TreeViewListAdapter(this, manager, maxNodesSize,
				categories);
		treeView.setAdapter(treeAdapter);
		treeView.setCollapsible(true);
		registerForContextMenu(treeView);
	}

	private void showAsyncTask(int taskId, int scenarioId) {
		// The two ids differ, so at most one task starts; an unknown id starts nothing. The
		// scenario task gets taskId as its parameter, which doInBackground does not read.
		if (taskId == SCENARIO_ASYNC_TASK) {
			new GetMerchandizingScenariosAsyncTask().execute(
					Integer.valueOf(taskId));
		}
		if (taskId == CATEGORY_ASYNC_TASK) {
			new GetMerchandizingCategoriesAsyncTask().execute(
					Integer.valueOf(scenarioId));
		}
	}

	private CharSequence[] extractScenarioName() {
		CharSequence[] sequence = new CharSequence[scenarios.size()];
		for (int i = 0; i < scenarios.size(); i++) {
			sequence[i] = scenarios.get(i).getName();
		}
		return sequence;
	}

	// GET DATA FROM DATABASE
	private class GetMerchandizingScenariosAsyncTask extends AsyncTask<Integer, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			// A new progress dialog is made for each scenario fetch, and its message is set
			// through a Runnable on the UI thread.
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			runOnUiThread(new ChangeProgressDialogMessageInUIThread(
					myActivityContext, activitysProgressDialog, myActivityContext
					.getString(R.string.MerchandizeIntroActivityProgressDialogGettingScenariosMessage)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected JSONArray doInBackground(Integer... arg) {
			return getScenariosFromWS();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The response is expected as an array whose first object holds a "success" flag, with
			// "data" on success and "description" on failure. Null responses and parse errors both
			// show the generic retrieval error.
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject json = result.getJSONObject(0);
					if (json.getBoolean("success")) {
						JSONArray data = json.getJSONArray("data");
						if (data == null) {
							showFatalMessage(myActivityContext
									.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							// Replaces the scenario list and then fills the spinner, which may
							// start the first category fetch.
							scenarios = fillScenarioData(data);
							fillScenarioDataInLayout();
						}
					} else {
						showFatalMessage(json.getString("description"));
					}

				} catch (JSONException e) {
					showFatalMessage(myActivityContext
							.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			}
		}

	}

	private JSONArray getScenariosFromWS() {
		return DatabaseFunctions.getMerchScenarios(myActivityContext,
				activitysProgressDialog);
	}

	private class GetMerchandizingCategoriesAsyncTask extends AsyncTask<Integer, Void, JSONArray> {

		private JSONArray topLevelCategories;

		@Override
		protected void onPreExecute() {
			// Reuses the existing dialog when there is one and creates one only if the field is
			// null.
			if (activitysProgressDialog == null)
				activitysProgressDialog = new ProgressDialog(myActivityContext);
			runOnUiThread(new ChangeProgressDialogMessageInUIThread(
					myActivityContext, activitysProgressDialog, myActivityContext
					.getString(R.string.MerchandizeIntroActivityProgressDialogGettingCategoriesMessage)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected JSONArray doInBackground(Integer... arg) {
			// Besides returning the inner-category response, this call stores the top-level list
			// in pendingTopLevelCategories, which is copied right away.
			JSONArray result = getCategoriesByScenarioFromWS(arg[0]);
			topLevelCategories = pendingTopLevelCategories;
			return result;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject json;
					json = result.getJSONObject(0);
					if (json.getBoolean("success")) {
						JSONArray data = json.getJSONArray("data");
						if (data == null) {
							showFatalMessage(myActivityContext
									.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							// Groups are rebuilt in order: heads first, then the inner categories
							// attached to them, then the tree. A null or empty top-level list ends
							// in the catch below.
							categories.clear();
							addTopLevelCategories(topLevelCategories);
							fillCategoriesData(data);
							fillCategoriesDataInLayout();
						}
					} else {
						showFatalMessage(json.getString("description"));
					}
				} catch (JSONException e) {
					showFatalMessage(myActivityContext
							.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
			}
		}

	}

	/**
	 * Two-step fetch. If the top-level call fails, its response is returned unchanged, so
	 * onPostExecute shows its "description". An empty top-level list or a parse error returns
	 * null. Otherwise the top-level ids, e.g. 4 and 7 giving ["4", "7"], are sent in one inner
	 * call, whose response is returned.
	 */
	private JSONArray getCategoriesByScenarioFromWS(Integer scenarioID) {
		JSONArray categoriesArray;
		categoriesArray = DatabaseFunctions.getTopLevelMerchCategoriesByScenario(
				myActivityContext, scenarioID.toString(),
				activitysProgressDialog);
		if (categoriesArray == null) {
			return null;
		}
		String[] selectedID;
		try {
			JSONObject jsonObject = categoriesArray.getJSONObject(0);
			if (jsonObject.getBoolean("success")) {
				JSONArray topLevel = jsonObject.getJSONArray("data");
				if (topLevel == null || topLevel.length() == 0) {
					return null;
				}
				// One head id per top-level category is sent to fetch all inner categories in a
				// single call.
				selectedID = new String[topLevel.length()];
				for (int i = 0; i < selectedID.length; i++) {
					selectedID[i] = Integer.toString(topLevel.getJSONObject(i)
							.getInt("MerchCategoryID"));
				}
				// Stored before the inner call so the task can pick it up once this method
				// returns.
				pendingTopLevelCategories = topLevel;
			} else {
				return categoriesArray;
			}
		} catch (JSONException e) {
			return null;
		}
		categoriesArray = DatabaseFunctions.getInnerMerchCategoriesByScenario(
				myActivityContext, selectedID,
				activitysProgressDialog);
		return categoriesArray;
	}

	/**
	 * Each inner row is appended to every group whose head id equals its "idparent"; e.g. a row
	 * with idparent 7 joins the group headed by 7. Rows with no matching head are dropped, and
	 * rows that fail to parse are skipped. Within a group, rows keep the response order, and this
	 * is the order the tree builder later receives.
	 */
	private void fillCategoriesData(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				int id = json.getInt("idparent");
				for (int j = 0; j < categories.size(); j++) {
					// get(0) is the head, which addTopLevelCategories puts in every group it
					// creates.
					if (categories.get(j).get(0).getCategoryID() == id) {
						categories.get(j).add(
								new MerchandizingCategories(json
										.getInt("MerchCategoryID"), json
										.getString("descr"), json
										.getString("outline")));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void addTopLevelCategories(JSONArray array) throws JSONException {
		if (array == null || array.length() == 0) {
			// A null or empty top-level list is turned into a JSONException, so the generic
			// retrieval error is shown.
			throw new JSONException("");
		}
		// Each top-level row starts its own group that holds only its head.
		for (int i = 0; i < array.length(); i++) {
			ArrayList<MerchandizingCategories> cats = new ArrayList<MerchandizingCategories>();
			cats.add(new MerchandizingCategories(array.getJSONObject(i)
					.getInt("MerchCategoryID"), array.getJSONObject(i).getString(
					"descr"), array.getJSONObject(i).getString("outline")));
			categories.add(cats);
		}
	}

	private ArrayList<MerchandizingScenarios> fillScenarioData(
			JSONArray array) {
		// Local list that shadows the field; the caller assigns the result to the field.
		ArrayList<MerchandizingScenarios> scenarios = new ArrayList<MerchandizingScenarios>();

		for (int i = 0; i < array.length(); i++) {
			try {
				// Each optional field counts as absent when isNull reports it or when its string
				// is "null". Absent integers become 0 and absent XML becomes null, and range is
				// true only for the value 1; e.g. "SaveAllLines": "null" gives 0 and
				// "ScenarioHasRange": 1 gives true.
				boolean hasRange = array.getJSONObject(i).isNull(
						"ScenarioHasRange") ? false
						: !array.getJSONObject(i)
						.getString("ScenarioHasRange")
						.equalsIgnoreCase("null")
						&& array.getJSONObject(i).getInt(
						"ScenarioHasRange") == 1;
				int saveAllLines = array.getJSONObject(i).isNull("SaveAllLines") ? 0
						: array.getJSONObject(i).getString("SaveAllLines")
						.equalsIgnoreCase("null") ? 0
						: array.getJSONObject(i).getInt("SaveAllLines");
				int addProducts = array.getJSONObject(i).isNull("AddProducts") ? 0
						: array.getJSONObject(i).getString("AddProducts")
						.equalsIgnoreCase("null") ? 0
						: array.getJSONObject(i).optInt("AddProducts");
				int writeToAllLines = array.getJSONObject(i)
						.isNull("WriteToAllLines") ? 0 : array.getJSONObject(i)
						.getString("WriteToAllLines").equalsIgnoreCase("null") ? 0
						: array.getJSONObject(i).getInt("WriteToAllLines");
				String scenarioXML = array.getJSONObject(i)
						.isNull("ScenarioXML") ? null : array.getJSONObject(i)
						.getString("ScenarioXML").equalsIgnoreCase("null") ? null
						: array.getJSONObject(i).getString("ScenarioXML");

				MerchandizingScenarios scenario = new MerchandizingScenarios(
						array.getJSONObject(i).getString("ScenarioName"), array
						.getJSONObject(i).getInt("MerchScenarioID"),
						saveAllLines, hasRange, addProducts, scenarioXML);

				// Only the value 1 enables write-to-all-lines.
				scenario.setWriteToAllLines(writeToAllLines == 1 ? true : false);
				scenarios.add(scenario);
			} catch (JSONException e) {
				// A row missing its name or id, or failing to parse, is skipped, and the other
				// rows are kept.
				e.printStackTrace();
			}
		}
		return scenarios;
	}

	private class GetMerchandizingPassingParamsAsyncTask extends AsyncTask<Void, Void, Intent> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			runOnUiThread(new ChangeProgressDialogMessageInUIThread(
					myActivityContext, activitysProgressDialog, myActivityContext
					.getString(R.string.MerchandizeIntroActivityProgressDialogPassingParameters)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected Intent doInBackground(Void... arg) {
			// The category list and the scenario are serialized here, off the UI thread.
			Intent intent = new Intent(myActivityContext,
					MerchandizeActivity.class);

			intent.putExtra(CATEGORIES_PARAM, createCategoryParameters());
			intent.putExtra("cusid", cusID);
			intent.putExtra(SELECTED_CATEGORY, (int) treeAdapter.getSelectedID());
			// Passed on from this activity's extras, and 0 when absent.
			intent.putExtra(SAVED_CATEGORY, getIntent().getExtras().getInt(
					SAVED_CATEGORY));
			intent.putExtra(SCENARIOS_PARAM, createScenarioParam());
			intent.putExtra("slmtaskid", SLMTaskID);

			return intent;
		}

		@Override
		protected void onPostExecute(Intent result) {
			dismissActivitysProgressDialog();
			// The activity's answer comes back through onActivityResult with this request code.
			startActivityForResult(result,
					MERCHANDISE_ACTIVITY_REQUEST_CODE);
		}
	}

	// PASSING PARAMETERS
	private String createCategoryParameters() {
		// The search finds the selected category's code and group index. break leaves only the
		// inner loop, so if the id appears in several groups, the last match is used.
		int selectedItem = (int) treeAdapter.getSelectedID();
		ArrayList<MerchandizingCategories> categoryList = new ArrayList<MerchandizingCategories>();
		String selectedCategoryCode = "";
		int index = -1;
		for (int i = 0; i < categories.size(); i++) {
			for (int j = 0; j < categories.get(i).size(); j++) {
				if (categories.get(i).get(j).getCategoryID() == selectedItem) {
					selectedCategoryCode = categories.get(i).get(j)
							.getCode();
					index = i;
					break;
				}
			}
		}

		// A one-character code, e.g. "3", sends every group's head. Otherwise only the selected
		// group's members with the same number of code parts are sent; e.g. selecting "3.2" in a
		// group [3, 3.1, 3.2, 3.2.1] sends [3.1, 3.2].
		if (selectedCategoryCode.length() == 1) {
			for (int i = 0; i < categories.size(); i++) {
				categoryList.add(categories.get(i).get(0));
			}
		} else {
			// keep the categories of the group that are on the same level as the selected one
			String[] selected = selectedCategoryCode.split("\\.");
			for (int i = 0; i < categories.get(index).size(); i++) {
				String[] parts = categories.get(index).get(i).getCode()
						.split("\\.");
				if (selected.length == parts.length) {
					categoryList.add(categories.get(index).get(i));
				}
			}
		}

		// The list is serialized to a String so it can travel as an intent extra.
		return ObjectSerializeDeserialize.ObjectSerialization(categoryList);
	}

	private String createScenarioParam() {
		return ObjectSerializeDeserialize.ObjectSerialization(selectedScenario);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// SAVE_AND_NEXT and RESULT_CANCELED_AND_NEXT are passed up and this activity finishes;
		// SAVE_AND_EXIT is only remembered and reported when Back is pressed. Other result codes
		// change nothing.
		if (requestCode == MERCHANDISE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == MerchandizeActivity.SAVE_AND_NEXT) {
				this.setResult(MerchandizeActivity.SAVE_AND_NEXT);
				this.finish();
			}
			if (resultCode == MerchandizeActivity.RESULT_CANCELED_AND_NEXT) {
				this.setResult(MerchandizeActivity.RESULT_CANCELED_AND_NEXT);
				this.finish();
			}
			if (resultCode == MerchandizeActivity.SAVE_AND_EXIT) {
				resultCodeFromMerchandise = MerchandizeActivity.SAVE_AND_EXIT;
			}
		}
	}

	private void getCategories(int index) {
		// index is a spinner position, which matches the scenarios index. The scenario is recorded
		// before the fetch, so Continue serializes the scenario whose categories are loading.
		int scenarioID = scenarios.get(index).getId();
		selectedScenario = scenarios.get(index);
		// the scenario selected and next we get the categories for this scenario
		categories.clear();
		showAsyncTask(CATEGORY_ASYNC_TASK, scenarioID);
	}
}
