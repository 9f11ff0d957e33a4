/*
 * Runs the merchandising grid screen. For one customer it shows a fixed column of products, a
 * header of scenario-defined columns and a scrollable table of editable cells, then saves the
 * edits. Loading is a chain of AsyncTasks, each started from the previous onPostExecute: category
 * details and scenario (only when a single category id is passed in), then companies, then the
 * bottom toolbar, then the layout task that fetches columns, products and saved values and draws
 * the grid. Grid state is shared through productsFinal (rows and columns), alternateRows (one
 * status code per row) and productValues (one cell listener per cell, at row times column count
 * plus column). A save goes to a local database as insert, update and delete commands in one
 * transaction when offline, or to the web service as one SQL transaction text when online. After
 * the save, startPocketBizPrinting leads to performActionAfterPrinting, which finishes, reloads or
 * shows a dialog as recorded in attributesAfterScriptExecution.
 */
package gr.mivilin.merchandize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.dialogfragments.MissingApp;
import gr.mivilin.extras.ArrayUtils;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.grid.CustomHorizontalScrollView;
import gr.mivilin.grid.GridColumnAttributes;
import gr.mivilin.grid.HorizontalScrollViewListener;
import gr.mivilin.grid.MerchandiseGridXMLParsing;
import gr.mivilin.merchandizeAdapters.MerchandizePickNewProductAdapter;
import gr.mivilin.merchandizeClasses.MerchandiseCompany;
import gr.mivilin.merchandizeClasses.MerchandizeLayoutManager;
import gr.mivilin.merchandizeClasses.MerchandizingCategories;
import gr.mivilin.merchandizeClasses.MerchandizingProductColumns;
import gr.mivilin.merchandizeClasses.MerchandizingProducts;
import gr.mivilin.merchandizeClasses.MerchandizingScenarios;
import gr.mivilin.merchandizeClasses.ProductTableLayoutListenerImplementation;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.scripting.MerchandizingScripting;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.toolbox.CustomToolbox;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;

import org.json.JSONException;

public class MerchandizeActivity extends ThemeActivity implements
        HorizontalScrollViewListener,
        ProductTableLayoutListenerImplementation.onGridCellClickEventCompleted {

    /**
     * Intent extra keys. When the MERCH_ONE_CATEGORY flag is true, onCreate reads the category and
     * scenario ids under the other two keys and fetches their details from the service. Otherwise
     * the categories and the scenario arrive serialized in the intent under other keys, and only
     * the companies are fetched.
     */
    public static final String MERCH_CATEGORYID = "categoryID";
    public static final String MERCH_SCENARIOID = "MerchScenarioID";
    public static final String MERCH_ONE_CATEGORY = "one-category";

    /**
     * Row status codes kept in alternateRows, one per product row. EXISTING_ROW is a saved row
     * left as is, NEW_ROW a row to insert, READONLY_ROW a saved row whose cells get no click
     * listener, and UPDATED_ROW a saved row to rewrite. The two CLEARED codes mark rows blanked by
     * Clear Rows, new and saved respectively. The values 1 and 2 are also reused in
     * addColumnsToArrayList as the two Show column options.
     */
    public static final int EXISTING_ROW = 1;
    public static final int NEW_ROW = 2;
    public static final int READONLY_ROW = 3;
    public static final int UPDATED_ROW = 4;
    public static final int CLEARED_NEW_ROW = 5;
    public static final int CLEARED_OLD_ROW = 6;
    /**
     * One status per row of productsFinal.getProducts(), at the same index. It is sized in
     * addProductNamesToArrayList and grown in addNewRowsInGridLayout. Being public and static, it
     * is a single array for the class, not one per activity instance.
     */
    public static int[] alternateRows;
    /**
     * True once the grid holds unsaved edits. This file sets it in the Clear Rows handlers and
     * resets it before every layout rebuild. The back, exit and save paths read it to decide
     * whether to warn, whether to skip the web request and which result code to return.
     */
    public static boolean rowsChanged;
    /**
     * Flat list with one entry per grid cell in row-major order, so cell (i, j) is entry i *
     * column count + j. For example, with 3 columns, row 2 column 1 is entry 7. fillTableLayout
     * clears and refills it, and the entries for READONLY_ROW cells are null.
     */
    public static ArrayList<ProductTableLayoutListenerImplementation> productValues = new ArrayList<ProductTableLayoutListenerImplementation>();
    /**
     * Zero is the default value of a new int array, so any row that no code has given a status
     * stays NULL_ROW. Both save methods emit nothing for such rows.
     */
    public static final int NULL_ROW = 0;
    /**
     * Activity result codes. SAVE_AND_EXIT, SAVE_AND_NEXT and the two SAVE_CHANGE codes are also
     * the first value of a SAVE_DATA request, and SendDataToWSAsyncTask uses that value to choose
     * what follows a successful save. RESULT_CANCELED_AND_NEXT is returned for Save&Next when
     * nothing had changed.
     */
    public static final int SAVE_AND_EXIT = 100;
    public static final int SAVE_AND_NEXT = 101;
    public static final int SAVE_CHANGE_CATEGORY = 102;
    public static final int SAVE_CHANGE_COMPANY = 103;
    public static final int RESULT_CANCELED_AND_NEXT = 104;
    /**
     * Request code for the external printing activity; onActivityResult matches it to apply the
     * post-save actions.
     */
    private static final int POCKET_BIZ_PRINTING_CODE = 105;

    /**
     * Task codes understood by showAsyncTask. Their numbers do not follow the order in which the
     * tasks run.
     */
    private static final int GET_CATEGORY = 1;
    private static final int GET_COMPANIES = 5;
    private static final int CREATE_LAYOUT = 2;
    private static final int SAVE_DATA = 4;
    private static final int GET_SCENARIO = 3;


    /**
     * Categories the user may switch between. productCategories holds their display texts in the
     * same order and is filled wherever categories is filled.
     */
    private ArrayList<MerchandizingCategories> categories;
    private ArrayList<CharSequence> productCategories = new ArrayList<CharSequence>();
    private int MerchScenarioID;
    private ArrayList<MerchandiseCompany> companies;
    private MerchandizingScenarios scenario;
    /**
     * Holds the product rows and the grid columns. It starts with null lists; during each layout
     * load, addColumnsToArrayList sets the columns and addProductNamesToArrayList sets the
     * products.
     */
    private MerchandizeLayoutManager productsFinal = new MerchandizeLayoutManager(null, null);
    private String CusID, SlmID;
    private CustomHorizontalScrollView scrollOne;
    private CustomHorizontalScrollView scrollTwo;
    /**
     * -2 means no company has been chosen yet, and handleCompanies then replaces it with the
     * configured default or the first company. A category change resets it to -2 so that the next
     * company load picks again.
     */
    private int CompanyID = -2;
    /**
     * Column layout of the grid. Attribute 0 describes the fixed product column and attribute j +
     * 1 describes data column j, which is why header widths and data members are read at j + 1.
     */
    private MerchandiseGridXMLParsing gridXML;
    /**
     * Category whose companies are fetched and whose label the toolbar shows; it changes when the
     * user picks another category.
     */
    private int selectedCategoryID;
    /**
     * Category id written with saved rows and used for the last-date lookup. Only onCreate sets
     * it, so it stays as passed in while selectedCategoryID changes.
     */
    private int savedCategoryID;
    /**
     * Number of commands in the last local-database save, set by createAndExecuteLocalCommands.
     * The save handler treats a nonzero count as a change even when rowsChanged is false.
     */
    private int transactions = 0;
    /**
     * Add Product picker state, recreated on each Add Product click. merchProducts holds the
     * fetched products, productsForAdapter the copies the adapter shows, and newProducts the ones
     * the user ticked.
     */
    private MerchandizePickNewProductAdapter pickProductAdapter;
    private ArrayList<MerchandizingProducts> productsForAdapter;
    private ArrayList<MerchandizingProducts> merchProducts;
    private ArrayList<MerchandizingProducts> newProducts;
    private int bgHighlightColor;
    private Resources.Theme currentTheme;
    /**
     * createDownToolbar starts the layout task only when this is true. onCreate and the company or
     * category change paths set it.
     */
    private boolean needsClearing;

    private int SLMTaskID = 0;
    /**
     * Set after any successful save. Leaving without pending changes then returns SAVE_AND_EXIT
     * instead of a cancel code.
     */
    private boolean hasAtLeastSavedOnce;
    /**
     * Company id used for online inserts, copied from the SAVE_DATA request just before
     * sendDataToWS runs. With product relation 3, the value -1 makes each product use its own
     * company id.
     */
    private int savingCompanyID = -2;

    /**
     * Lets onResume skip the first resume, which comes before the grid has been built.
     */
    private Boolean firstTime = true;

    /**
     * Six name/value rows built after each save: 0 Code, 1 Param, 2 Text, 3 showAsyncTask, 4
     * showDialog, 5 finishActivity. performActionAfterPrinting reads rows 0, 1 and 2 by position,
     * so the row order must not change.
     */
    private Object[][] attributesAfterScriptExecution;
    private final ISessionParams mSessionParams = SessionParamsProvider
            .provide();
    private final Configuration mConfiguration = Configuration.newInstance();
    /**
     * Tracks which product rows are selected in the fixed column. Clear Rows reads its selection,
     * and fillFirstColumn keeps it across rebuilds that do not change the row count.
     */
    private ProductOnClickListener productOnClickListener;




    /**
     * Opens the camera screen for the same task. It passes the task id and a flag marking the
     * camera as called from another task, then forwards every extra of this activity's intent.
     */
    private MenuItem.OnMenuItemClickListener camera_Click = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            Intent i = new Intent(myActivityContext, CameraActivity.class);
            i.putExtra("slmtaskid", SLMTaskID);
            i.putExtra("calledfromothertask", true);
            i.putExtras(getIntent().getExtras());
            startActivity(i);
            return true;
        }
    };

    /**
     * Reads the intent and starts the loading chain. With the one-category flag it fetches the
     * category, then the scenario, then the companies. Otherwise it deserializes the categories
     * and scenario from the intent and fetches the companies at once. Each failure shows a dialog
     * and returns before any task is started.
     */
    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        // The theme and the highlight color are cached here because the grid builders paint every
        // corner, header, product and data cell with bgHighlightColor.
        currentTheme = myActivityContext.getTheme();
        bgHighlightColor = myActivityContext.getResources().getColor(
                Utils.getThemeAttrs(myActivityContext.getTheme(),
                        R.attr.YellowBackgroundHighlight));
        setContentView(R.layout.merchandize);
        Bundle b = getIntent().getExtras();


        needsClearing = true;

        SLMTaskID = b.getInt("slmtaskid");

        // Placeholder scenario until the real one is loaded
        scenario = new MerchandizingScenarios("", -1, 0, false, 0, null);

        // Must follow setContentView, since it looks up both scroll views in the inflated layout.
        synchronizeScrolling();
        CusID = Utils.returnDefaultValueToNullString(b.getString("cusid"), "");
        SlmID = mSessionParams.getCurrentSlm().getSlmid();

        // One-category mode: the categories list starts empty and GetCategoryDetailsByCategoryID
        // fills it with the category tree. The same id serves as both the selected and the saved
        // category.
        if (b.getBoolean(MERCH_ONE_CATEGORY)) {
            categories = new ArrayList<MerchandizingCategories>();
            savedCategoryID = b.getInt(MERCH_CATEGORYID);
            selectedCategoryID = b.getInt(MERCH_CATEGORYID);
            MerchScenarioID = b.getInt(MERCH_SCENARIOID);

            int[] table = {selectedCategoryID};
            showAsyncTask(GET_CATEGORY, table);

        } else if (handleProductCategories(b.getString("categories")) == false) {
            AlertDialog.Builder aD = new AlertDialog.Builder(this);
            aD.setTitle(getString(R.string.MainAlertDialogTitle))
                    .setMessage(getString(R.string.MerchandizeActivityProblemExtractingCategories))

					.setCancelable(false)
                    .setNeutralButton(getString(R.string.OKAlertBtn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    myActivityContext.setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            });
            AlertDialog alertDialog = aD.create();
            alertDialog.setOwnerActivity(myActivityContext);
            alertDialog.show();
            return;
        } else {

            // The serialized scenario replaces the placeholder. Without it nothing can be laid
            // out, so the activity stops with a fatal message.
            String string = b.getString("scenario");
            if (string == null) {
                showFatalMessage(getString(R.string.MerchandizeActivityScenarioError));
                return;
            }
            // The intent string must deserialize to a MerchandizingScenarios. Its id becomes
            // MerchScenarioID, which is used for the column query and written with saved rows.
            scenario = (MerchandizingScenarios) ObjectSerializeDeserialize
                    .ObjectDeserialization(string);
            MerchScenarioID = scenario.getId();

            // SavedCategory and SelectedCategory may differ: rows are saved under the first, while
            // the companies and the toolbar label follow the second.
            savedCategoryID = b.getInt("SavedCategory");
            selectedCategoryID = b.getInt("SelectedCategory");

            // Category and scenario are already known in this mode, so the chain starts at the
            // company fetch.
            int[] task = {selectedCategoryID};
            showAsyncTask(GET_COMPANIES, task);
        }
    }

    /**
     * Starts a new AsyncTask instance for the given code, since an AsyncTask can run only once.
     * values carries, per task: CREATE_LAYOUT {category position, company position}, GET_CATEGORY
     * {category id}, GET_SCENARIO {scenario id}, SAVE_DATA {result code, company id, category id}
     * and GET_COMPANIES {category id}. A code matching none of these starts nothing.
     */
    private void showAsyncTask(int task, int[] values) {

        if (task == CREATE_LAYOUT) {
            Integer[] table = {values[0], values[1]};
            CreateLayoutAsyncTask createLayout = new CreateLayoutAsyncTask();
            createLayout.execute(table);
        }
        if (task == GET_CATEGORY) {
            Integer[] table = {values[0]};
            GetCategoryDetailsByCategoryID getCategoryDetails = new GetCategoryDetailsByCategoryID();
            getCategoryDetails.execute(table);
        }
        if (task == GET_SCENARIO) {
            Integer[] table = {values[0]};
            GetScenarioByScenarioIDAsyncTask getScenario = new GetScenarioByScenarioIDAsyncTask();

            getScenario.execute(table);
        }
        if (task == SAVE_DATA) {
            Integer[] table = {values[0], values[1], values[2]};
            SendDataToWSAsyncTask sendData = new SendDataToWSAsyncTask();
            sendData.execute(table);
        }
        if (task == GET_COMPANIES) {
            Integer[] table = {values[0]};
            GetCompaniesByCategoryIDAsyncTask getCompanies = new GetCompaniesByCategoryIDAsyncTask();
            getCompanies.execute(table);
        }
    }

    // / <summary>
    // / Class <c>GetCategoryDetailsByCategoryID</c>.
    // / Task To extract the category details from the Web Service.
    // / <list type="bullet">
    // / <item>
    // / <description>Fetch the category details from the Web Service.</description>
    // / </item>
    // / </list>
    // / </summary>
    private class GetCategoryDetailsByCategoryID extends
            AsyncTask<Integer, Void, JSONArray> {
        /**
         * Background errors are kept here because doInBackground may not touch the UI;
         * onPostExecute turns them into a fatal message.
         */
        boolean errorOccured = false;
        String errorMessage = null;

        @Override
        protected void onPreExecute() {
            // Each task creates a fresh progress dialog in the shared activitysProgressDialog
            // field. The DatabaseFunctions calls receive that dialog, and onPostExecute dismisses
            // it first.
            activitysProgressDialog = new ProgressDialog(myActivityContext);
            // The message is set through runOnUiThread with the helper runnable, so the dialog is
            // changed on the UI thread.
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(
                    myActivityContext, activitysProgressDialog,
                    myActivityContext
                            .getString(R.string.MerchandizeActivityProgressDialogGettingCategoryFromWS)));
            activitysProgressDialog.setCancelable(false);
        }

        @Override
        protected JSONArray doInBackground(Integer... number) {

            /*
             * We get the category details and then the category tree under
			 * its outline.
			 */
            JSONArray JSONCategory = getCategoryDetailsByCategoryID(Integer
                    .toString(number[0]));
            try {
                // A null response means the call itself failed, as opposed to an envelope that
                // reports failure.
                if (JSONCategory == null) {
                    throw new Exception(
                            myActivityContext
                                    .getString(R.string.ErrorRetrievingDataFromDatabase));
                }
                // Responses are an array whose first object carries success, description and data.
                // When success is false, the description becomes the error text.
                JSONObject categoryObject = JSONCategory.getJSONObject(0);
                if (categoryObject.getBoolean("success") == false) {
                    throw new Exception(categoryObject.getString("description"));
                }
                JSONArray categoryDataArray = categoryObject
                        .getJSONArray("data");
                if (categoryDataArray == null) {
                    throw new Exception(
                            myActivityContext
                                    .getString(R.string.ErrorRetrievingDataFromDatabase));
                }
                int categoryID = number[0];
                String outline = categoryDataArray.getJSONObject(0).getString(
                        "outline");


                // The first response only supplies the category's outline. The tree call's
                // response replaces JSONCategory, so onPostExecute parses the tree, not the
                // details.
                JSONCategory = DatabaseFunctions
                        .getCategoryTreeByCategoryId(myActivityContext,
                                categoryID, outline, activitysProgressDialog);
            } catch (Exception e) {
                // Every failure lands here, including a JSON error. The returned value is then
                // ignored, because onPostExecute checks errorOccured first.
                errorOccured = true;
                errorMessage = getString(R.string.MerchandizeActivityNoCategorySelected)
                        + e.getMessage();
            }
            return JSONCategory;
        }

        @Override
        protected void onPostExecute(JSONArray JSONCategories) {
            // Dismissing before any check closes the dialog on every outcome, error or not.
            dismissActivitysProgressDialog();
            if (errorOccured) {
                showFatalMessage(errorMessage);
                return;
            }
            // A null tree response with no earlier error also ends in a fatal message.
            if (JSONCategories == null) {
                showFatalMessage(myActivityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }
            try {
                JSONObject category = null;

                category = JSONCategories.getJSONObject(0);

                if (category.getBoolean("success") == false) {
                    showFatalMessage(category.getString("description"));
                    return;
                }
                JSONArray dataArray = category.getJSONArray("data");
                if (dataArray == null) {
                    showFatalMessage(myActivityContext
                            .getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;

                }

                // Each tree row becomes one category, and its text is added to productCategories
                // at the same index, so the two lists stay parallel.
                for (int i = 0; i < dataArray.length(); i++) {
                    categories.add(new MerchandizingCategories(dataArray
                            .getJSONObject(i).getInt("MerchCategoryID"),
                            dataArray.getJSONObject(i).getString("descr"),
                            dataArray.getJSONObject(i).getString("outline")));
                    productCategories.add(categories.get(i).getText());
                }
                // Next link of the chain: the scenario fetch, which in turn starts the company
                // fetch.
                int[] table = {MerchScenarioID};
                showAsyncTask(GET_SCENARIO, table);
            } catch (JSONException e) {
                showFatalMessage(getString(R.string.MerchandizeActivityNoCompaniesSelected)
                        + e.getMessage());
            }
        }
    }

    // / <summary>
    // / Class <c>GetScenarioByScenarioIDAsyncTask</c>.
    // / Task To extract the required scenario from the Web Service according to
    // the Scenario ID.
    // / <list type="bullet">
    // / <item>
    // / <description>Fetch the selected scenario ID from the Web Service.</description>
    // / </item>
    // / </list>
    // / </summary>
    private class GetScenarioByScenarioIDAsyncTask extends
            AsyncTask<Integer, Void, JSONArray> {

        /**
         * Stored in doInBackground because onPostExecute needs the id to build the scenario
         * object.
         */
        private int scenarioID;

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = new ProgressDialog(myActivityContext);
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(
                    myActivityContext, activitysProgressDialog,
                    myActivityContext
                            .getString(R.string.MerchandizeActivityProgressDialogGettingScenarioFromWS)));
            activitysProgressDialog.setCancelable(false);
        }

        @Override
        protected JSONArray doInBackground(Integer... scenarioIDs) {
            scenarioID = scenarioIDs[0];
            /*
			 * We get the scenario details from the Web Service.
			 */
            return getScenarioDetailsByScenarioIDFromWS(scenarioID);
        }

        @Override
        protected void onPostExecute(JSONArray JSONscenarios) {
            dismissActivitysProgressDialog();
            if (JSONscenarios == null) {
                showFatalMessage(myActivityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }
            try {

                JSONObject scenarioObject = JSONscenarios.getJSONObject(0);
                if (scenarioObject.getBoolean("success") == false) {
                    showFatalMessage(scenarioObject.getString("description"));
                    return;
                }
                JSONArray dataArray = scenarioObject.getJSONArray("data");
                if (dataArray == null) {
                    showFatalMessage(myActivityContext
                            .getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }
                // ScenarioName and the data array are required, so a missing one raises an
                // exception and a fatal message. The flags use optInt, which yields 0 for a
                // missing key, so a missing flag reads as off.
                String scenarioName = dataArray.getJSONObject(0).getString(
                        "ScenarioName");
                int saveAllLines = dataArray.getJSONObject(0).optInt(
                        "SaveAllLines");
                // Example: a ScenarioHasRange of 1 gives true; 0 or an absent key gives false.
                boolean scHasRange = dataArray.getJSONObject(0).optInt(
                        "ScenarioHasRange") == 1 ? true : false;

                boolean writeToAllLinesSc = dataArray.getJSONObject(0).optInt(
                        "WriteToAllLines") == 1 ? true : false;
                int scenarioAddProduct = dataArray.getJSONObject(0).optInt(
                        "AddProducts");
                String scenarioXML = dataArray.getJSONObject(0).optString(
                        "ScenarioXML");

                // Replaces the placeholder from onCreate. createDownToolbar reads getAddProduct
                // from it, and the layout task reads the XML.
                scenario = new MerchandizingScenarios(scenarioName, scenarioID,
                        saveAllLines, scHasRange, scenarioAddProduct,
                        scenarioXML);
                scenario.setWriteToAllLines(writeToAllLinesSc);

                myActivityContext.setTitle("Scenario: " + scenarioName);

                // Companies are fetched for the selected category, which in one-category mode is
                // the category just loaded.
                int[] table = {selectedCategoryID};
                showAsyncTask(GET_COMPANIES, table);
            } catch (Exception e) {
                showFatalMessage(myActivityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase)
                        + e.getMessage());
            }
        }
    }

    // / <summary>
    // / Class <c>GetCompaniesByCategoryIDAsyncTask</c>.
    // / Task To extract the required companies from the Web Service according
    // to the selected Category ID.
    // / <list type="bullet">
    // / <item>
    // / <description>Fetch the selected category ID from the Web Service.</description>
    // / </item>
    // / </list>
    private class GetCompaniesByCategoryIDAsyncTask extends
            AsyncTask<Integer, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = new ProgressDialog(myActivityContext);
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(
                    myActivityContext, activitysProgressDialog,
                    myActivityContext
                            .getString(R.string.MerchandizeActivityProgressDialogGettingCompaniesFromWS)));
            activitysProgressDialog.setCancelable(false);
        }

        @Override
        protected JSONArray doInBackground(Integer... number) {
            String categoryID = String.valueOf(number[0]);

            /*
             * We get the different companies from the Web Service so we show the
			 * different companies.
			 */
            return getCompaniesFromWS(categoryID);
        }

        @Override
        protected void onPostExecute(JSONArray JSONcompanies) {
            dismissActivitysProgressDialog();
            if (JSONcompanies == null) {
                showFatalMessage(myActivityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }
            try {

                // Same envelope as the other responses; an unsuccessful one shows its description
                // as a fatal message.
                JSONObject JSONresult = JSONcompanies.getJSONObject(0);
                if (JSONresult.getBoolean("success") == false) {
                    showFatalMessage(JSONresult.getString("description"));
                    return;
                }
                JSONArray dataArray = JSONresult.getJSONArray("data");
                if (dataArray == null) {
                    showFatalMessage(myActivityContext
                            .getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }

                // A malformed company row throws, and the catch below shows a fatal message, so
                // the toolbar is never built from a partial list.
                companies = addCompaniesToArrayList(dataArray);
                /*
				 * We add All Companies in the first position of the list unless
				 * disabled, and pick the selected company
				 */
                handleCompanies();

            } catch (Exception e) {
                showFatalMessage(e.getMessage());
                return;
            }
            // Reached only when the companies loaded and a company was chosen, because every
            // failure above returns first.
            createDownToolbar();
        }
    }

    /**
     * Prepends an All Companies entry with id MerchandiseCompany.ALL_CATEGORIES unless the
     * configuration value is 1. When CompanyID is still -2, it then picks the configured default
     * if that is not -1, else the first entry, so a company chosen earlier survives a reload.
     * Example: a configuration value of 1, a default of -1 and no companies throws, and the caller
     * shows a fatal message; once the All entry is added the list is never empty.
     */
    private void handleCompanies() throws Exception {
        if (mConfiguration.getMerchandiseDisableNoCompanyId() != 1) {
            companies.add(0, new MerchandiseCompany(
                    MerchandiseCompany.ALL_CATEGORIES, "", "All Companies"));
        }

        {
            int defaultMerchCompanyID = mConfiguration
                    .getDefaultMerchCompanyID();
			/*
			 * If no company has been chosen yet (-2), we select the configured
			 * default company, or else the first one in the list.
			 */
            if (CompanyID == -2) {
                if (defaultMerchCompanyID != -1) {
                    // When the list holds more than one entry, createDownToolbar must find this id
                    // in it, or it shows the error dialog.
                    CompanyID = defaultMerchCompanyID;
                } else {
                    // Reached only when no default is configured; an empty list has no first
                    // company to offer.
                    if (companies.size() == 0)
                        throw new Exception(
                                getString(R.string.MerchandizeActivityNoCompaniesSelected));
                    CompanyID = companies.get(0).getId();
                }
            }
        }
    }

    // / <summary>
    // / Method <c>createDownToolbar</c>.
    // / It builds the application's Down Toolbar.
    // / </summary>
    private void createDownToolbar() {

        // Finds the selected category and company, rebuilds the toolbar with their names, wires
        // the buttons and starts the layout task. The two positions default to 0 and are passed on
        // so that the picker dialogs preselect the current entry.
        int i, positionOfCategoryInBoxes = 0, positionOfCompanyInBoxes = 0;
        CustomToolbox DownToolBar = (CustomToolbox) findViewById(R.id.MerchandisingToolbar);
        MerchandiseCompany companyObj = null;
        /*
		 * Here we find the selected category and company and their positions
		 * in the lists.
		 */
        MerchandizingCategories categoryObj = null;
        // A single category is taken as is, without matching the id, and its position stays 0.
        // With several, no match leaves categoryObj null and leads to the error dialog.
        if (categories.size() == 1) {
            categoryObj = categories.get(0);
        } else {
            for (i = 0; i < categories.size(); i++) {
                if (selectedCategoryID == categories.get(i).getCategoryID()) {
                    positionOfCategoryInBoxes = i;
                    categoryObj = categories.get(i);
                    break;
                }
            }
        }


        // Same rule for companies. The All Companies entry counts toward the size, so one real
        // company plus that entry takes the matching branch.
        if (companies.size() == 1) {
            companyObj = companies.get(0);
        } else {
            for (i = 0; i < companies.size(); i++) {
                if (CompanyID == companies.get(i).getId()) {
                    positionOfCompanyInBoxes = i;
                    companyObj = companies.get(i);
                    break;
                }
            }
        }

        if ((companyObj != null) && (categoryObj != null)) {


			/*
			 * We'll make the DownToolBar Toolbox show the new changes done in
			 * the screen.
			 */
            if (DownToolBar.isCreated()) {
                // Old buttons are removed so that a rebuild after a company or category change
                // does not add a second set.
                DownToolBar.removeAllViews();
            }

            // Seven buttons when the scenario allows adding products, six otherwise. Add Product
            // sits at index 2 and shifts the later buttons by one, which setListenersForToolbar
            // detects from the array length.
            if (scenario.getAddProduct() != 0) {

                DownToolBar
                        .setButtons(
                                7,
                                new String[]{
                                                companyObj.getShortName(),
                                        categoryObj.getText(), "Add Product",

                                        "Save&Next", "Save&Exit",

                                        "Clear Rows", "Back"},

                                new Drawable[]{
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_company)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_category)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_addproduct)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_floppy_disk_next)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_floppy_disk_exit)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_remove)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_arrow_left))

                                });


            } else {
                DownToolBar
                        .setButtons(
                                6,
                                new String[]{
                                        companyObj.getShortName(),
                                        categoryObj.getText(),
                                        "Save&Next",

                                        "Save&Exit",
                                        "Clear Rows",

                                        "Back"},

                                new Drawable[]{
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_company)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_category)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_floppy_disk_next)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_floppy_disk_exit)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_remove)),
                                        this.getResources().getDrawable(
                                                Utils.getThemeAttrs(currentTheme,
                                                        R.attr.merch_button_arrow_left))

                                });
            }
            // Button size is in dp times density: 150 by 80 on extra-large screens, 130 by 80
            // otherwise. For example, density 2.0 gives 300 by 160 pixels on an extra-large
            // screen.
            if ((getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                int width = (int) (150 * (getResources().getDisplayMetrics().density));
                int height = (int) (80 * (getResources().getDisplayMetrics().density));
                DownToolBar.setSizeOfTheButtons(width, height);

            } else {
                int width = (int) (130 * (getResources().getDisplayMetrics().density));
                int height = (int) (80 * (getResources().getDisplayMetrics().density));

                DownToolBar.setSizeOfTheButtons(width, height);
            }
            DownToolBar.createToolBox();


            // The buttons come back in the order of the label array above, which the index-based
            // listeners rely on.
            Button[] buttons = DownToolBar.getButtons();
            setListenersForToolbar(buttons, positionOfCategoryInBoxes,
                    positionOfCompanyInBoxes);
            if (needsClearing) {
                int[] table = {positionOfCategoryInBoxes,
                        positionOfCompanyInBoxes};
                // The rebuild discards all edits, so the change flag is reset before the layout
                // task starts.
                rowsChanged = false;
                showAsyncTask(CREATE_LAYOUT, table);
            }
        } else {
            // The selected category or company is missing from its list; the dialog ends the
            // activity.
            showErrorDialog();
        }

    }

    // / <summary>
    // / Method <c>setListenersForToolbar</c> .
    // / Sets on-click listeners to the buttons of the Down Toolbar.
    // / </summary>
    // / <param name="buttons">
    // / An array containing all the buttons of the down toolbar.
    // / </param>
    // / <param name="positionOfCategoryInBoxes">
    // / The position in the list with categories that the selected category is
    // originally located. Is used to show the dialog.
    // / </param>
    // / <param name="positionOfCompanyInBoxes">
    // / The position in the list with companies that the selected company is
    // originally location. Is used to
    // / show the dialog
    // / </param>
    private void setListenersForToolbar(Button[] buttons,
                                        final int positionOfCategoryInBoxes,
                                        final int positionOfCompanyInBoxes) {


        // Button 0 opens the company picker with the current company preselected. Picking an item
        // saves the grid before the switch.
        buttons[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                int length = companies.size();
                String[] listArray = new String[length];
                for (int i = 0; i < length; i++) {
                    listArray[i] = companies.get(i).getShortName();
                }
                // The dialog receives both positions and uses the one that matches its type.
                createDialogWithRadioButtons(1, "Select a company", listArray,
                        positionOfCategoryInBoxes, positionOfCompanyInBoxes);
            }
        });
        // Button 1 opens the category picker the same way.
        buttons[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                int length = categories.size();
                String[] listArray = new String[length];
                for (int i = 0; i < length; i++) {
                    listArray[i] = categories.get(i).getText();
                }
                createDialogWithRadioButtons(2, "Select a category", listArray,
                        positionOfCategoryInBoxes, positionOfCompanyInBoxes);
            }
        });
        // Seven-button layout, with Add Product at index 2.
        if (buttons.length == 7) {
            buttons[2].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The picker lists and the adapter are recreated on each click, so earlier
                    // picks are not carried over. The adapter wraps productsForAdapter, which
                    // showPicker fills.
                    merchProducts = new ArrayList<MerchandizingProducts>();
                    newProducts = new ArrayList<MerchandizingProducts>();
                    productsForAdapter = new ArrayList<MerchandizingProducts>();
                    pickProductAdapter = new MerchandizePickNewProductAdapter(
                            myActivityContext, productsForAdapter);

                    pickNewProduct(positionOfCategoryInBoxes);

                }
            });

            buttons[3].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Save&Next captures CompanyID and savedCategoryID at click time as the
                    // company and category to save under.
                    int[] table = {SAVE_AND_NEXT, CompanyID, savedCategoryID};
                    showAsyncTask(SAVE_DATA, table);
                }
            });
            buttons[4].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int[] table = {SAVE_AND_EXIT, CompanyID, savedCategoryID};
                    showAsyncTask(SAVE_DATA, table);
                }
            });
            // Clear Rows: for every row selected in the product column, blanks each cell's text.
            // The status moves to CLEARED_OLD_ROW from UPDATED_ROW or EXISTING_ROW, or to
            // CLEARED_NEW_ROW from NEW_ROW. A NULL_ROW row keeps its status. READONLY_ROW rows are
            // skipped, and they are the rows whose productValues entries are null.
            buttons[5].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    for (int i = 0; i < productOnClickListener.getSelectedRows().length; i++) {
                        if (productOnClickListener.getSelectedRows()[i] == true) {
                            // The status update sits inside the column loop. After the first
                            // column the row holds a CLEARED code, which no branch changes, so
                            // later passes only blank text.
                            for (int p = 0; p < productsFinal.getColumns()
                                    .size(); p++) {

                                if (alternateRows[i] != READONLY_ROW) {
                                    rowsChanged = true;
                                    if ((alternateRows[i] == UPDATED_ROW || alternateRows[i] == EXISTING_ROW)) {
                                        alternateRows[i] = CLEARED_OLD_ROW;
                                    } else if (alternateRows[i] == NEW_ROW) {
                                        alternateRows[i] = CLEARED_NEW_ROW;
                                    }
                                    // Cell (i, p) is entry p + i * column count; for example, with
                                    // 4 columns, row 1 column 2 is entry 6.
                                    productValues.get(
                                            p + i
                                                    * productsFinal.getColumns()
                                                    .size())
                                            .getTextView().setText("");

                                }
                            }
                        }

                    }

                }
            });
            // Back: with unsaved changes, a dialog asks before ending with RESULT_CANCELED;
            // without them, the activity ends with SAVE_AND_EXIT at once.
            buttons[6].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (rowsChanged) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                myActivityContext);
                        alert.setMessage(R.string.MerchandizeActivityExitWithoutSavingDialog);
                        alert.setCancelable(true).setPositiveButton("Exit",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        myActivityContext
                                                .setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                        alert.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        dialog.cancel();
                                    }
                                });
                        AlertDialog exitWhileModificationsAreNotSaved = alert
                                .create();
                        exitWhileModificationsAreNotSaved.show();

                    } else {
                        myActivityContext.setResult(SAVE_AND_EXIT);
                        finish();
                    }

                }
            });

            return;
        } else {
            // Six-button layout: the same handlers, each one index lower because there is no Add
            // Product button.
            buttons[2].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int[] table = {SAVE_AND_NEXT, CompanyID, savedCategoryID};
                    showAsyncTask(SAVE_DATA, table);
                }
            });
            buttons[3].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int[] table = {SAVE_AND_EXIT, CompanyID, savedCategoryID};
                    showAsyncTask(SAVE_DATA, table);
                }
            });
            // Clear Rows at index 4, with the same status transitions and cell indexing as the
            // seven-button version.
            buttons[4].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    for (int i = 0; i < productOnClickListener.getSelectedRows().length; i++) {
                        if (productOnClickListener.getSelectedRows()[i] == true) {
                            for (int p = 0; p < productsFinal.getColumns()
                                    .size(); p++) {

                                if (alternateRows[i] != READONLY_ROW) {
                                    rowsChanged = true;
                                    if ((alternateRows[i] == UPDATED_ROW || alternateRows[i] == EXISTING_ROW)) {
                                        alternateRows[i] = CLEARED_OLD_ROW;
                                    } else if (alternateRows[i] == NEW_ROW) {
                                        alternateRows[i] = CLEARED_NEW_ROW;
                                    }
                                    productValues.get(
                                            p + i
                                                    * productsFinal.getColumns()
                                                    .size())
                                            .getTextView().setText("");

                                }
                            }
                        }

                    }

                }
            });
            // Back at index 5, the same as the seven-button version.
            buttons[5].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (rowsChanged) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                myActivityContext);
                        alert.setMessage(R.string.MerchandizeActivityExitWithoutSavingDialog);
                        alert.setCancelable(true).setPositiveButton("Exit",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        myActivityContext
                                                .setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                        alert.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        dialog.cancel();
                                    }
                                });
                        AlertDialog exitWhileModificationsAreNotSaved = alert
                                .create();
                        exitWhileModificationsAreNotSaved.show();

                    } else {
                        myActivityContext.setResult(SAVE_AND_EXIT);
                        finish();
                    }

                }
            });
        }

    }

    // / <summary>
    // / Method <c>pickNewProduct</c> .
    // / Generates the new products to be added to the layout.
    // / </summary>
    // / <param name="positionOfCategoryInBoxes">
    // / The position in the list with categories that the selected category is
    // original located.
    // / </param>
    private void pickNewProduct(int positionOfCategoryInBoxes) {


        // Gathers the arguments for the product fetch and starts it. The order of the nine execute
        // arguments must match the casts in doInBackground. The progress dialog passed is
        // whichever one the last task created, since this task does not create one.
        final SharedPreferencesManager sharedManager = SharedPreferencesManager
                .getInstance();

        boolean isOnlineApp = (sharedManager.getApplicationMode() == SharedPreferencesManager.MODE_ONLINE) ? true
                : false;
        int merchProdRelation = mConfiguration.getMerchandiseProdRelation();
        String CusIDStr = String.valueOf(CusID);
        pickNewProductAsyncTask pickNewProduct = new pickNewProductAsyncTask();
        pickNewProduct.execute(myActivityContext, positionOfCategoryInBoxes,
                merchProdRelation, CompanyID, CusIDStr, isOnlineApp,
                scenario.hasRange(), activitysProgressDialog,
                createDetailColumns());

    }

    /**
     * Builds the qualified product column shown in the first grid column. It uses the data member
     * of grid attribute 0, or ProductShortName when no grid XML has been parsed yet. Example: data
     * member Code gives tblMerchProducts.Code.
     */
    private String createDetailColumns() {
        String detailColumns = "tblMerchProducts.";
        if (gridXML != null && gridXML.getColumnAttributes().get(0) != null) {
            detailColumns += gridXML.getColumnAttributes().get(0).getDataMember();
        } else {
            detailColumns = detailColumns + "ProductShortName";
        }
        return detailColumns;
    }

    private class pickNewProductAsyncTask extends
            AsyncTask<Object, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(
                    myActivityContext,
                    activitysProgressDialog,
                    myActivityContext
                            .getString(R.string.MerchandizeActivityProgressDialogGettingProducts)));
            activitysProgressDialog.setCancelable(false);

        }

        /**
         * params order: activity, category position, product relation, company id, customer id,
         * online flag, scenario range flag, progress dialog, detail column.
         */
        @Override
        protected JSONArray doInBackground(Object... params) {
            JSONArray JSONproducts = null;
            // The category is looked up by its position in categories and sent by its code, not by
            // its id.
            String categoryID = categories
                    .get((Integer) params[1])
                    .getCode();
            JSONproducts = DatabaseFunctions.getExtraProductsForAdding(
                    (Activity) params[0],
                    categoryID,
                    (Integer) params[2],
                    (Integer) params[3],
                    String.valueOf(params[4]),
                    (Boolean) params[5],
                    (Boolean) params[6],
                    (ProgressDialog) params[7],
                    (String) params[8]);

            return JSONproducts;
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            // Failures here are informative, not fatal: the dialog closes and the grid stays as it
            // was.
            if (result == null) {
                dismissActivitysProgressDialog();
                showInformativeMessage(myActivityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try {
                JSONObject JSONresult = result.getJSONObject(0);
                if (JSONresult.getBoolean("success") == false) {
                    dismissActivitysProgressDialog();
                    showInformativeMessage(JSONresult.getString("description"));
                    return;
                }

                JSONArray dataArray = JSONresult.getJSONArray("data");
                if (dataArray == null) {
                    dismissActivitysProgressDialog();
                    showInformativeMessage(myActivityContext
                            .getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }

                // Cleared before refilling, so a repeated fetch does not duplicate products.
                merchProducts.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    MerchandizingProducts product = new MerchandizingProducts(
                            object.getInt("MerchProductID"), object
                            .optString("ProductName"), object
                            .optString("ProductShortName"),
                            object.optString("Code"));
                    // The shown value is read from the key named by grid attribute 0, the same key
                    // used for existing rows in addProductNamesToArrayList. A missing key raises
                    // JSONException and aborts the picker.
                    product.setSqlShownValue(object.getString(gridXML
                            .getColumnAttributes().get(0).getDataMember()));
                    merchProducts.add(product);
                }

            } catch (JSONException e) {
                dismissActivitysProgressDialog();
                showInformativeMessage(e.getMessage());
                return;
            }

            showPicker(merchProducts);

        }

        /**
         * Filters the adapter as the search text changes. The null check covers typing before an
         * adapter exists.
         */
        private TextWatcher FilterTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    if (pickProductAdapter == null) {
                        return;
                    }

                    pickProductAdapter.getFilter().filter(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Copies the fetched products into productsForAdapter, wires the search field and the
         * list, and shows a dialog whose OK adds the ticked products to the grid.
         */
        private void showPicker(ArrayList<MerchandizingProducts> merchProducts) {
            dismissActivitysProgressDialog();
            LayoutInflater inflater = LayoutInflater.from(myActivityContext);
            final View pickProductDialog = inflater.inflate(
                    R.layout.pickproductdialog, null);
            EditText filterEditField = (EditText) pickProductDialog
                    .findViewById(R.id.MerchandiseActivityPickProductDialogSearch);
            // We set the dialog

            int length = merchProducts.size();
            CharSequence[] productsCS = new CharSequence[length];
            for (int i = 0; i < length; i++) {
                // The copies carry the shown value too, since the click handler matches picked
                // products by it.
                MerchandizingProducts tempProduct = new MerchandizingProducts(
                        merchProducts.get(i).getMerchProductID(),
                        merchProducts.get(i).getProductName(),
                        merchProducts.get(i).getShortProductName(),
                        merchProducts.get(i).getCode());
                tempProduct.setSqlShownValue(merchProducts.get(i)
                        .getSqlShownValue());
                productsForAdapter.add(tempProduct);
            }
            ListView productLV = (ListView) pickProductDialog
                    .findViewById(R.id.ProductList);
            // A zero cache color hint keeps the list background transparent while scrolling.
            productLV.setCacheColorHint(0);
            filterEditField.addTextChangedListener(FilterTextWatcher);
            /*
             * We create the custom adapter that has checkbox and show the
             * products
             */
            productLV.setAdapter(pickProductAdapter);

            // Toggles a product. If its checkbox is already checked, each picked product whose
            // shown value equals the adapter item at this position is removed. Otherwise the
            // product at this position in the adapter's original list is added. Either way,
            // changeStatus is called with that product's shown value and the adapter redraws.
            productLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view,
                                        int position, long id) {
                    ListView list = (ListView) pickProductDialog
                            .findViewById(R.id.ProductList);
                    CheckBox checkBox = (CheckBox) view
                            .findViewById(R.id.ProductCheckBox);
                    try {
                        if (checkBox.isChecked()) {

                            for (int i = 0; i < newProducts.size(); i++) {
                                if (list.getAdapter().getItem(position)
                                        .equals(newProducts.get(i)
                                                .getSqlShownValue())) {
                                    newProducts.remove(i);
                                    pickProductAdapter
                                            .changeStatus(pickProductAdapter
                                                    .originalProductsAdapterArraylist
                                                    .get(position)
                                                    .getSqlShownValue());

                                    pickProductAdapter
                                            .setOriginalProductsAdapterArraylist(pickProductAdapter
                                                    .originalProductsAdapterArraylist);
                                    pickProductAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            newProducts
                                    .add(pickProductAdapter
                                            .originalProductsAdapterArraylist
                                            .get(position));
                            pickProductAdapter
                                    .changeStatus(pickProductAdapter
                                            .originalProductsAdapterArraylist
                                            .get(position).getSqlShownValue());

                            pickProductAdapter
                                    .setOriginalProductsAdapterArraylist(pickProductAdapter
                                            .originalProductsAdapterArraylist);
                            pickProductAdapter.notifyDataSetChanged();
                        }
                    } catch (NullPointerException ee) {
                        ee.printStackTrace();
                    }

                }
            });
            AlertDialog.Builder productDialogBuilder = new AlertDialog.Builder(
                    myActivityContext);
            productDialogBuilder.setTitle("Pick New Product");

            productDialogBuilder.setView(pickProductDialog);
            // OK hands the picked list to addNewProductInGrid; Cancel drops it.
            productDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addNewProductInGrid(newProducts);

                            dialog.cancel();

                        }
                    });
            productDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
            // creating alert dialog
            AlertDialog productDialog = productDialogBuilder.create();
            productDialog.setCancelable(true);
            productDialog.show();
        }
    }

    // / <summary>
    // / Method <c>addNewProductInGrid</c> .
    // / Adds the picked products to the layout.
    // / </summary>
    // / <param name="newProducts">
    // / The products picked in the dialog.
    // / </param>

    private void addNewProductInGrid(ArrayList<MerchandizingProducts> newProducts) {
        // A null or empty pick list only shows a message. Otherwise the rows are added, and a
        // message is shown instead if growing the arrays fails.
        if (newProducts == null) {
            showInformativeMessage(getResources().getString(
                    R.string.MerchandizeActivityReturnedListNull));
            return;
        }
        if (newProducts.size() == 0) {
            showInformativeMessage(getResources().getString(
                    R.string.MerchandizeActivityEmptyArrayList));
            return;
        }

        if (!addNewRowsInGridLayout(newProducts)) {
            showInformativeMessage(getResources().getString(
                    R.string.MerchandizeActivityNewProductNotValid));
        }

    }

    // / <summary>
    // / Method <c>addNewRowsInGridLayout</c>. Add the new new-products arraylist
    // in the global array products.
    // / It enlarges the products array and it's again passed into the create
    // layout method.
    // / </summary>
    // / <param name="newProducts">
    // / The new products selected to be added to the grid as an Arraylist.
    // / </param>
    // / <returns> True if all goes well.</returns>

    private boolean addNewRowsInGridLayout(ArrayList<MerchandizingProducts> newProducts) {

        // Appends the picked products as rows and redraws the grid, keeping the text already
        // typed. New rows get status NULL_ROW from the array default and blank cells. Returns
        // false only when growing the arrays fails.
        String[][] valueTable;
        int increaseSize = newProducts.size();
        int[] tempProductsStatus;
        /*
         * We increase the size of the old array with the new size we want and
         * we add to that new size the old array
         */
        try {
            tempProductsStatus = alternateRows;
            // The new length is computed before addAll, while the product list still has its old
            // size. Example: 5 rows and 2 picks give 7 statuses; indexes 0 to 4 are copied and 5
            // and 6 stay 0.
            alternateRows = new int[increaseSize
                    + productsFinal.getProducts().size()];

            // Products are appended after the existing rows, so old row indexes, statuses and cell
            // positions stay valid.
            productsFinal.getProducts().addAll(newProducts);

            System.arraycopy(tempProductsStatus, 0, alternateRows, 0,
                    tempProductsStatus.length);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        /*
		 * We store the previous values in the grid to be used later and
		 * generate again the layout.
		 */
        valueTable = getLocalValuesFromGrid(productsFinal.getProducts().size()
                - increaseSize, productsFinal.getColumns().size());
        // The old cell texts were read from productValues just before this, as they must be before
        // createLayoutGeneralMethod clears it. This table is widened to the new row count; copied
        // rows keep their text and new rows stay null, which fillTableLayout draws as empty cells.
        String[][] tempvalueTable = new String[productsFinal.getProducts()
                .size()][productsFinal.getColumns().size()];
        for (int j = 0; j < valueTable.length; j++) {
            System.arraycopy(valueTable[j], 0, tempvalueTable[j], 0,
                    productsFinal.getColumns().size());
        }

        valueTable = tempvalueTable;
        createLayoutGeneralMethod(valueTable);
        return true;
    }

    /**
     * Shows a single-choice list, type 2 for categories and anything else for companies, with the
     * current entry preselected. Picking an item saves the grid first, then the save handler
     * reloads companies for the new selection.
     */
    private void createDialogWithRadioButtons(int type, String title,
                                              String[] items, int positionOfCategoryInBoxes,
                                              int positionOfCompanyInBoxes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);
        if (type == 2) {
            builder.setSingleChoiceItems(items, positionOfCategoryInBoxes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            // The request is built from the fields before they change, so the
                            // current grid is saved under the company and category it was loaded
                            // with.
                            int[] table = {SAVE_CHANGE_CATEGORY, CompanyID,
                                    savedCategoryID};
                            selectedCategoryID = categories.get(item)
                                    .getCategoryID();
                            // A category change clears the company, so handleCompanies picks one
                            // for the new category.
                            CompanyID = -2;
                            showAsyncTask(SAVE_DATA, table);
                        }
                    });
        } else {
            builder.setSingleChoiceItems(items, positionOfCompanyInBoxes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            int[] table = {SAVE_CHANGE_COMPANY, CompanyID,
                                    savedCategoryID};
                            // A company change keeps the category. CompanyID is already set when
                            // the reload reaches handleCompanies, so it is kept there.
                            CompanyID = companies.get(item).getId();
                            showAsyncTask(SAVE_DATA, table);
                        }
                    });
        }
        builder.create().show();
    }

    private class CreateLayoutAsyncTask extends
            AsyncTask<Integer, Void, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute: the product rows with their saved
         * values, or the error text when doInBackground returns false.
         */
        JSONArray data;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = new ProgressDialog(myActivityContext);
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(
                    myActivityContext, activitysProgressDialog,
                    myActivityContext
                            .getString(R.string.MerchandizeActivityProgressDialogCreatingLayout)));
            activitysProgressDialog.setCancelable(false);

        }

        @Override
        protected Boolean doInBackground(Integer... positionOfCategoryInBoxes) {

            // Without scenario XML a default layout is used: only the product column, titled
            // Product Name, 120 wide and showing ProductShortName. Data column widths then fall
            // back to 120.
            if (scenario.getXml() == null
                    || scenario.getXml().trim().equalsIgnoreCase("")) {
                ArrayList<GridColumnAttributes> columnAttributes = new ArrayList<GridColumnAttributes>();
                columnAttributes.add(new GridColumnAttributes("Product Name",
                        120, 1, "ProductShortName"));
                gridXML = new MerchandiseGridXMLParsing(columnAttributes);
            } else {
                // Otherwise the XML is parsed into gridXML, and a parse error stops the layout
                // with its message.
                ConversionResult conversionResult = getAndParseXML();
                if (conversionResult.getErrorOccured()) {
                    errorMessage = conversionResult.getErrorMessage();
                    return false;
                }
            }

            // Only the first value, the category position, is read here; that category's code
            // selects the products.
            String categoryID = categories.get(positionOfCategoryInBoxes[0])
                    .getCode();

            String scenarioID = String.valueOf(MerchScenarioID);
            String slmID = String.valueOf(SlmID);
            String cusID = String.valueOf(CusID);
            String companyID = String.valueOf(CompanyID);
            String savedCategory = String.valueOf(savedCategoryID);

            // Loads the columns into productsFinal as a side effect and returns the envelope of
            // product rows.
            JSONArray JSONResult = getDataForLayout(categoryID, slmID,
                    scenarioID, cusID, companyID, savedCategory);
            try {
                // Null means a column or product query failed without returning an envelope.
                if (JSONResult == null) {
                    errorMessage = myActivityContext
                            .getString(R.string.ErrorRetrievingDataFromDatabase);
                    return false;
                }

                JSONObject categoryObject = JSONResult.getJSONObject(0);
                if (categoryObject.getBoolean("success") == false) {
                    errorMessage = categoryObject.getString("description");
                    return false;
                }
                data = categoryObject.getJSONArray("data");

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissActivitysProgressDialog();
            if (!result) {
                showFatalMessage(errorMessage);
                return;
            }
            // A success envelope without a data array also ends in a fatal message.
            if (data == null) {
                showFatalMessage(myActivityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try {
                String[][] valueTable;


                // Order matters. Products come first, which also resets alternateRows to their
                // count. Then the columns are put in XML order. Then values are read per column in
                // that order, and finally the views are built.
                addProductNamesToArrayList(data);

                organizeColumnsAccordingToXML();
                valueTable = addProductDataToArrayList(data);
                createLayoutGeneralMethod(valueTable);
            } catch (Exception e) {
                e.printStackTrace();
                showFatalMessage(e.getMessage());
            }

        }
    }

    /*
	 * This reorders the columns so they appear in the order the XML defines
	 */
    private void organizeColumnsAccordingToXML() {
        // Moves each data column to the place its XML attribute asks for. Attribute i, counted
        // from 1 to skip the product column, finds the first column whose value name its data
        // member starts with, ignoring case, and moves that column to index getPosition() - 2. The
        // copy is inserted first. If it landed after the original, the original is still at
        // counter; otherwise it shifted one to the right. Example: in [A, B, C], C asks for
        // position 2; inserting at 0 gives [C, A, B, C], 0 is not greater than 2, so index 3 is
        // removed, leaving [C, A, B].
        ArrayList<MerchandizingProductColumns> attributes = productsFinal
                .getColumns();
        int i = 1;
        for (i = 1; i < gridXML.getColumnAttributes().size(); i++) {
            int counter = 0;
            GridColumnAttributes UIAttribute = gridXML.getColumnAttributes()
                    .get(i);
            while (counter < attributes.size()) {
                if (UIAttribute.isRequired()) {
                    attributes.get(counter).setRequired(true);
                }
                if (StringUtils.startsWithIgnoreCase(
                        UIAttribute.getDataMember(),
                        attributes.get(counter).getValueName())) {
                    attributes.add(UIAttribute.getPosition() - 2,
                            attributes.get(counter));
                    if ((UIAttribute.getPosition() - 2) > counter) {
                        attributes.remove(counter);
                    } else {
                        counter++;
                        attributes.remove(counter);
                    }
                    break;
                } else {
                    counter++;
                }
            }
        }
    }

    /**
     * All items share id 0, so menuItemClickListener tells them apart by alphabetic shortcut: e
     * for save and exit, s for save and next, b for back. The camera item has its own listener.
     * Any items the base class adds come between the save items and the camera item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem menuItem;

        MenuItem e = menu.add(0, 0, 0, "Save and Exit");
        e.setAlphabeticShortcut('e');
        e.setIcon(R.drawable.floppy_disk_exit);
        e.setOnMenuItemClickListener(menuItemClickListener);

        MenuItem s = menu.add(0, 0, 0, "Save and Next");
        s.setAlphabeticShortcut('s');
        s.setIcon(R.drawable.floppy_disk_next);
        s.setOnMenuItemClickListener(menuItemClickListener);

        super.onCreateOptionsMenu(menu);
        menuItem = menu.add(0, 0, 0, R.string.OptionsMenuAddImage);
        menuItem.setIcon(R.drawable.camera_mode);

        menuItem.setAlphabeticShortcut('c');
        menuItem.setOnMenuItemClickListener(camera_Click);

        MenuItem item = menu.add(0, 0, 0, "Back");
        item.setAlphabeticShortcut('b');
        item.setIcon(R.drawable.arrow_left);
        item.setOnMenuItemClickListener(menuItemClickListener);


        return true;
    }

    /**
     * Registers this activity on both horizontal scroll views so that onScrollChanged can mirror
     * the header and the body.
     */
    private void synchronizeScrolling() {
        scrollOne = (CustomHorizontalScrollView) findViewById(R.id.HeaderHorizontalScrollView);
        scrollOne.setScrollViewListener(this);
        scrollTwo = (CustomHorizontalScrollView) findViewById(R.id.TableHorizontalScrollView);
        scrollTwo.setScrollViewListener(this);
    }

    /**
     * Deserializes the category list from the intent string and fills productCategories. Returns
     * false when the string cannot be read or yields null.
     */
    private boolean handleProductCategories(String categories) {

        try {

            this.categories = (ArrayList<MerchandizingCategories>) (ObjectSerializeDeserialize
                    .ObjectDeserialization(categories));
        } catch (Exception ex) {
            return false;
        }

        if (this.categories == null)
            return false;

        for (int i = 0; i < this.categories.size(); i++)
            productCategories.add(this.categories.get(i).getText());
        return true;
    }

    // / <summary>
    // / Method <c>saving</c>.
    // / It returns the storing command to be sent to the DB for saving the data
    // in the grid.
    // / </summary>

    private String saving() {
        // Builds the online save as one SQL text, with one statement per row chosen by status.
        // NEW_ROW and CLEARED_NEW_ROW rows with any text become inserts. EXISTING_ROW rows with
        // every cell empty become deletes. UPDATED_ROW and CLEARED_OLD_ROW rows become deletes
        // when empty and updates otherwise. NULL_ROW and READONLY_ROW rows add nothing, nor do new
        // rows that are entirely empty.
        ArrayList<String> commandArray = new ArrayList<String>();
        int columnsequal = productsFinal.getColumns().size();
        String slmID = mSessionParams.getCurrentSlm().getSlmid();
        String visitid = mSessionParams.getVisitID();
        // Row i's cells are the entries from i * columnsequal onward in productValues.
        for (int i = 0; i < alternateRows.length; i++) {

            /*
             * In case we have a new row in the layout
             */
            if (alternateRows[i] == NEW_ROW
                    || alternateRows[i] == CLEARED_NEW_ROW) {
                // value ends as 0 when any cell in the row has text and 1 when every cell is
                // empty. Example: with 3 columns, row 2 is entries 6 to 8; texts empty, 5, empty
                // stop the loop at entry 7 with value 0, so an insert is built.
                int value = 1;
                int position = i * columnsequal;
                int productID = productsFinal.getProducts().get(i)
                        .getMerchProductID();

                String[] values = new String[columnsequal];
                String[] column = new String[columnsequal];

                for (int p = 0; p < columnsequal; p++) {
                    if (productValues.get(position + p).getTextView().getText()
                            .toString().equalsIgnoreCase("") == false) {
                        value = 0;
                        break;
                    }
                    value = 1;
                }
                if (value == 0) {
                    for (int p = 0; p < columnsequal; p++) {
                        values[p] = productValues.get(position + p)
                                .getTextView().getText().toString();
                        column[p] = productsFinal.getColumns().get(p)
                                .getValueName();
                    }
                    // Company for the insert is savingCompanyID. The exception is product relation
                    // 3 with company -1, where each product's own company id is used, or -1 if the
                    // product has none.
                    String CompanyIDStr = String.valueOf(savingCompanyID);
                    if (mConfiguration.getMerchandiseProdRelation() == 3) {
                        if (savingCompanyID == -1) {
                            if (productsFinal.getProducts().get(i)
                                    .getCompanyID() == null) {
                                CompanyIDStr = "-1";
                            } else {
                                CompanyIDStr = productsFinal.getProducts()
                                        .get(i).getCompanyID();
                            }
                        }
                    }
                    // All ids are passed as text; createInsertStatement quotes only CusID.
                    commandArray.add(createInsertStatement(
                            String.valueOf(CusID), String.valueOf(slmID),
                            String.valueOf(savedCategoryID),
                            String.valueOf(productID),
                            String.valueOf(MerchScenarioID),
                            String.valueOf(visitid), CompanyIDStr, column,
                            values));

                }

            } else if (alternateRows[i] == EXISTING_ROW) {
                // An existing row that still has text needs no statement; only a fully emptied one
                // is deleted by its MerchDataID.
                int value = 1;
                int position = i * columnsequal;

                for (int p = 0; p < columnsequal; p++) {
                    if (productValues.get(position + p).getTextView().getText()
                            .toString().equalsIgnoreCase("") == false) {
                        value = 0;
                        break;
                    }
                    value = 1;
                }
                if (value != 0) {
                    commandArray.add(createDeleteStatement(String
                            .valueOf(productsFinal.getProducts().get(i)
                                    .getMerchDataProductID())));
                }

            }

            /*
             * In case we have an existed row in the layout
             */

            else if (alternateRows[i] == UPDATED_ROW
                    || alternateRows[i] == CLEARED_OLD_ROW) {
                int value = 1;
                int position = i * columnsequal;

                String[] values = new String[columnsequal];
                String[] column = new String[columnsequal];

                int MerchDataProdID = productsFinal.getProducts().get(i)
                        .getMerchDataProductID();
                for (int p = 0; p < columnsequal; p++) {
                    if (productValues.get(position + p).getTextView().getText()
                            .toString().equalsIgnoreCase("") == false) {
                        value = 0;
                        break;
                    }
                    value = 1;
                }
                if (value != 0) {
                    commandArray.add(createDeleteStatement(String
                            .valueOf(productsFinal.getProducts().get(i)
                                    .getMerchDataProductID())));
                } else {
                    for (int p = 0; p < columnsequal; p++) {
                        values[p] = productValues.get(position + p)
                                .getTextView().getText().toString();
                        column[p] = productsFinal.getColumns().get(p)
                                .getValueName();
                    }
                    commandArray.add(createUpdateStatement(column, values,
                            String.valueOf(MerchDataProdID)));

                }
            }
        }
        return createSQLTransactionCommand(commandArray);
    }

    // / <summary>
    // / Method <c>createInsertStatement</c>.
    // / It creates the SQL for the Insert of information extracted from the grid
    // to the Server.
    // / </summary>

    private String createInsertStatement(String CusID, String salesmanCode,
                                         String categoryID, String productID, String scenarioID,
                                         String visitID, String companyID, String column[], String values[]) {
        // Builds one INSERT with eight fixed columns, then each column whose value is non-empty.
        // The values are appended in the same order, so columns and values line up. Example:
        // columns udfint1 and udfchar1 with values 3 and empty add only udfint1 and '3'.
        StringBuilder insertSt = new StringBuilder();

        insertSt.append("INSERT INTO tblMerchData (InputDate, MerchCompanyID, MerchProductID, CusID, SlmID, MerchCategoryID, MerchScenarioID, visitid");
        // A column is listed only when its value is non-empty, so empty cells are left out of the
        // insert.
        for (int i = 0; i < column.length; i++) {
            if (column[i] != null
                    && (values[i].equalsIgnoreCase("") == false)) {
                insertSt.append(", ");
                insertSt.append(column[i]);
            }
        }

        insertSt.append(") VALUES (");
        insertSt.append("'");
        // InputDate is the device's current time in yyyy-MM-dd HH:mm:ss, quoted as text.
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        insertSt.append(form.format(new Date()));
        insertSt.append("'");
        insertSt.append(", ");
        insertSt.append(companyID);
        insertSt.append(", ");
        insertSt.append(productID);
        insertSt.append(", '");
        // The customer id is quoted, with any single quotes doubled. The company, product,
        // salesman, category, scenario and visit ids are appended without quotes.
        insertSt.append(CusID.replace("'", "''"));
        insertSt.append("', ");
        insertSt.append(salesmanCode);
        insertSt.append(", ");
        insertSt.append(categoryID);
        insertSt.append(", ");
        insertSt.append(scenarioID);
        insertSt.append(", ");
        insertSt.append(visitID);

        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase("") == false) {
                // A checkbox-style X in a udfchar column is stored as 1. This also replaces the
                // value in the caller's array.
                if (values[i].equalsIgnoreCase("X")
                        && column[i].contains("udfchar")) {
                    values[i] = "1";
                }
                insertSt.append(", '");
                // Quotes are doubled so the value stays inside the SQL literal
                insertSt.append(values[i].replace("'", "''"));
                insertSt.append("'");

            }
        }
        insertSt.append(");");

        return insertSt.toString();
    }

    // / <summary>
    // / Method <c>createDeleteStatement</c>.
    // / It creates the SQL for the deletion of information extracted from the
    // grid to the Server .
    // / </summary>

    private String createDeleteStatement(String merchProductID) {
        // Deletes by MerchDataID. The callers pass the row's MerchDataProductID despite the
        // parameter name.
        return ("DELETE FROM tblMerchData WHERE MerchDataID = '"
                + merchProductID + "';");

    }

    // / <summary>
    // / Method <c>createUpdateStatement</c>.
    // / It creates the SQL for the update of information extracted from the grid
    // to the server.
    // / </summary>

    private String createUpdateStatement(String column[], String values[],
                                         String merchDataProdID) {
        // Builds an UPDATE for one MerchDataID that sets each non-null column to its quoted value,
        // or to NULL when the value is empty, matching only rows where copied is null. When no row
        // matched, the id goes into the #problems temp table that createSQLTransactionCommand
        // creates, so this statement needs that wrapper.
        StringBuilder updateSt = new StringBuilder();
        updateSt.append("UPDATE tblMerchData SET ");

        int length = column.length;
        for (int i = 0; i < length; i++) {
            // Null column names are skipped. Each included pair ends in a comma, which the next
            // step trims.
            if (column[i] != null) {
                if ((values[i].equalsIgnoreCase("") == false)) {

                    updateSt.append(column[i]);
                    updateSt.append(" = '");
                    // Quotes are doubled so the value stays inside the SQL literal
                    updateSt.append(values[i].replace("'", "''"));
                    updateSt.append("' ,");
                } else {
                    updateSt.append(column[i]);
                    updateSt.append(" = NULL,");
                }

            }
        }
        // Drops the trailing comma of the last pair; for example, a = '1' ,b = NULL, becomes a =
        // '1' ,b = NULL.
        updateSt.deleteCharAt(updateSt.length() - 1);
        updateSt.append(" WHERE MerchDataID = '" + merchDataProdID
                + "' AND copied is NULL;");
        // @@rowcount refers to the UPDATE just before it, so an update blocked by the copied
        // condition records its id.
        updateSt.append(" if @@rowcount=0 insert into #problems values ('"
                + merchDataProdID + "')");

        return updateSt.toString();
    }

    private String createSQLTransactionCommand(ArrayList<String> commandArray) {
        StringBuilder sqlCommand = new StringBuilder();
        sqlCommand
                .append("BEGIN TRANSACTION create table #problems (MerchDataID int)");

        for (int i = 0; i < commandArray.size(); i++) {
            sqlCommand.append(commandArray.get(i));
        }
        sqlCommand
                .append(" select * from #problems drop table #problems if @@ERROR=0 begin commit transaction end "
                        + "else begin\trollback transaction RAISERROR ('Error in transaction',10,1); end");
        return sqlCommand.toString();
    }

    // / <summary>
    // / Method <c>sendDataToWS</c>.
    // / </summary>
    // / <returns>
    // / The result of sending the changes of the grid as one SQL transaction
    // to the Web Service.
    // / </returns>
    private IResult sendDataToWS() {
        // Online save. With no changes it reports success without sending a request. Otherwise it
        // sends the SQL from saving and treats a transport error, or any status other than HTTP
        // 200, as a failure. A 200 response is passed to HttpResponseProcessor, whose result the
        // save handler reads as a JSON array.
        HttpResponseResult response = new HttpResponseResult();
        if (rowsChanged == false) {
            response.setErrorOccured(false);
            return response;
        }

        String commandToBeSent = saving();

        response = DatabaseFunctions.saveProductDataInWebService(
                myActivityContext, commandToBeSent);
        if (response.getErrorOccured()
                || response.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
            response.setErrorOccured(true);
            return response;
        }

        CoreDatabaseProperties properties = new CoreDatabaseProperties(
                getApplicationContext());
        HttpResponseProcessor processor = new HttpResponseProcessor(properties);
        return processor
                .processHttpResponseResultReturnResult(myActivityContext,
                        activitysProgressDialog, response);

    }

    /**
     * Offline save under company sID and category cID. It writes only when the configuration uses
     * the day's data as last, when rows changed, or when the scenario's SaveAllLines is 2 or more;
     * otherwise it reports success without touching the database. An exception from building the
     * commands, such as an empty required field, becomes the error message.
     */
    private DbResult sendDataToLocalDB(int sID, int cID) {

        DbResult result = new DbResult();
        if (mConfiguration.isMerchUseDaysMerchAsLast() || rowsChanged
                || scenario.getSaveAllLines() >= 2) {

            CoreDatabaseProperties properties = new CoreDatabaseProperties(
                    getApplicationContext());
            DatabaseTransaction transaction = new DatabaseTransaction(
                    myActivityContext, activitysProgressDialog, properties);
            // The transaction is begun before any command is added. createAndExecuteLocalCommands
            // adds the commands and executes them together.
            transaction.beginTransaction(properties);
            JSONArray transactionResult;
            try {
                transactionResult = createAndExecuteLocalCommands(transaction,
                        sID, cID);
            } catch (Exception ex) {
                result.setErrorOccured(true);
                result.setErrorMessage(ex.getMessage());
                return result;
            }

            if (transactionResult == null) {
                result.setErrorOccured(true);
                result.setErrorMessage("Interaction with local database failed");
                return result;
            }
            try {
                // Same envelope as the service: success decides the outcome, and description
                // becomes the error text.
                if (transactionResult.getJSONObject(0).getBoolean("success")) {
                    result.setErrorOccured(false);
                } else {
                    result.setErrorOccured(true);
                    result.setErrorMessage(transactionResult
                            .getJSONObject(0).getString("description"));
                }

            } catch (JSONException e) {
                result.setErrorOccured(true);
                result.setErrorMessage(e.getMessage());
                return result;
            }

        } else {
            result.setErrorOccured(false);

            return result;
        }
        return result;
    }

    // sID is the company ID and cID the category ID of the rows to save
    private JSONArray createAndExecuteLocalCommands(
            DatabaseTransaction transaction, int sID, int cID) throws Exception {

        // The per-row rules match saving: new rows with text are inserted, emptied saved rows are
        // deleted, and edited saved rows are updated. Execution happens only at the end, so an
        // exception thrown earlier leaves every command unexecuted.
        int columnsequal = productsFinal.getColumns().size();
        String slmID = mSessionParams.getCurrentSlm().getSlmid();
        String visitid = mSessionParams.getVisitID();

        // With WriteToAllLines, every row must have a status other than NULL_ROW or a CLEARED
        // code. A single untouched or cleared row aborts the save with a message.
        if (scenario.getWriteToAllLines()) {
            for (int i = 0; i < alternateRows.length; i++) {
                if (alternateRows[i] == NULL_ROW
                        || alternateRows[i] == CLEARED_NEW_ROW
                        || alternateRows[i] == CLEARED_OLD_ROW) {
                    throw new Exception(
                            getString(R.string.MerchandizeActivityWriteAllLinesMessage));
                }
            }
        }
        // Rows are visited in grid order, so their commands run in that order within the
        // transaction.
        for (int i = 0; i < alternateRows.length; i++) {

            /*
             * In case we have a new row in the layout
             */
            if (alternateRows[i] == NEW_ROW
                    || alternateRows[i] == CLEARED_NEW_ROW) {
                int position = i * columnsequal;
                int productID = productsFinal.getProducts().get(i)
                        .getMerchProductID();

                // Data columns take slots 0 to columnsequal - 1, and the eight fixed columns
                // follow. Example: 4 data columns give 12 slots, with InputDate at slot 4 and
                // MerchScenarioID at slot 11.
                String[][] columnAndValue = new String[columnsequal + 8][2];

                // skip stays true only when every cell of the row is empty, and such new rows are
                // not inserted.
                boolean skip = true;
                for (int p = 0; p < columnsequal; p++) {
                    if (productValues.get(position + p).getTextView().getText()
                            .toString().equalsIgnoreCase("") == false) {
                        skip = false;
                        break;
                    }
                }
                if (skip == false) {
                    for (int p = 0; p < columnsequal; p++) {
                        columnAndValue[p][0] = productsFinal.getColumns()
                                .get(p).getValueName();
                        boolean required = productsFinal.getColumns().get(p)
                                .isRequired();
                        String value = productValues.get(position + p)
                                .getTextView().getText().toString();
                        // A required column left empty, or holding the text null, aborts the whole
                        // save with a message naming the column.
                        if ((value.equalsIgnoreCase("null") || value
                                .equalsIgnoreCase(""))
                                && required) {
                            String msg = getString(
                                    R.string.MerchandizeRequiredFieldWarning,
                                    productsFinal.getColumns().get(p).getName());
                            throw new Exception(msg);
                        }

                        // Column code 5 is a checkbox column
                        if (value.equalsIgnoreCase("")
                                && columnAndValue[p][0].contains("udfchar")
                                && productsFinal.getColumns().get(p).getCode() == 5) {
                            value = "0";
                        } else if (value.equalsIgnoreCase("X")
                                && columnAndValue[p][0].contains("udfchar")
                                && productsFinal.getColumns().get(p).getCode() == 5) {
                            value = "1";
                        } else if (value.equalsIgnoreCase("")) {
                            value = null;
                        }
                        columnAndValue[p][1] = value;
                    }

                    columnAndValue[columnsequal][0] = "InputDate";

                    DateFormatter df = new DateFormatter();
                    String now = df.formatCurrentDateTimeToDefaultTimeZone();
                    // InputDate is the visit date when the session has one, else the current time,
                    // both formatted for the default time zone.
                    if (mSessionParams.getVisitDate() == null) {

                        columnAndValue[columnsequal][1] = now;
                    } else {
                        columnAndValue[columnsequal][1] = df
                                .formatDateToDefaultTimeZone(mSessionParams
                                        .getVisitDate());
                    }

                    columnAndValue[columnsequal + 1][0] = "MerchCompanyID";
                    String CompanyID_ = String.valueOf(sID);
                    // Same company rule as the online insert: product relation 3 with company -1
                    // uses the product's own company, or -1 if it has none.
                    if (mConfiguration.getMerchandiseProdRelation() == 3
                            && sID == -1) {
                        if (productsFinal.getProducts().get(i).getCompanyID() == null) {
                            CompanyID_ = "-1";
                        } else {
                            CompanyID_ = productsFinal.getProducts().get(i)
                                    .getCompanyID();
                        }
                    }
                    columnAndValue[columnsequal + 1][1] = CompanyID_;

                    columnAndValue[columnsequal + 2][0] = "MerchProductID";
                    columnAndValue[columnsequal + 2][1] = String
                            .valueOf(productID);

                    columnAndValue[columnsequal + 3][0] = "CusID";
                    columnAndValue[columnsequal + 3][1] = String.valueOf(CusID);

                    columnAndValue[columnsequal + 4][0] = "SlmID";
                    columnAndValue[columnsequal + 4][1] = String.valueOf(slmID);

                    columnAndValue[columnsequal + 5][0] = "visitID";
                    columnAndValue[columnsequal + 5][1] = String
                            .valueOf(visitid);

                    columnAndValue[columnsequal + 6][0] = "MerchCategoryID";
                    columnAndValue[columnsequal + 6][1] = String.valueOf(cID);

                    columnAndValue[columnsequal + 7][0] = "MerchScenarioID";
                    columnAndValue[columnsequal + 7][1] = String
                            .valueOf(MerchScenarioID);

                    transaction.addCommandForTransaction(new InsertCommand(
                            "tblMerchData", columnAndValue));
                }

            } else if (alternateRows[i] == EXISTING_ROW) {
                boolean skip = true;
                int position = i * columnsequal;
                for (int p = 0; p < columnsequal; p++) {
                    if (productValues.get(position + p).getTextView().getText()
                            .toString().equalsIgnoreCase("") == false) {
                        skip = false;
                        break;
                    }
                }
                // A saved row that still has text adds nothing; an emptied one is deleted by its
                // MerchDataID.
                if (skip) {

                    int MerchDataProdID = productsFinal.getProducts().get(i)
                            .getMerchDataProductID();
                    transaction.addCommandForTransaction(new DeleteCommand(
                            "tblMerchData", "MerchDataID=" + MerchDataProdID));

                }

            }

            /*
             * In case we have an existed row in the layout
             */
            else if (alternateRows[i] == UPDATED_ROW
                    || alternateRows[i] == CLEARED_OLD_ROW) {

                int position = i * columnsequal;

                // One slot more than the data columns, for ReplID.
                String[][] column = new String[columnsequal + 1][2];

                int MerchDataProdID = productsFinal.getProducts().get(i)
                        .getMerchDataProductID();
                boolean skip = true;
                for (int p = 0; p < columnsequal; p++) {
                    if (productValues.get(position + p).getTextView().getText()
                            .toString().equalsIgnoreCase("") == false) {
                        skip = false;
                        break;
                    }
                }
                if (skip) {
                    int deleteMerchDataID = productsFinal.getProducts().get(i)
                            .getMerchDataProductID();
                    transaction.addCommandForTransaction(new DeleteCommand(
                            "tblMerchData", "MerchDataID=" + deleteMerchDataID));

                } else {
                    for (int p = 0; p < columnsequal; p++) {
                        column[p][0] = productsFinal.getColumns().get(p)
                                .getValueName();
                        String value = productValues.get(position + p)
                                .getTextView().getText().toString();
                        if (value.equalsIgnoreCase("") == false) {
                            if (value.equalsIgnoreCase("X")
                                    && column[p][0].contains("udfchar")) {
                                value = "1";
                            }
                        } else {
                            value = null;
                        }
                        column[p][1] = value;

                    }

                    // ReplID is written as null together with the data columns.
                    column[columnsequal][0] = "ReplID";
                    column[columnsequal][1] = null;

                    String where = "MerchDataID=" + MerchDataProdID;
                    // Unless edits of synced rows are allowed, the update matches only rows whose
                    // ReplID is null, so synced rows are left as they are.
                    if (!mConfiguration.isMerchAllowEditIfSynced()) {
                        where += " AND ReplID is null";
                    }
                    transaction.addCommandForTransaction(new UpdateCommand(
                            "tblMerchData", column, where));
                }

            }
        }
        // Recorded for the save handler, which treats a nonzero count as a change.
        transactions = transaction.getNumberOfCommands();

        // An empty transaction is not executed. A success envelope is built instead, so the caller
        // reports success.
        if (transaction.getNumberOfCommands() != 0) {
            return transaction.executeTransaction();
        } else {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", true);

            } catch (JSONException e) {
                return null;
            }
            jsonArray.put(jsonObject);
            return jsonArray;

        }

    }

    /**
     * Loads what the grid needs in order. First come the columns for the scenario, stored into
     * productsFinal. If any column shows a last record, the last input date and its salesman
     * follow. Finally the product rows are fetched. A failed envelope is returned as is so that
     * the caller shows its description; other failures return null.
     */
    private JSONArray getDataForLayout(String categoryID, String slmID,
                                       String merchScenarioID, String cusID, String companyID, String catID) {

        JSONArray result = DatabaseFunctions.getColumnsByScenario(
                myActivityContext, merchScenarioID, activitysProgressDialog);
        if (result == null) {
            return null;
        }
        try {
            JSONObject scenarioObject = result.getJSONObject(0);
            // An unsuccessful envelope is returned unchanged, and the layout task then shows its
            // description.
            if (!scenarioObject.getBoolean("success")) {
                return result;
            }
            JSONArray dataArray = scenarioObject.getJSONArray("data");
            addColumnsToArrayList(dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        DateFormatter formatter = new DateFormatter();

        String currentDate = formatter.formatCurrentDateToDefaultTimeZone();

        int value = mConfiguration.getMerchandiseProdRelation();

        int needLastDate = -1;
        int i = 0;
        // Only whether some column has a last record matters here.
        for (i = 0; i < productsFinal.getColumns().size(); i++) {
            if (productsFinal.getColumns().get(i).hasLastRecord()) {
                needLastDate = i;
                break;
            }
        }
        String lastDate = "null";
        if (needLastDate != -1) {
            String lastDateObject = checkIfAnyColumnRequiresLastDate(
                    currentDate, cusID, merchScenarioID, catID);
            if (lastDateObject != null) {
                lastDate = lastDateObject;

                // Online, LastDate arrives as text around a millisecond count. The characters from
                // index 6 up to the last two are parsed as milliseconds and reformatted as
                // yyyy-MM-dd HH:mm:ss. Any failure sets the text null, meaning no last date.
                if (InteractingWithDatabaseManager
                        .getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_ONLINE) {

                    try {

                        // Strip the wrapper around the milliseconds value
                        lastDate = lastDate.trim();

                        lastDate = lastDate.substring(6,
                                lastDate.length() - 2);
                        SimpleDateFormat dateFormater = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date tempDate = new Date(Long.parseLong(lastDate));
                        lastDate = dateFormater.format(tempDate);

                    } catch (Exception e) {
                        lastDate = "null";
                    }

                }
            }
        }

        // -1 is sent as the last salesman when there is no last date.
        String lastSLM = "-1";

        // With a last date, the salesman of the latest input at that time is fetched. A null
        // response or an empty data array returns null, and a failed envelope is returned for its
        // message.
        if (lastDate.equalsIgnoreCase("null") == false) {

            JSONArray slmIDByMaxInputDateTime = DatabaseFunctions
                    .getSLMIDByMaxInputDateTime(myActivityContext, lastDate,
                            cusID, activitysProgressDialog);
            if (slmIDByMaxInputDateTime == null) {
                return null;
            }
            try {
                JSONObject object = slmIDByMaxInputDateTime.getJSONObject(0);
                if (!object.getBoolean("success")) {
                    return slmIDByMaxInputDateTime;
                }
                JSONArray dataArray = object.getJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    return null;
                }

                lastSLM = dataArray.getJSONObject(0).getString("SlmID");
            } catch (Exception e) {

                e.printStackTrace();
                return null;
            }
            // Keeps the first ten characters, which for the yyyy-MM-dd HH:mm:ss form is the date
            // alone.
            lastDate = lastDate.trim();
            lastDate = lastDate.substring(0, 10);
        }

        // Any mode other than offline counts as online here.
        boolean isOnline = (InteractingWithDatabaseManager
                .getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_OFFLINE) ? false
                : true;

        return DatabaseFunctions.getProductsByOutline(myActivityContext,
                isOnline, categoryID, cusID, merchScenarioID, currentDate,
                lastDate, slmID, String.valueOf(lastSLM),
                productsFinal.getColumns(), companyID, value,
                scenario.hasRange(), activitysProgressDialog,
                createDetailColumns());

    }

    /**
     * Despite its name, this fetches the latest input date for the customer, scenario and
     * category; the caller passes the category id as the fourth argument. It returns the LastDate
     * text of the first row, or null on any failure.
     */
    private String checkIfAnyColumnRequiresLastDate(String date,
                                                    String cusID, String merchScenarios,
                                                    String post) {
        JSONArray result = DatabaseFunctions.getMaxInputDate(myActivityContext,
                date, cusID, merchScenarios, post, activitysProgressDialog);
        if (result == null) {
            return null;
        }
        try {
            JSONObject categoryObject = result.getJSONObject(0);
            if (categoryObject.getBoolean("success") == false) {
                return null;
            }
            JSONArray arrayData = categoryObject.getJSONArray("data");
            if (arrayData != null) {
                return arrayData.getJSONObject(0).getString("LastDate");
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Thin wrappers that pass the shared progress dialog to DatabaseFunctions.
     */
    private JSONArray getScenarioDetailsByScenarioIDFromWS(int scenarioID) {
        return DatabaseFunctions.getScenarioDetailsByScenarioID(
                myActivityContext, scenarioID, activitysProgressDialog);
    }

    private JSONArray getCategoryDetailsByCategoryID(String categoryID) {
        return DatabaseFunctions.getCategoryNameByCategoryID(myActivityContext,
                categoryID, activitysProgressDialog);
    }

    private JSONArray getCompaniesFromWS(String categoryID) {
        return DatabaseFunctions.getCompaniesByCategoryID(myActivityContext,
                categoryID, activitysProgressDialog);
    }

    /**
     * Turns company rows into MerchandiseCompany objects in response order. The first malformed
     * row aborts with a message that includes the underlying error.
     */
    private ArrayList<MerchandiseCompany> addCompaniesToArrayList(
            JSONArray companies) throws Exception {
        JSONObject object;
        ArrayList<MerchandiseCompany> listOfCompanies = new ArrayList<MerchandiseCompany>();

        for (int i = 0; i < companies.length(); i++) {
            try {
                object = companies.getJSONObject(i);
                listOfCompanies.add(new MerchandiseCompany(object
                        .getInt("MerchCompanyID"),
                        object.getString("Name"),
                        object.getString("ShortName")));

            } catch (Exception e) {
                throw new Exception(
                        getString(R.string.MerchandizeActivityNoCompaniesAvailable)
                                + e.getMessage());
            }
        }
        return listOfCompanies;
    }

    // / <summary>
    // / Method <c>addProductNamesToArrayList</c>.
    // / </summary>
    // / <returns>
    // / It adds the Products from the JSONArray to the Product Arraylist.
    // / </returns>
    private void addProductNamesToArrayList(JSONArray products) throws Exception {

        // Builds one product per row in response order and replaces productsFinal's products. It
        // then resets alternateRows to that count, all NULL_ROW, which addProductDataToArrayList
        // relies on. It needs gridXML, since the shown value is read from the key named by grid
        // attribute 0. A company id is set only when the row has a non-null MerchCompanyID.
        JSONObject jsonObject;

        ArrayList<MerchandizingProducts> listOfProducts = new ArrayList<MerchandizingProducts>();
        for (int i = 0; i < products.length(); i++) {
            jsonObject = products.getJSONObject(i);

            MerchandizingProducts newProduct = new MerchandizingProducts(
                    jsonObject.getInt("MerchProductID"),
                    jsonObject.optString("ProductName"),
                    jsonObject.optString("ProductShortName"),
                    jsonObject.optString("Code"));
            newProduct.setSqlShownValue(jsonObject.getString(gridXML
                    .getColumnAttributes().get(0).getDataMember()));
            if (jsonObject.isNull("MerchCompanyID") == false) {
                newProduct.setCompanyID((jsonObject.getString("MerchCompanyID")));
            }

            listOfProducts.add(newProduct);

        }
        productsFinal.setProducts(listOfProducts);
        alternateRows = new int[productsFinal.getProducts().size()];
    }

    /**
     * Fills a products by columns table of cell texts and sets each row's status. Row i of the
     * response must be product i, which holds because addProductNamesToArrayList built the
     * products from the same array. If a row raises JSONException, its remaining cells keep null,
     * which is drawn empty.
     */
    private String[][] addProductDataToArrayList(JSONArray products) {

        JSONObject object;
        // values is sized products by columns, so the columns must already be set and in their
        // final order.
        String[][] values = new String[productsFinal.getProducts().size()][productsFinal
                .getColumns().size()];
		/*
		 * As long as we have products
		 */
        String myVal = null;
        // A SaveAllLines of 1 or 2 marks rows for saving even without edits.
        int saveAllLines = scenario.getSaveAllLines();
        for (int i = 0; i < products.length(); i++) {

            try {
                object = products.getJSONObject(i);
                String MerchProdID;
                if (object.isNull("MerchDataID")) {
					/*
					 * We have NULL MerchProdID which means it's a new row
					 */
                    MerchProdID = "null";

                } else {
					/*
					 * We have a number MerchProdID that means it's an already
					 * saved row
					 */
                    MerchProdID = object.getString("MerchDataID");
                }
				/*
				 * We get the values of the columns
				 */
                for (int p = 0; p < productsFinal.getColumns().size(); p++) {

                    // Saved rows: the MerchDataID is stored on the product so that updates and
                    // deletes can target it, and the cell shows the saved value.
                    if (MerchProdID.equalsIgnoreCase("null") == false) {
                        productsFinal
                                .getProducts()
                                .get(i)
                                .setMerchDataProductID(
                                        Integer.parseInt(MerchProdID));

                        // A null in the saved row's column becomes the text null, shown as an
                        // empty cell.
                        if (object.isNull(productsFinal.getColumns().get(p)
                                .getValueName())) {
                            myVal = "null";
                        } else {
                            myVal = object.getString(productsFinal.getColumns()
                                    .get(p).getValueName());
                        }

                        // The column marking an already replicated row differs by mode: REPLID
                        // offline, copied online.
                        String replID;
                        if (InteractingWithDatabaseManager
                                .getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_OFFLINE) {
                            replID = "REPLID";
                        } else {
                            replID = "copied";
                        }
						/*
						 * The products is already uploaded to the DB
						 */
                        if ((object.isNull(replID) == false && object.getString(replID)
                                .equalsIgnoreCase("null") == false)
                                || alternateRows[i] == NEW_ROW) {
                            // A replicated row stays editable, as EXISTING_ROW, only when the
                            // configuration allows editing synced rows; otherwise it becomes
                            // READONLY_ROW. The status is recomputed for every column and comes
                            // out the same each time.
                            if (mConfiguration.isMerchAllowEditIfSynced()
                                    && alternateRows[i] != NEW_ROW) {
                                alternateRows[i] = EXISTING_ROW;
                            } else {
                                alternateRows[i] = READONLY_ROW;
                            }
                        } else {
							/*
							 * The products is not uploaded to the DB
							 */
                            alternateRows[i] = EXISTING_ROW;
                        }
						/*
						 * When the scenario saves all lines, the rows are
						 * marked to be saved
						 */
                        if (saveAllLines == 1 || saveAllLines == 2) {
                            // Example: with SaveAllLines 1, a saved, unreplicated row turns from
                            // EXISTING_ROW into UPDATED_ROW, so saving rewrites it even if
                            // untouched. READONLY_ROW rows stay read-only.
                            if (alternateRows[i] == EXISTING_ROW) {
                                alternateRows[i] = UPDATED_ROW;
                            } else if (alternateRows[i] != READONLY_ROW) {
                                alternateRows[i] = NEW_ROW;
                            }

                        }
                    } else {

                        // Unsaved rows show the last recorded value, read from the key Last plus
                        // the column's value name, but only in columns that show a last record;
                        // other columns start empty. A non-null last value with SaveAllLines 1 or
                        // 2 marks the row NEW_ROW so that the prefilled values are inserted;
                        // otherwise the status is unchanged.
                        if (productsFinal.getColumns().get(p).hasLastRecord()) {
                            if (object
                                    .isNull("Last"
                                            + productsFinal.getColumns().get(p)
                                            .getValueName())) {
                                myVal = "null";
                            } else {
                                myVal = object.getString("Last"
                                        + productsFinal.getColumns().get(p)
                                        .getValueName());
                            }

                            if (myVal.equalsIgnoreCase("null") == false) {
                                if ((saveAllLines == 1 || saveAllLines == 2)) {
                                    alternateRows[i] = NEW_ROW;
                                }
                            }

                        } else {
                            myVal = "null";
                        }

                    }
                    // Column code 5 is a checkbox column
                    if (myVal.equalsIgnoreCase("1")
                            && productsFinal.getColumns().get(p).getValueName()
                            .contains("udfchar")
                            && productsFinal.getColumns().get(p).getCode() == 5) {
                        // Checkbox udfchar columns show 1 as X and 0 as empty; the save methods
                        // turn X back into 1.
                        myVal = "X";
                    } else if (myVal.equalsIgnoreCase("0")
                            && productsFinal.getColumns().get(p).getValueName()
                            .contains("udfchar")
                            && productsFinal.getColumns().get(p).getCode() == 5) {
                        myVal = "";
                    }

                    values[i][p] = myVal;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return values;
    }

    // / <summary>
    // / Method <c>addColumnsToArrayList</c>.
    // / </summary>
    // / <returns>
    // / It adds the Columns from the JSONArray to the Product Arraylist.
    // / </returns>
    private void addColumnsToArrayList(JSONArray columnDetails)
            throws JSONException {
        // Builds the grid columns from the scenario column rows. For each row and each candidate
        // name, Show plus the name set to 1 shows the column and 2 shows it with a last record;
        // anything else, null included, hides it. The type code follows the name: udfdate 2,
        // udfchar 1 or 5, udfmoney 3, udfint 4, Price and Face 3, udffloat 3. The title comes from
        // the name plus Title.
        JSONObject object;

        ArrayList<MerchandizingProductColumns> listOfColumns = new ArrayList<MerchandizingProductColumns>();

        /*
		 * We check what colulmns we have to enable for the products
		 */
        String[] arrayOfColumns = columnsParameters();

        // Columns are added in row order, and in candidate order within a row.
        for (int i = 0; i < columnDetails.length(); i++) {

            object = columnDetails.getJSONObject(i);

            /*
			 * We check one by one each column to see if it is shown.
			 */
            for (String columnName : arrayOfColumns) {
                String MerchColum;
                if (object.isNull("Show" + columnName)) {
                    MerchColum = "null";
                } else {
                    MerchColum = object.getString("Show" + columnName);
                }

				/*
				 * OPTION 1 is show column (no last record) OPTION 2 is show
				 * column (with last record)
				 */
                if (MerchColum.equalsIgnoreCase(EXISTING_ROW + "")
                        || MerchColum.equalsIgnoreCase(NEW_ROW + "")) {
                    // Column codes: 1 string, 2 date, 3 float, 4 int, 5 checkbox
                    if (columnName.toLowerCase().startsWith("udfdate")) {

                        String SQL = "SQL" + columnName;
                        String SQLValue;
                        // The SQL parameter key is SQL plus the name, with every lowercase u made
                        // uppercase; for example, udfdate1 gives SQLUdfdate1. A missing date
                        // parameter is kept as the text null, while the other types use Java null.
                        if (object.isNull(SQL.replace("u", "U"))) {
                            SQLValue = "null";
                        } else {
                            SQLValue = object.getString(SQL.replace("u", "U"));
                        }
                        listOfColumns
                                .add(new MerchandizingProductColumns(
                                        object.getString(columnName + "Title"),
                                        columnName,
                                        2,
                                        SQLValue, false));
                    } else if (columnName.toLowerCase().startsWith("udfchar")) {
                        String SQL = "SQL" + columnName;
                        int columnType = 1;
                        String SQLValue;
                        if (!object.isNull(SQL.replace("u", "U"))) {
                            SQLValue = object.getString(SQL.replace("u", "U"));
                        } else {
                            SQLValue = null;
                        }

                        // An empty or null parameter is dropped. Otherwise the column becomes a
                        // checkbox, code 5, only when its parameter splits into exactly 0 and 1.
                        if (SQLValue == null || SQLValue.equalsIgnoreCase("null")
                                || SQLValue.equalsIgnoreCase("")) {
                            SQLValue = null;
                        } else {
                            // Example: 0,1 gives a checkbox, while 0,1,2 or 1,0 keep code 1 with
                            // the list as the parameter.
                            String[] libTable = SQLValue.split(",");
                            if ((libTable.length == 2)
                                    && libTable[0].equalsIgnoreCase("0")
                                    && libTable[1].equalsIgnoreCase("1")) {
                                columnType = 5;
                            }
                        }
                        listOfColumns
                                .add(new MerchandizingProductColumns(
                                        object.getString(columnName + "Title"),
                                        columnName, columnType, SQLValue, false));
                    } else if (columnName.toLowerCase().startsWith("udfmoney")) {
                        String SQL = "SQL" + columnName;
                        String SQLValue;
                        if (object.isNull(SQL.replace("u", "U"))) {
                            SQLValue = null;
                        } else {
                            SQLValue = object.getString(SQL.replace("u", "U"));
                        }
                        listOfColumns
                                .add(new MerchandizingProductColumns(
                                        object.getString(columnName + "Title"),
                                        columnName,
                                        3,
                                        SQLValue, false));

                    } else if (columnName.toLowerCase().startsWith("udfint")) {
                        String SQL = "SQL" + columnName;
                        String SQLValue;
                        if (object.isNull(SQL.replace("u", "U"))) {
                            SQLValue = null;
                        } else {
                            SQLValue = object.getString(SQL.replace("u", "U"));
                        }
                        listOfColumns
                                .add(new MerchandizingProductColumns(
                                        object.getString(columnName + "Title"),
                                        columnName,
                                        4,
                                        SQLValue, false));

                    } else if (columnName.equalsIgnoreCase("price")
                            || (columnName.equalsIgnoreCase("face"))) {
                        // Price and Face carry no SQL parameter.
                        listOfColumns
                                .add(new MerchandizingProductColumns(
                                        object.getString(columnName + "Title"),
                                        columnName,
                                        3));
                    } else if (columnName.toLowerCase().startsWith("udffloat")) {
                        String SQL = "SQL" + columnName;
                        String SQLValue;
                        if (object.isNull(SQL.replace("u", "U"))) {
                            SQLValue = null;
                        } else {
                            SQLValue = object.getString(SQL.replace("u", "U"));
                        }
                        listOfColumns
                                .add(new MerchandizingProductColumns(
                                        object.getString(columnName + "Title"),
                                        columnName,
                                        3,
                                        SQLValue, false));

                    }

                    // Option 2 also marks the column just added as having a last record.
                    if (MerchColum.equalsIgnoreCase("2")) {
                        listOfColumns.get(listOfColumns.size() - 1)
                                .setLastRecord(true);
                    }
                }
            }
        }
        productsFinal.setColumns(listOfColumns);
    }

    /**
     * Fixed candidate column names, in the order the grid columns are first built, followed by any
     * extra field names from the configuration.
     */
    private String[] columnsParameters() {
        String[] a = {"Price", "Face", "udfchar1", "udfchar2", "udfchar3",
                "udfint1", "udfint2", "udfint3", "udffloat1", "udffloat2",
                "udffloat3", "udfmoney1", "udfmoney2", "udfmoney3",
                "udfdate1", "udfdate2", "udfdate3"};
        String[] b = mConfiguration.getMerchExtraFields();
        return ArrayUtils.JoinArrays(a, b);
    }

    /**
     * Parses the scenario XML into gridXML and copies any parse error into the returned result.
     * gridXML is replaced even when parsing fails.
     */
    private ConversionResult getAndParseXML() {

        ConversionResult conversionResult = new ConversionResult();
        String xml = scenario.getXml();
        gridXML = new MerchandiseGridXMLParsing(myActivityContext, xml);
        if (gridXML.hasErrorOccured()) {
            conversionResult.setErrorOccured(true);
            conversionResult.setErrorMessage(gridXML.getErrorMessage());
        }
        return conversionResult;
    }

    /**
     * Sizes the corner cell above the product column. Its width comes from grid attribute 0 and
     * its height is 40, both in dp times density, with the same 2 dp right and bottom margin as
     * every other cell. Example: width 120 at density 1.5 gives 180 by 60 pixels.
     */
    private void setFirstItem() {
        float scale = getResources().getDisplayMetrics().density;
        int margin = (int) (2 * scale);
        int width = gridXML.getColumnAttributes().get(0).getWidth();

        TextView firstItem = (TextView) findViewById(R.id.FirstItemInMerchandizingProductGrid);
        firstItem.setBackgroundColor(bgHighlightColor);
        TableRow.LayoutParams params = new TableRow.LayoutParams((int) (width * scale),
                (int) (40 * scale));
        params.setMargins(0, 0, margin, margin);
        firstItem.setLayoutParams(params);
        firstItem.setText(gridXML.getColumnAttributes().get(0).getName());
        firstItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

    }

    /**
     * Builds one header row with a cell per data column. Header j takes its width from grid
     * attribute j + 1 when there is one, else 120 dp. For example, 3 attributes and 4 columns give
     * XML widths for headers 0 and 1 and 120 for headers 2 and 3.
     */
    private void fillHeaders(MerchandizeLayoutManager productsFinal2) {

        // Here we fill the headers of the grid with the columns
        TableLayout headersTableLayout = (TableLayout) findViewById(R.id.MerchandizingFixedHeaders);
        headersTableLayout.removeAllViews();

        int j = 0;
        TableRow headerTableRow = new TableRow(this);
        headerTableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        float scale = getResources().getDisplayMetrics().density;
        int margin = (int) (2 * scale);
        for (j = 0; j < productsFinal2.getColumns().size(); j++) {
            int width;

            if ((gridXML.getColumnAttributes() != null)
                    && (gridXML.getColumnAttributes().size() - 1 > j)) {
                width = gridXML.getColumnAttributes().get(j + 1).getWidth();
            } else {
                width = 120;
            }

            TextView headerTextView = new TextView(this);
            headerTextView.setBackgroundColor(bgHighlightColor);

			/*
			 * For the header we have 40 hight and X width depending on the
			 * screen density.
			 */
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    (int) (width * scale), (int) (40 * scale));
            params.setMargins(0, 0, margin, margin);
            headerTextView.setLayoutParams(params);
            headerTextView.setText(productsFinal2.getColumns().get(j).getName());
            headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            headerTableRow.addView(headerTextView);
        }

        headersTableLayout.addView(headerTableRow);

    }

    /**
     * Rebuilds the fixed product column, one row per product showing its shown value. Each cell's
     * view id is its row index, which ProductOnClickListener uses to index its selection.
     */
    private void fillFirstColumn(MerchandizeLayoutManager productsFinal2) {

        // Here we fill the first column of the grid with the products
        TableLayout leftTableLayout = (TableLayout) findViewById(R.id.MerchandizingFixedColumns);
        leftTableLayout.removeAllViews();
        int i = -1;
        TableRow leftTableRow = new TableRow(this);
        leftTableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        float scale = getResources().getDisplayMetrics().density;

        int margin = (int) (2 * scale);
        int width;

        if (gridXML.getColumnAttributes() != null) {
            width = gridXML.getColumnAttributes().get(0).getWidth();
        } else {
            width = 120;
        }
        // The selection listener is kept when the row count is unchanged, so a rebuild restores
        // the highlights. A different count, as after adding products, starts a new listener and
        // clears the selection.
        Boolean redo = false;
        if (productOnClickListener != null) {
            if (productOnClickListener.getSelectedRows().length == productsFinal2
                    .getProducts().size()) {
                redo = true;
            } else {
                productOnClickListener = new ProductOnClickListener(
                        productsFinal2.getProducts().size());

            }
        } else {

            productOnClickListener = new ProductOnClickListener(productsFinal2
                    .getProducts().size());

        }

        for (i = 0; i < productsFinal2.getProducts().size(); i++) {
            leftTableRow = new TableRow(this);
            leftTableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            TextView rowTextview = new TextView(this);
            rowTextview.setId(i);
            rowTextview.setLayoutParams(new TableRow.LayoutParams(
                    (int) (width * getResources().getDisplayMetrics().density),
                    (int) (40 * getResources().getDisplayMetrics().density)));
            rowTextview.setBackgroundColor(bgHighlightColor);
			/*
			 * For the header we have 40 height and X width depending on the
			 * screen density.
			 */
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    (int) (width * scale), (int) (40 * scale));
            params.setMargins(0, 0, margin, margin);
            rowTextview.setLayoutParams(params);

            rowTextview.setText(productsFinal2.getProducts().get(i)
                    .getSqlShownValue());

            rowTextview.setPadding(
                    (int) (3 * getResources().getDisplayMetrics().density), 5,
                    5, 5);
            rowTextview.setGravity(Gravity.CENTER_VERTICAL);
            rowTextview.setOnClickListener(productOnClickListener);
            rowTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            // Only rows clicked at least once are recolored: red when selected, the highlight
            // color when not.
            if (redo
                    && productOnClickListener.hasBeenClicked
                    .get(i)) {

                if (productOnClickListener.row[i] == false) {

                    rowTextview.setBackgroundColor(bgHighlightColor);
                    productOnClickListener.row[i] = false;
                } else {

                    rowTextview.setBackgroundColor(Color.RED);
                    productOnClickListener.row[i] = true;
                }

            }
            leftTableRow.addView(rowTextview);
            leftTableLayout.addView(leftTableRow);

        }

    }

    /**
     * Toggles row selection on click: a row's cell turns red when selected and returns to the
     * highlight color on the next click. row holds the current selection by row index, and
     * hasBeenClicked records every row ever toggled, which is used to restore colors after a
     * rebuild.
     */
    private class ProductOnClickListener implements View.OnClickListener {

        boolean[] row; // helps to find the selected rows in the layout

        BitSet hasBeenClicked;

        public ProductOnClickListener(int size) {
            // Selection starts empty for every row.
            row = new boolean[size];
            hasBeenClicked = new BitSet();
        }

        public boolean[] getSelectedRows() {
            return row;
        }

        @Override
        public void onClick(View clickedProductCell) {
            hasBeenClicked.set(clickedProductCell.getId(), true);
            if (!row[clickedProductCell.getId()]) {
                clickedProductCell.setBackgroundColor(Color.RED);
                row[clickedProductCell.getId()] = true;

            } else {
                clickedProductCell.setBackgroundColor(bgHighlightColor);
                row[clickedProductCell.getId()] = false;

            }
        }
    }

    /**
     * Rebuilds the data cells and productValues together. Cells are added row by row and each
     * appends exactly one entry, so entry i * column count + j stays in step with cell (i, j).
     * Cells of READONLY_ROW rows get no click listener and a null entry.
     */
    private void fillTableLayout(MerchandizeLayoutManager productsFinal2,
                                 String[][] valueTable) {

        // Here we fill the grid with the values of the products
        TableLayout leftTableLayout = (TableLayout) findViewById(R.id.MerchandizingTableLayout);
        leftTableLayout.removeAllViews();
        // Cleared here because every entry is added again below; leftover entries would break the
        // index rule.
        productValues.clear();
        int i = 0;
        float scale = getResources().getDisplayMetrics().density;
        int margin = (int) (2 * scale);
        for (i = 0; i < productsFinal2.getProducts().size(); i++) {
            TableRow leftTableRow = new TableRow(this);
            leftTableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            int j = 0;
            for (j = 0; j < productsFinal2.getColumns().size(); j++) {
                int width;

                // Cell width follows the same rule as the headers, so each column lines up with
                // its header.
                if (gridXML.getColumnAttributes() != null
                        && gridXML.getColumnAttributes().size() - 1 > j) {
                    width = gridXML.getColumnAttributes().get(j + 1).getWidth();
                } else {
                    width = 120;
                }

                TextView headerTextView = new TextView(this);
                headerTextView.setBackgroundColor(bgHighlightColor);

				/*
				 * Each cell is 40 high and as wide as its column.
				 */
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        (int) (width * scale), (int) (40 * scale));
                params.setMargins(0, 0, margin, margin);
                headerTextView.setLayoutParams(params);

                headerTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                // Both null and the text null show as an empty cell.
                if (valueTable[i][j] != null
                        && valueTable[i][j].equalsIgnoreCase("null") == false) {
                    headerTextView.setText(valueTable[i][j]);
                    // With old-record marking on, a shown value in a last-record column turns cyan
                    // unless the row is NULL_ROW.
                    if (mConfiguration.isMerchMarkOldRecords()
                            && productsFinal2.getColumns().get(j).hasLastRecord()
                            && alternateRows[i] != NULL_ROW) {

                        headerTextView.setBackgroundColor(Color.CYAN);
                    }
                }

                ProductTableLayoutListenerImplementation listener = null;


                if (alternateRows[i] != READONLY_ROW) {
                    // The listener receives the cell view, the column code, a label made of the
                    // product and column names, the column's SQL parameter, its own index in
                    // productValues, the column count, the column's data member and the highlight
                    // color.
                    listener = new ProductTableLayoutListenerImplementation(
                            myActivityContext, headerTextView, columnCode(i, j),
                            rowNumberAndColumnName(i, j),
                            productsFinal2.getColumns().get(j).getSQLParameter(),
                            productValues.size(),
                            productsFinal2.getColumns().size(), columnDataMember(j),
                            bgHighlightColor);
                    headerTextView.setOnClickListener(listener);

                }
                // The entry is added even when null, so positions stay aligned with cells.
                productValues.add(listener);
				/*
				 * Read-only cells get no listener.
				 */
                leftTableRow.addView(headerTextView);

            }
            leftTableLayout.addView(leftTableRow);

        }
    }

    /**
     * Back with unsaved changes shows the exit dialog and consumes the key. Otherwise, after a
     * save, the result is set to SAVE_AND_EXIT and the default back handling closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rowsChanged) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        myActivityContext);
                alert.setMessage(R.string.MerchandizeActivityExitWithoutSavingDialog);
                alert.setCancelable(true).setPositiveButton("Exit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                myActivityContext.setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.cancel();
                            }
                        });
                AlertDialog exitWhileModificationsAreNotSaved = alert.create();
                exitWhileModificationsAreNotSaved.show();
                return true;

            } else if (hasAtLeastSavedOnce) {
                this.setResult(SAVE_AND_EXIT);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirrors a horizontal scroll of the header onto the body and the reverse, so header cells
     * stay above their columns.
     */
    @Override
    public void onScrollChanged(CustomHorizontalScrollView scrollView, int x,
                                int y, int oldx, int oldy) {
        if (scrollView == scrollOne) {
            scrollTwo.scrollTo(x, y);
        } else if (scrollView == scrollTwo) {
            scrollOne.scrollTo(x, y);
        }
    }

    /**
     * Shown when the selected category or company is not in its list; OK ends the activity with
     * SAVE_AND_EXIT.
     */
    private void showErrorDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(myActivityContext);
        alert.setMessage(R.string.MerchandizeActivityErrorDialogMessage);
        alert.setCancelable(false).setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        myActivityContext.setResult(SAVE_AND_EXIT);
                        finish();
                    }
                });

        AlertDialog alertE = alert.create();
        alertE.show();

    }

    /**
     * Label for a cell, made of the product's shown value and the column name; for example, P1 and
     * Price give P1 : Price.
     */
    private String rowNumberAndColumnName(int i, int j) {
        StringBuilder rowNumberAndColumn = new StringBuilder();
        rowNumberAndColumn.append(
                productsFinal.getProducts().get(i).getSqlShownValue());
        rowNumberAndColumn.append(" : ");
        rowNumberAndColumn.append(productsFinal.getColumns().get(j).getName());

        return rowNumberAndColumn.toString();
    }

    /**
     * The code depends on the column alone; the row index is not used.
     */
    private int columnCode(int i, int j) {

        return productsFinal.getColumns().get(j).getCode();
    }

    /**
     * Column j's data member is at grid attribute j + 1, since attribute 0 is the product column.
     */
    private String columnDataMember(int j) {

        return gridXML.getColumnAttributes().get(j + 1).getDataMember();
    }

    /**
     * Draws the grid from productsFinal and the value table. fillTableLayout comes last and reads
     * alternateRows, so the statuses must be set before this is called.
     */
    private void createLayoutGeneralMethod(String[][] valueTable) {

        setFirstItem();
        fillHeaders(productsFinal);
        fillFirstColumn(productsFinal);
        fillTableLayout(productsFinal, valueTable);
    }

    /**
     * Handles the menu items by shortcut. b behaves like the back key and returns SAVE_AND_EXIT
     * only after a save. s and e start Save&Next and Save&Exit with the current company and the
     * saved category.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getAlphabeticShortcut() == 'b') {
                if (rowsChanged) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            myActivityContext);
                    alert.setMessage(R.string.MerchandizeActivityExitWithoutSavingDialog);
                    alert.setCancelable(true).setPositiveButton("Exit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    myActivityContext.setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                    alert.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.cancel();
                                }
                            });
                    AlertDialog exitWhileModificationsAreNotSaved = alert
                            .create();
                    exitWhileModificationsAreNotSaved.show();

                } else {
                    if (hasAtLeastSavedOnce)
                        myActivityContext.setResult(SAVE_AND_EXIT);
                    finish();
                }
            }
            if (item.getAlphabeticShortcut() == 's') {
                int[] table = {SAVE_AND_NEXT, CompanyID, savedCategoryID};
                showAsyncTask(SAVE_DATA, table);
            }
            if (item.getAlphabeticShortcut() == 'e') {
                int[] table = {SAVE_AND_EXIT, CompanyID, savedCategoryID};
                showAsyncTask(SAVE_DATA, table);
            }
            return true;
        }
    };


    /**
     * With hasCancel, Exit ends the activity with exitType and Cancel only closes the dialog.
     * Without it, a single OK closes the dialog.
     */
    private void showDialog(boolean hasCancel, String text, final int exitType) {


        AlertDialog.Builder alert = new AlertDialog.Builder(myActivityContext);
        if (hasCancel) {
            alert.setMessage(text);
            alert.setCancelable(true).setPositiveButton("Exit",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            myActivityContext.setResult(exitType);
                            finish();
                        }
                    });
            alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            dialog.cancel();
                        }
                    });
            AlertDialog exitWhileModificationsAreNotSaved = alert.create();
            exitWhileModificationsAreNotSaved.show();
        } else {
            alert.setMessage(text);

            alert.setCancelable(true).setNeutralButton("OK",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog saveDataMessage = alert.create();
            saveDataMessage.show();

        }
    }

    /**
     * Reads the current texts of the first rows rows by walking productValues in row-major order.
     * Read-only cells have no listener, so their text is read from child j of row i in the
     * TableLayout instead. Must run before fillTableLayout clears productValues.
     */
    private String[][] getLocalValuesFromGrid(int rows, int columns) {
        String[][] values = new String[rows][columns];
        int position = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                ProductTableLayoutListenerImplementation listener = productValues
                        .get(position);
                if (listener != null) {
                    values[i][j] = listener.getTextView().getText().toString();
                } else {
                    TableLayout grid = (TableLayout) findViewById(R.id.MerchandizingTableLayout);
                    values[i][j] = ((TextView) ((TableRow) grid.getChildAt(i))
                            .getChildAt(j)).getText().toString();
                }
                position++;
            }
        }
        return values;
    }

    private class SendDataToWSAsyncTask extends
            AsyncTask<Integer, Void, IResult> {

        /**
         * code is the request's result code and SLM the database mode; both are set in
         * doInBackground and read in onPostExecute.
         */
        int code;
        int SLM;

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = new ProgressDialog(myActivityContext);
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(
                    myActivityContext, activitysProgressDialog,
                    myActivityContext
                            .getString(R.string.MerchandizeActivityProgressDialogSavingData)));
            activitysProgressDialog.setCancelable(false);

        }

        @Override
        protected IResult doInBackground(Integer... values) {
            code = values[0];

            IResult result;
            // Mode 2 saves to the local database
            if ((SLM = InteractingWithDatabaseManager
                    .getOfflineOnlineCode(myActivityContext)) == SharedPreferencesManager.MODE_OFFLINE) {
                // values[1] and values[2] are the company and the category to save under.
                result = sendDataToLocalDB(values[1], values[2]);
            } else {
                // Online, the company is copied to savingCompanyID for the insert statements, and
                // the category comes from the savedCategoryID field.
                savingCompanyID = values[1];
                result = sendDataToWS();
            }

            return result;
        }

        @Override
        protected void onPostExecute(IResult result) {
            // A save error shows a message and leaves the grid and its state as they were.
            dismissActivitysProgressDialog();
            if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
                return;
            }
            // Fresh table for this save. On each successful path below, exactly one of the three
            // flag rows is set to true, and performActionAfterPrinting acts on it.
            attributesAfterScriptExecution = new Object[6][2];
            attributesAfterScriptExecution[0][0] = "Code";
            attributesAfterScriptExecution[1][0] = "Param";
            attributesAfterScriptExecution[2][0] = "Text";

            attributesAfterScriptExecution[3][0] = "showAsyncTask";
            attributesAfterScriptExecution[4][0] = "showDialog";
            attributesAfterScriptExecution[5][0] = "finishActivity";

            // Offline outcome. For Save&Exit and Save&Next, the result code is SAVE_AND_EXIT when
            // nothing changed but an earlier save happened, a cancel code when nothing was ever
            // saved, and the request code otherwise; the activity is then set to finish. For a
            // company or category change, the grid is reloaded by fetching companies for the
            // selected category.
            if (SLM == 2) {
                if (code != SAVE_CHANGE_COMPANY && code != SAVE_CHANGE_CATEGORY) {
                    if (rowsChanged == false) {
                        if (hasAtLeastSavedOnce) {
                            myActivityContext.setResult(SAVE_AND_EXIT);
                        } else {
                            if (code == SAVE_AND_EXIT) {
                                myActivityContext.setResult(RESULT_CANCELED);
                            } else {
                                myActivityContext
                                        .setResult(RESULT_CANCELED_AND_NEXT);
                            }
                        }

                    } else {
                        myActivityContext.setResult(code);
                    }
                    // Finish flag; performActionAfterPrinting ends the activity when it sees it.
                    attributesAfterScriptExecution[5][1] = "true";
                } else {
                    // needsClearing makes createDownToolbar rebuild the grid after the reload.
                    needsClearing = true;
                    int[] table = {selectedCategoryID};
                    if (code == SAVE_CHANGE_CATEGORY) {
                        CompanyID = -2;
                    }
                    attributesAfterScriptExecution[3][1] = "true";
                    attributesAfterScriptExecution[1][1] = table;
                }
                // Set after any offline save that reaches here, including one with no changes.
                hasAtLeastSavedOnce = true;
            } else {
                // Online outcome: after the envelope check, the jsonresult text is parsed as an
                // array whose entries carry MerchDataID values.
                JSONArray JSONresult = (JSONArray) result.getResult();
                if (JSONresult == null) {
                    showInformativeMessage("Problem when extracting the data");
                    return;
                }

                try {
                    JSONObject object = JSONresult.getJSONObject(0);
                    if (object.getBoolean("success") == false) {
                        showInformativeMessage(object
                                .getString("description"));
                        return;
                    }
                    JSONresult = new JSONArray(object.getString("jsonresult"));
                    hasAtLeastSavedOnce = true;
                    // No failed rows: the same choices as offline, without the check on an earlier
                    // save.
                    if (JSONresult.length() == 0) {
                        if (code != SAVE_CHANGE_COMPANY
                                && code != SAVE_CHANGE_CATEGORY) {
                            if (rowsChanged == false) {
                                if (code == SAVE_AND_EXIT) {
                                    myActivityContext.setResult(RESULT_CANCELED);
                                } else {
                                    myActivityContext
                                            .setResult(RESULT_CANCELED_AND_NEXT);
                                }
                            } else {
                                myActivityContext.setResult(code);
                            }
                            attributesAfterScriptExecution[5][1] = "true";
                        } else {
                            needsClearing = true;
                            int[] table = {selectedCategoryID};

                            if (code == SAVE_CHANGE_CATEGORY) {
                                CompanyID = -2;
                            }
                            attributesAfterScriptExecution[3][1] = "true";
                            attributesAfterScriptExecution[1][1] = table;
                        }
                    } else {

                        // Some rows failed. The message lists each product whose MerchDataID
                        // matches a failed id, and the dialog flag is set instead of the finish
                        // flag. Example: failed id 12 on a product named Soda gives All Data saved
                        // but..., followed by Product Soda was not updated.
                        String saveDataMessage = "All Data saved but...\n";

                        for (int i = 0; i < JSONresult.length(); i++) {
                            object = JSONresult.getJSONObject(i);
                            int failID = object.getInt("MerchDataID");

                            for (int p = 0; p < productsFinal.getProducts()
                                    .size(); p++) {
                                if (failID == productsFinal.getProducts().get(p)
                                        .getMerchDataProductID()) {
                                    saveDataMessage = saveDataMessage
                                            + "Product "
                                            + productsFinal.getProducts().get(p)
                                            .getProductName()
                                            + " was not updated.\n";

                                    break;
                                }
                            }
                        }
                        // Row 0 holds the request code, used as the dialog's exit result.
                        attributesAfterScriptExecution[0][1] = code;
                        attributesAfterScriptExecution[4][1] = "true";
                        attributesAfterScriptExecution[2][1] = saveDataMessage;

                    }
                } catch (JSONException e) {
                    showInformativeMessage(e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }
            // Changes or local commands lead straight to the after-save script. Otherwise a
            // no-changes warning is shown, and its OK runs the script.
            if (rowsChanged == true || transactions != 0) {
                setAttributesAfterScriptExecution(attributesAfterScriptExecution);
                startScriptingAction();
            } else {

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        myActivityContext);
                alert.setPositiveButton(R.string.OKAlertBtn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                setAttributesAfterScriptExecution(attributesAfterScriptExecution);
                                startScriptingAction();
                            }
                        });
                alert.setTitle(R.string.MerchandizeActivityWarning);

                alert.setMessage(R.string.MerchandizeActivityNoChanges);
                alert.create().show();

            }

        }

        /**
         * Runs the AFTER_SAVE script for this task, with this activity as the host.
         */
        private void startScriptingAction() {
            MerchandizingScripting scripting = new MerchandizingScripting(
                    myActivityContext, String.valueOf(SLMTaskID));
            scripting
                    .executeScript(
                            MerchandizingScripting.ScriptingEnum.AFTER_SAVE,
                            MerchandizeActivity.this);
        }

    }

    /**
     * Runs after a cell edit. The AFTER_VALUE_CHANGED script receives the task, customer and
     * salesman ids, the cell name, the new value and its position, plus productValues and
     * productsFinal.
     */
    @Override
    public void gridCellClickEventCompleted(int position,
                                            String gridCellName, String value) {
        MerchandizingScripting scripting = new MerchandizingScripting(
                myActivityContext, String.valueOf(SLMTaskID), CusID, SlmID,
                gridCellName, value, position, productValues, productsFinal);
        scripting
                .executeScript(
                        MerchandizingScripting.ScriptingEnum.AFTER_VALUE_CHANGED,
                        this);
    }

    /**
     * Entry point for the post-save flow. The text false, in any case, skips printing and applies
     * the recorded actions at once. Any other text is the template sent to the printing activity,
     * and its return applies the actions.
     */
    public void startPocketBizPrinting(String PBprintoutTemplateXML) {
        if (!PBprintoutTemplateXML.equalsIgnoreCase("false")) {
            goToPocketBizPrinting(PBprintoutTemplateXML);
        } else {
            performActionAfterPrinting();
        }
    }

    /**
     * Starts an external Bluetooth printing activity by explicit component. It passes the visit id
     * as the single document, the salesman id, the template as the single printout, the Invoice
     * type and one copy. When that activity is not installed, a MissingApp dialog is shown
     * instead.
     */
    private void goToPocketBizPrinting(String printoutTemplateXML) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("gr.mivilin.pocketbizprinting",
                    "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));

            String[] invoicesArray = {mSessionParams.getVisitID()};

            intent.putExtra("documentIDs", invoicesArray);
            intent.putExtra("slmid",
                    String.valueOf(mSessionParams.getCurrentSlm().getSlmid()));
            String[] printoutTemplateXMLArrayList = {printoutTemplateXML};

            intent.putExtra("printoutIDs", printoutTemplateXMLArrayList);
            intent.putExtra("PrintingType", "Invoice");
            int[] copiesArray = {1};

            intent.putExtra("Copies", copiesArray);

            startActivityForResult(intent, POCKET_BIZ_PRINTING_CODE);
        } catch (ActivityNotFoundException anfe) {

            DialogFragment newFragment = new MissingApp();
            Bundle args = new Bundle();
            args.putInt("mAppTitle", 2);
            newFragment.setArguments(args);
            newFragment.show(getFragmentManager(), "MissingappDialog");
        }
    }

    /**
     * The printing result code is not checked; any return from printing applies the recorded
     * actions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {

        if (requestCode == POCKET_BIZ_PRINTING_CODE) {
            performActionAfterPrinting();
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Scans the action table in row order and acts on the first true flag. showAsyncTask reloads
     * companies with the table in row 1. showDialog shows row 2's text with row 0's code as the
     * exit result. finishActivity ends the activity. The Code, Param and Text rows match none of
     * these names and are passed over; a flag never set reads as null, not true.
     */
    private void performActionAfterPrinting() {

        Object[][] afterScriptExecution = getAttributesAfterScriptExecution();
        for (Object[] objects : afterScriptExecution) {
            if (String.valueOf(objects[0]).equalsIgnoreCase("finishActivity")) {
                if (String.valueOf(objects[1]).equalsIgnoreCase("true")) {
                    finish();
                }
                continue;
            }
            if (String.valueOf(objects[0]).equalsIgnoreCase("showAsyncTask")) {
                if (String.valueOf(objects[1]).equalsIgnoreCase("true")) {
                    showAsyncTask(GET_COMPANIES,
                            (int[]) afterScriptExecution[1][1]);
                    break;
                }
                continue;
            }
            if (String.valueOf(objects[0]).equalsIgnoreCase("showDialog")) {
                if (String.valueOf(objects[1]).equalsIgnoreCase("true")) {
                    showDialog(true, String.valueOf(afterScriptExecution[2][1]),
                            (Integer) afterScriptExecution[0][1]);
                    break;
                }
            }
        }

    }

    /**
     * Public getter and setter for the action table that performActionAfterPrinting reads.
     */
    public Object[][] getAttributesAfterScriptExecution() {
        return attributesAfterScriptExecution;
    }

    public void setAttributesAfterScriptExecution(
            Object[][] attributesAfterScriptExecution) {
        this.attributesAfterScriptExecution = attributesAfterScriptExecution;
    }

    /**
     * The first resume comes before the grid exists. Later resumes, such as after the camera or
     * printing screens, redraw the product column, keeping the selection when the row count is
     * unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstTime) {
            firstTime = false;
        } else {
            refillFirstColumn();
        }
    }

    /**
     * Interface callback that redraws the product column from productsFinal.
     */
    @Override
    public void refillFirstColumn() {
        fillFirstColumn(productsFinal);

    }
}
