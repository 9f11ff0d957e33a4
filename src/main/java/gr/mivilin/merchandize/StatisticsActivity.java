/*
 * Shows one configurable report as a grid: the report definition arrives serialized in the
 * launching intent, its criteria are fetched and turned into input controls in an end-side drawer,
 * and closing that drawer runs the report query and rebuilds the grid. Criteria loading is a chain
 * of AsyncTasks (FetchReportCriteriaAsync, then either the two entity tasks or the SQL-values
 * task) that normally ends in setReportCriteria, which either opens the drawer or runs the report
 * at once. FetchSpecificReportAsyncTask substitutes session placeholders and criterion values into
 * the SQL and runs it offline, online or in hybrid mode; createLayout then combines the JSON rows
 * with the report's XML grid layout. Tapping a row follows its drill-down action, long-pressing
 * starts multi-select, and the menu exports the grid to an .xls workbook. The tasks share the
 * activity's fields, including the inherited progress dialog they show and dismiss.
 */
package gr.mivilin.merchandize;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.getkeepsafe.taptargetview.TapTarget;
import com.mikepenz.iconics.IconicsDrawable;
import com.toptoche.searchablespinnerlibrary.SearchableListDialog;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.core.XMLParser;
import gr.mivilin.customcontrols.PBDateControl;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.dialogfragments.MissingApp;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.grid.FixedHeadersGridTableLayout;
import gr.mivilin.grid.GridColumnAttributes;
import gr.mivilin.grid.GridRow;
import gr.mivilin.managers.TapTarget.TapTargetManager;
import gr.mivilin.merchandize.signature.NewSignatureActivity;
import gr.mivilin.merchandize.signature.SignatureActivity;
import gr.mivilin.merchandizeClasses.HTMLReportObj;
import gr.mivilin.merchandizeClasses.KeyValueDataReportObject;
import gr.mivilin.merchandizeClasses.RCSqlItem;
import gr.mivilin.merchandizeClasses.ReportCriteria;
import gr.mivilin.merchandizeClasses.ReportDrillDownExtras;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.scripting.ReportsScripting;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usageclasses.FormatFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class StatisticsActivity extends ThemeActivity {

    /**
     * Subfolder name used both under the app's working folder and at the end of the public
     * Documents path, so both exported copies land in folders called Exports.
     */
    private final String EXPORT_FOLDER = "Exports";
    private final String EXPORT_FOLDER_DOCUMENTS = "Documents";

    /**
     * Grid currently on screen. createLayout replaces it on every report run that returns rows,
     * and selection, export and multi-report code read it. It stays null until the first grid is
     * drawn, which is why SaveAsExcel and selectAllRows check it.
     */
    private FixedHeadersGridTableLayout gridLayout;
    /**
     * Rows behind the grid. Index 0 is the header row, which has no drill-down object, and index n
     * is the data row drawn as grid row n, so the row positions captured by the click listeners
     * index straight into this list.
     */
    private ArrayList<GridRow> rows;
    /**
     * Deserialized from the SELECTED_REPORT extra in onCreate, onResume and onActivityResult; it
     * supplies the title, the SQL, the grid layout XML, the report code used to load criteria and
     * the report type checked by the menu.
     */
    private Reports selectedReport;
    /**
     * Non-script criteria whose controls sit in the drawer, in the order the database returned
     * them. Null until a criteria list is parsed; transformQuery replaces each one's placeholder
     * with the value its control holds.
     */
    private ArrayList<ReportCriteria> criterias;

    /**
     * Intent extra key carrying a Reports object serialized by ObjectSerializeDeserialize; this
     * activity reads it on start and also writes it when it launches a drill-down report.
     */
    public static final String SELECTED_REPORT = "selectedReport";
    public static final String SELECTED_REQUESTID = "selectedRequestId";

    /**
     * Integer extra that decides which ID extras are read: 1, 6 and 9 are handled when extras are
     * read, and drill-down launches from this class pass 1 (with a customer) or 2 (without).
     */
    public static final String STARTING_FROM = "startingFrom";
    private String slmTaskId;
    private String selectedCusID;
    private String selectedRequestID;
    private String currentVisitID;
    /**
     * slmtype and slmid are the only values written to the saved-instance bundle; they feed
     * parameter replacement and the offline database queries.
     */
    private int slmtype;
    private String slmid;
    /**
     * Set only for STARTING_FROM 6 and substituted for $INVMASTERID$ without quotes.
     */
    private String invMasterID;

    /**
     * Milliseconds openDrawer waits before sliding the criteria panel open.
     */
    protected static final int DRAWER_DELAY = 1500;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mDrawerList;
    /**
     * Entity criterion choices keyed by display field name, built by
     * FetchEntityReportSpinnerDataAsync. transformQuery uses it for list criteria to map the shown
     * text back to the value put into the query.
     */
    private HashMap<String, HTMLReportObj> SpinnersData;
    /**
     * Set after a form is launched from a row; while it is true, every onResume clears the grid
     * and reloads criteria and report so changes made in the other screen appear.
     */
    private boolean refreshGrid;

    /**
     * Fixed view id given to each new grid so the next run can find the previous grid with
     * findViewById and clear it.
     */
    private int GRID_LAYOUT_ID = 999;

    /**
     * Holder for what parseXMLForCurrentReport reads. The sizes stay 0 when the XML omits them,
     * and createLayout applies only values above 0, so 0 means the grid's own default.
     */
    private class resultObjectOfParsedXML {
        public int headerHeight = 0;
        public int headerTextSize = 0;
        public int rowHeight = 0;
        public int rowTextSize = 0;
        public ArrayList<GridColumnAttributes> gridRows = new ArrayList<>();
    }

    /**
     * GridRow objects picked in multi-select, in the order they were picked;
     * getSelectedLinesValues sends their texts to scripts. OpenNextReport reads the cell tags
     * instead of this list.
     */
    private ArrayList<GridRow> selectedRows = new ArrayList<>();
    /**
     * While true, a tap toggles row selection instead of drilling down. Selecting a row sets it;
     * deselecting the last selected row or closing the drawer clears it.
     */
    private boolean multiSelectEnabled = false;
    /**
     * Criteria of SCRIPT_TYPE, kept apart from criterias so they get no drawer control; the
     * showScripts menu item appears only when this list is not empty.
     */
    private ArrayList<ReportCriteria> scripts = new ArrayList<>();

    private final ISessionParams mSessionParams;
    private final Configuration mConfiguration;

    /**
     * Session parameters and configuration are fetched at construction, before onCreate, so the
     * final fields are ready for every lifecycle callback and task.
     */
    public StatisticsActivity() {
        super();
        mSessionParams = SessionParamsProvider.provide();
        mConfiguration = Configuration.newInstance();
    }

    @Override
    public Context createDeviceProtectedStorageContext() {
        return super.createDeviceProtectedStorageContext();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer's restored open or closed state; relies on
        // mDrawerToggle having been created in onCreate, which runs before onPostCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IconicsDrawable iiconBar = new IconicsDrawable(this).icon("faw_bar_chart").sizeDp(34).paddingDp(2).color(getResources().getColor(R.color.DarkBlue));
        getActionBar().setIcon(iiconBar);
        setContentView(R.layout.statistics);
        Intent myIntent = getIntent();

        // getExtras() is used without a null check, so the activity must be started with extras
        // that include at least SELECTED_REPORT.
        Bundle data = myIntent.getExtras();
        String strselectedReport = data.getString(SELECTED_REPORT);
        // Unpack the selected Report
        selectedReport = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(strselectedReport);
        // Must follow the deserialization because the title is the report's description.
        setTitleOfReport();
        // STARTING_FROM 1 reads only the customer, 6 also reads INVMASTERID and 9 also reads
        // requestid. Absent strings become empty strings through returnDefaultValueToNullString,
        // so invMasterID and selectedRequestID stay null only when their branch did not run.
        if(data.getInt(STARTING_FROM)==1)
        {
            selectedCusID = Utils.returnDefaultValueToNullString(data.getString("cusid"), "");
        }
        else
        {
            if(data.getInt(STARTING_FROM)==6) {
                selectedCusID = Utils.returnDefaultValueToNullString(data.getString("cusid"), "");
                invMasterID = Utils.returnDefaultValueToNullString(data.getString("INVMASTERID"), "");
            }if(data.getInt(STARTING_FROM)==9) {
                selectedCusID = Utils.returnDefaultValueToNullString(data.getString("cusid"), "");
                selectedRequestID = Utils.returnDefaultValueToNullString(data.getString("requestid"), "");
            }
        }

        // Saved state takes priority so slmid and slmtype survive recreation; otherwise the
        // session's current slm is used, and intent extras are the fallback only for a
        // STARTING_FROM 6 launch with no current slm.
        if (savedInstanceState != null) {
            slmid = savedInstanceState.getString("slmid");
            slmtype = savedInstanceState.getInt("slmtype");
        } else {
            // You should use the SessionParams class to store / restore needed session data across the application
            if (mSessionParams.getCurrentSlm() != null) {
                slmid = mSessionParams.getCurrentSlm().getSlmid();
                slmtype = mSessionParams.getCurrentSlm().getSlmType();
            } else if (myIntent.getIntExtra("startingFrom", -1) == 6) {
                slmid = myIntent.getStringExtra("slmid");
                slmtype = myIntent.getIntExtra("slmtype", -1);
            }
        }


        mDrawerList = (LinearLayout) findViewById(R.id.criteriaPanel);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closing the drawer is what runs the report. The multi-selection is discarded first
        // because createLayout builds new GridRow objects, so the old selection would point at
        // rows no longer on screen; the menu is redrawn and the report is fetched with whatever
        // the criteria controls now hold.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,  R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                selectedRows.clear();
                multiSelectEnabled = false;
                invalidateOptionsMenu();

                new FetchSpecificReportAsyncTask().execute();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Redrawing the menu lets SetMenuItemVisibility swap the filter icon for the
                // refresh icon while the drawer is open.
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Starts the criteria chain; the first report run happens at the end of that chain, either
        // directly or when the user closes the drawer.
        new FetchReportCriteriaAsync().execute();

        SharedPreferencesManager pref = SharedPreferencesManager.getInstance();
        // Onboarding hint for the export action, shown only while the manager reports that its
        // sequence has not run yet.
        TapTargetManager tapTargetManager = new TapTargetManager(this, 105, pref);
        if(!tapTargetManager.getHasRun()){
            final Display display = this.getWindowManager().getDefaultDisplay();
            // A 50x50 target moved to 100 px from the right edge and 100 px down; on a 1080 px
            // wide display it spans x 980 to 1030 and y 100 to 150.
            final Rect editTargetCriteria = new Rect(0, 0, 50, 50);
            editTargetCriteria.offsetTo(display.getWidth() - 100, 100);
            tapTargetManager.addTapTargetToSequence(editTargetCriteria, this.getString(R.string.onboarding_exportreport_title), this.getString(R.string.onboarding_exportreport_message));
            ((TapTarget) tapTargetManager.getSequenceList().get(0)).icon(getResources().getDrawable(R.drawable.save_icon));
            tapTargetManager.startTapTargetSequence();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Every item is inflated here; which ones are visible is decided in onPrepareOptionsMenu.
        inflater.inflate(R.menu.statistics_multi, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Runs after each invalidateOptionsMenu, so the items follow the drawer state and whatever
        // criteria and scripts have been loaded so far.
        SetMenuItemVisibility(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        int itemId = item.getItemId();
        if (itemId == R.id.multiReport) {
            OpenNextReport();
        } else if (itemId == R.id.createExcel) {
            // The title becomes the workbook file name; without a report the file is Report.xls.
            String title = this.selectedReport != null ? this.selectedReport.getDescription() : "Report";
            SaveAsExcel(title);
        } else if (itemId == R.id.openCriteria) {
            // Toggles the criteria drawer; closing it re-runs the report through onDrawerClosed.
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(Gravity.END,true);
            }
            else
                mDrawerLayout.openDrawer(Gravity.END,true);
        } else if (itemId == R.id.showScripts) {
            showScriptSelectionDialog();
        } else if (itemId == R.id.selectAll) {
            selectAllRows();
        } else if (itemId == R.id.clearSelections) {
            clearSelections();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * multiReport is shown only for report type 8. openCriteria stays hidden until criterias has
     * entries, and its icon is a filter while the drawer is closed and a refresh symbol while it
     * is open, since closing re-runs the report. showScripts appears only when scripts exist.
     */
    private void SetMenuItemVisibility(Menu menu)
    {
        if (this.selectedReport.getReportType() == 8)
            menu.findItem(R.id.multiReport).setVisible(true);
        else
            menu.findItem(R.id.multiReport).setVisible(false);
        if (this.criterias == null || this.criterias.size() == 0)
            menu.findItem(R.id.openCriteria).setVisible(false);
        else {
            // Set the right icon for the Report criteria panel
            String faimage = "faw_filter";
            if (this.mDrawerLayout.isDrawerOpen(mDrawerList))
                faimage = "faw_refresh";
            IconicsDrawable iiconBar = new IconicsDrawable(this).icon(faimage).color(getResources().getColor(R.color.DarkBlue)).paddingDp(7).sizeDp(48);
            menu.findItem(R.id.openCriteria).setIcon(iiconBar);
            menu.findItem(R.id.openCriteria).setVisible(true);

        }
        if (this.scripts.isEmpty())
            menu.findItem(R.id.showScripts).setVisible(false);
        else {
            IconicsDrawable iiconBar = new IconicsDrawable(this).icon("faw_info").color(getResources().getColor(R.color.DarkBlue)).paddingDp(7).sizeDp(48);
            menu.findItem(R.id.showScripts).setIcon(iiconBar);
            menu.findItem(R.id.showScripts).setVisible(true);
        }
    }


    /**
     * Writes the grid to <title>.xls in the Exports folder under the working folder, and a second
     * copy under the public Documents path when the configuration enables it. It returns with no
     * message when there is no grid, the grid has no rows or the export folder cannot be created.
     * A title of Sales by month becomes Sales by month.xls.
     */
    private void SaveAsExcel(String reportTitle)
    {
        if (this.gridLayout == null)
            return;
        ArrayList<GridRow> rows = this.gridLayout.getRows();
        if (rows == null || rows.size() == 0)
            return;
        // Check if the folder exists
        if (!Utils.createFolder(EXPORT_FOLDER))
            return;
        try {
            String res = reportTitle + ".xls";
            this.CreateExcel(Utils.getWorkingFolderAbsolutePath() + File.separator +  EXPORT_FOLDER + File.separator + res, rows);
            // Also save a copy to the Documents folder
            if (mConfiguration.getExportExcelToDocumentsFolder())
                this.CreateExcel(getDocumentsFolderPath() + File.separator + res, rows);
        }
        catch (WriteException wex) {
            wex.printStackTrace();
            Toast.makeText(this, wex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds <external storage>/Documents/<flavor folder>/Exports and creates any missing
     * directories. The result of mkdirs is not checked, so a folder that cannot be made shows up
     * later as the IOException toast from CreateExcel.
     */
    private String getDocumentsFolderPath() {
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + EXPORT_FOLDER_DOCUMENTS + File.separator + BuildConfig.FLAVORED_FOLDER_NAME + File.separator + EXPORT_FOLDER;
        File dstFolder  = new File(path);
        if(!dstFolder.exists()) {
            dstFolder.mkdirs();
        }
        return path;
    }

    /**
     * Creates a Workbook from the Grid
     * @param absoluteFileName The absolute file name to create it.
     * @param rows The Grid Rows
     */
    private void CreateExcel(String absoluteFileName, ArrayList<GridRow> rows) throws WriteException
    {
        // With a temporary file, jxl stages the workbook on disk while writing rather than holding
        // it all in memory.
        WorkbookSettings ws = new WorkbookSettings();
        ws.setUseTemporaryFileDuringWrite(true);
        File f = new File(absoluteFileName);
        WritableWorkbook workbook;
        // An IOException while creating the file is shown as a toast and ends the export;
        // WriteException from adding cells is not caught here and reaches SaveAsExcel.
        try {
            workbook = Workbook.createWorkbook(f, ws);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Get the worksheet
        WritableSheet s = workbook.createSheet("SheetName", 0);
        // Write the Grid Headers and data
        int r = 0, c = 0;
        // Grid rows map one to one onto sheet rows and r == 0 marks header cells. For example grid
        // row 2, column 3 becomes Label(3, 2), which is cell D3 in the sheet.
        for (GridRow row: rows)
        {
            String[] cells = row.getText();
            for (String cel: cells) {
                // Columns without a datamember leave null cells in createLayout; they are written
                // as empty strings.
                String cellData = cel == null ? "" : cel.toString();
                boolean headerColumn =  r == 0;
                // Remove any Html tags
                cellData = Html.fromHtml(cellData).toString();
                this.writeCell(c, r, cellData, headerColumn, s);
                c++;
            }
            r++;
            c = 0;
        }
        // Close the stream and the file
        try {
            // The workbook must be written before it is closed; an IOException here shows a toast
            // and skips the success message.
            workbook.write();
            workbook.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            Toast.makeText(this, e1.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // All good
        Toast.makeText(this, R.string.ExcelFileSaved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Header cells get a newly built bold 10 pt Arial, centred format; data cells keep the sheet's
     * default format. jxl cells are addressed column first, then row.
     */
    private void writeCell(int cellColumn, int cellRow, String cellText, boolean headerCell, WritableSheet sheet)
            throws WriteException {
        Label label = new Label(cellColumn, cellRow, cellText);
        if (headerCell) {
            WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 10,	WritableFont.BOLD);
            WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
            cellFormat.setAlignment(Alignment.CENTRE);
            label.setCellFormat(cellFormat);
        }
        sheet.addCell(label);
    }

    /**
     * Multi-report action. It takes the first drill-down parameter of every data row whose first
     * cell is tagged 1 by selectLine, quotes each as an SQL literal and passes the comma-joined
     * list to one drill-down report. actionData is taken from the last data row scanned, so all
     * rows are expected to share the same drill-down target. Selecting rows with parameters 17 and
     * O'Neil gives '17','O''Neil'.
     */
    private void OpenNextReport()
    {
        ReportDrillDownExtras e;
        StringBuilder selectedRowIds = new StringBuilder();
        String actionData = "";
        // The first row has the column names so start from 1
        for (int i = 1; i < gridLayout.getRows().size(); i++) {
            e = (ReportDrillDownExtras) rows.get(i).getObject();
            actionData = e.getActionData();
            // Check the row's tag to determine whether it has been selected
            TextView tx = gridLayout.getTextViews().get(i * gridLayout.getRows().get(0).getColumnCount());
            if (tx.getTag() != null && tx.getTag().toString().equalsIgnoreCase("1"))
                selectedRowIds.append(toSqlLiteral(String.valueOf(e.getParameters()[0])) + ",");
        }
        if (selectedRowIds.length() > 0) {
            // Drops the trailing comma appended after the last selected row.
            String trimmedSQLParameters = selectedRowIds.toString().substring(0, selectedRowIds.length() - 1);
            new GetDrillDownReportAsyncTask(new String[]{trimmedSQLParameters}).execute(actionData);
        }
        else
            showWarningMessage(getString(R.string.SelectRows));
    }

    /**
     * Acts only after a launched form set refreshGrid: it empties the grid, re-reads the intent
     * extras the same way onCreate does (slmid and slmtype are left as they are) and restarts the
     * criteria chain, which ends in a new report run.
     */
    @Override
    protected void onResume()
    {
        if (refreshGrid)
        {
            gridLayout.removeAllViews();
            Intent myIntent = getIntent();

            Bundle data = myIntent.getExtras();
            String strselectedReport = data.getString(SELECTED_REPORT);
            selectedReport = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(strselectedReport);
            setTitleOfReport();
            if(data.getInt(STARTING_FROM)==1)
            {
                selectedCusID = Utils.returnDefaultValueToNullString(data.getString("cusid"), "");
            }
            else
            {
                if(data.getInt(STARTING_FROM)==6){
                    selectedCusID = Utils.returnDefaultValueToNullString(data.getString("cusid"), "");
                    invMasterID = Utils.returnDefaultValueToNullString(data.getString("INVMASTERID"), "");
                }
                else if(data.getInt(STARTING_FROM)==9) {
                    selectedCusID = Utils.returnDefaultValueToNullString(data.getString("cusid"), "");
                    selectedRequestID = Utils.returnDefaultValueToNullString(data.getString("requestid"), "");
                }
            }

            new FetchReportCriteriaAsync().execute();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the report when the launched activity returns canceled, except for music use documents
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == RequestCodes.MUSICUSESDOCUMENT) {
                return;
            }else{
                // Reads the extras the same way onCreate does and reloads through the full
                // criteria chain, so the criteria are rebuilt before the report runs again.
                Intent myIntent = getIntent();

                Bundle byndleData = myIntent.getExtras();
                String strselectedReport = byndleData.getString(SELECTED_REPORT);
                selectedReport = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(strselectedReport);
                setTitleOfReport();
                if(byndleData.getInt(STARTING_FROM)==1)
                {
                    selectedCusID = Utils.returnDefaultValueToNullString(byndleData.getString("cusid"), "");
                }
                else
                {
                    if(byndleData.getInt(STARTING_FROM)==6) {
                        selectedCusID = Utils.returnDefaultValueToNullString(byndleData.getString("cusid"), "");
                        invMasterID = Utils.returnDefaultValueToNullString(byndleData.getString("INVMASTERID"), "");
                    }else if(byndleData.getInt(STARTING_FROM)==9) {
                        selectedCusID = Utils.returnDefaultValueToNullString(byndleData.getString("cusid"), "");
                        selectedRequestID = Utils.returnDefaultValueToNullString(byndleData.getString("requestid"), "");
                    }
                }

                new FetchReportCriteriaAsync().execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Where the criteria tasks end. Without criteria, the drawer panel is removed from the layout
     * when no entity spinner data was passed, and the report runs at once. With criteria, controls
     * are built from spinnersData (entity criteria) or sqlValues (SQL criteria) and the drawer is
     * opened, so the report runs only after the user closes it.
     */
    private void setReportCriteria(boolean hasCriteria, HashMap<String, HTMLReportObj> spinnersData, HashMap<String, ArrayList<RCSqlItem>> sqlValues) {
        if  (!hasCriteria)
        {
            if (spinnersData == null) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.removeView(findViewById(R.id.criteriaPanel));
            }
            new FetchSpecificReportAsyncTask().execute();
            return;
        }
        createReportCriteriaLayout(spinnersData, sqlValues);
        openDrawer();
    }
    /**
     * The open check happens immediately, but the drawer opens only after DRAWER_DELAY (1.5
     * seconds) through a message posted on the drawer view.
     */
    public void openDrawer()
    {
        final boolean open = mDrawerLayout.isDrawerOpen(mDrawerList);
        if (open)
            return;
        mDrawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.openDrawer(Gravity.END,true);
            }
        }, DRAWER_DELAY);
    }
    /**
     * Turns the result rows into grid rows using the column definitions parsed from the report's
     * layout XML. Columns are placed by their 1-based position attribute, not by XML order, so
     * positions must run 1 to n with no gaps or repeats: a position of 0 or n+1 throws an index
     * exception, and a repeated one leaves another slot null.
     */
    private void createLayout(JSONArray data, resultObjectOfParsedXML gridResults) throws Exception {



        JSONObject report = null;
        int numberOfColumns;

        report = data.getJSONObject(0);

        // Get the number of columns of the grid
        ArrayList<GridColumnAttributes> e = gridResults.gridRows;
        numberOfColumns = e.size();
        // Keep the names for the headers and the fields to get the data from
        String[] fields = new String[numberOfColumns];
        // The first row holds the header names for every column
        String[] columnHeaders = new String[numberOfColumns];
        // Pairs with the header text, tells us the width of every column
        int[] columnWidths = new int[numberOfColumns];
        // Pairs with the header text, tells us the alignment of every column
        int[] alignments = new int[numberOfColumns];
        // Pairs with the header text, tells us the format of every column
        String[] formats = new String[numberOfColumns];
        String[] formatTypes = new String[numberOfColumns];


        // Construct the first row
        for (int i=0;i<e.size();i++) {
            GridColumnAttributes r1 = e.get(i);
            int p = r1.getPosition() - 1;//Adjust for array indexing
            fields[p] = r1.getDataMember();
            columnHeaders[p] = r1.getName();
            columnWidths[p] = r1.getWidth();
            alignments[p] = r1.getAlignment();
            formats[p] = r1.getFormat();
            formatTypes[p] = r1.getFormatType();
        }

        this.rows = new ArrayList<>();

        // The header row carries no drill-down object; the click and selection code treat row 0 as
        // the header for this reason.
        this.rows.add(new GridRow(null,  columnHeaders, columnWidths));

        // Each JSON row becomes one grid row. With a column whose datamember is Amount and whose
        // format is #,##0.00, a field value 1234.5 is stored as the formatted text, while a column
        // with no format and no formattype keeps the raw string.
        for (int i=0;i < data.length();i++) {

            JSONObject row = data.getJSONObject(i);
            String[] rowData = new String[numberOfColumns];
            for (int c =0;c<numberOfColumns;c++)
            {
                // A column with no datamember keeps a null cell in every row.
                if (fields[c] == null)
                    continue;

                String formatType = this.selectValidFormatType(formats[c], formatTypes[c]);
                String res = row.optString(fields[c]);
                // NO_FORMAT leaves the raw text; any other pattern goes through formatValue, which
                // formats numbers and leaves text and dates as they are.
                String formattedResult = formatType.equalsIgnoreCase("NO_FORMAT") ? res : this.formatValue(res, formatType);

                rowData[c] = formattedResult;
            }
            // The drill-down object attached here is what GridRowOnClick reads; it can be null,
            // which the click handler reports with a toast.
            rows.add(new GridRow(Reports.extractDrillDownReport(row), rowData, columnWidths));
        }


        // Empties the previous grid, found by its fixed id, before the new one is added to the
        // container.
        if (null != findViewById(GRID_LAYOUT_ID)) {
            FixedHeadersGridTableLayout gridLayout = (FixedHeadersGridTableLayout) findViewById(GRID_LAYOUT_ID);
            gridLayout.removeAllViews();
        }

        // Creating the Grid
        gridLayout = new FixedHeadersGridTableLayout(myActivityContext, rows, 40);
        gridLayout.setId(GRID_LAYOUT_ID);

        // Sizes from the layout XML override the grid defaults only when they are positive.
        if (gridResults.headerHeight > 0) gridLayout.setRowsHeaderHeight(gridResults.headerHeight);

        if (gridResults.headerTextSize > 0) gridLayout.setRowsHeaderTextSize(gridResults.headerTextSize);

        if (gridResults.rowHeight > 0) gridLayout.setRowHeight(gridResults.rowHeight);

        if (gridResults.rowTextSize > 0) gridLayout.setRowsTextSize(gridResults.rowTextSize);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Add a reference to the top of the screen
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        gridLayout.setLayoutParams(layoutParams);
        // Cells are rendered as HTML, which is why formatValue keeps any markup around the
        // numbers.
        gridLayout.setHasHtml(true);
        gridLayout.setAlignments(alignments);

        gridLayout.createGrid();
        // Add click event to the text views
        int numCols = gridLayout.getRows().get(0).getColumnCount();

        setRowsOnClickListeners(gridLayout.getTextViews(), numCols);

        RelativeLayout gridCont = (RelativeLayout) this.findViewById(R.id.StatisticsActivityScroll);
        gridCont.addView(gridLayout, 1);

    }

    /**
     * NO_FORMAT is passed through unchanged. Any other pattern is checked by FormatFunctions and
     * replaced with its default decimal pattern when invalid, so a bad custom format in the layout
     * XML changes how numbers look instead of failing the whole grid.
     */
    private String selectValidFormatType(String formatStr, String formatTypeStr) {

        String formatVal = this.selectFormatType(formatStr, formatTypeStr);

        if (formatVal.equalsIgnoreCase("NO_FORMAT")) {
            return formatVal;
        }

        boolean isValidFormat = FormatFunctions.isValidDecimalFormat(formatVal);

        return isValidFormat ? formatVal : FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;
    }

    /**
     *
     * @param formatStr
     * @param formatTypeStr
     * @return The correct format to use whether predefined or custom.
     */
    private String selectFormatType(String formatStr, String formatTypeStr) {
        // Only one of the parameters should have a value. The Format takes priority. predefined formats or "NO_FORMAT" case are treated as a positive here
        String formatVal;

        // Examples: format 0.00 wins over formattype price; a blank format with formattype QTY
        // gives the configuration's quantity pattern, since the match ignores case; an unknown
        // type such as weight gives the pattern #.
        if (StringUtils.isNotBlank(formatStr)) {
            formatVal = formatStr;
        }
        else {
            // If nothing is selected then NO_FORMAT will be applied.
            if(StringUtils.isBlank(formatTypeStr))
                formatVal = "NO_FORMAT";
            else {
                if (formatTypeStr.equalsIgnoreCase("value"))
                    formatVal = mConfiguration.getFormatValue();
                else if (formatTypeStr.equalsIgnoreCase("price"))
                    formatVal = mConfiguration.getFormatPrice();
                else if (formatTypeStr.equalsIgnoreCase("qty"))
                    formatVal = mConfiguration.getFormatQty();
                else if (formatTypeStr.equalsIgnoreCase("disc"))
                    formatVal = mConfiguration.getFormatDisc();
                else
                    formatVal = "#";
            }
        }

        return formatVal;
    }

    /**
     * Applies the provided format to the Value.
     * @param value The returned value from the DB for the current column.
     * @param validFormat The validated format to be applied.
     * @return A formatted value.
     */
    private String formatValue(String value, String validFormat) {
        // Remove any HTML characters
        String noHtmlValue = Html.fromHtml(value).toString();
        double valueToConvert;
        String result;
        try {
            valueToConvert = Double.parseDouble(noHtmlValue);
            result = FormatFunctions.FormatDecimal(valueToConvert, validFormat);
        }
        catch (NumberFormatException e) {
            // E.g. Text or Date values are left unformatted
            result = noHtmlValue;
        }

        // When the stripped text does not occur literally in the original, for example because the
        // original held an entity such as &amp;, the replace finds nothing and the original value
        // is returned.
        value = value.replace(noHtmlValue, result);

        return value;
    }

    /**
     * Every cell of a row gets listeners carrying the same row number, header cells included. With
     * 3 columns and 15 views, rows 0 to 4 start at views 0, 3, 6, 9 and 12. For row 0 the
     * long-click handler does nothing, and a plain tap finds no drill-down object.
     */
    private void setRowsOnClickListeners(ArrayList<TextView> textViews, int numCols)
    {
        int tot = textViews.size();
        for (int i = 0;i<tot; i+=numCols) {
            for (int index = i; index < i+numCols; index++) {
                // Row is absolute Row e.g. if we have 15 cells then we will have in i values: 0,5,10
                int row = i / numCols;
                textViews.get(index).setOnClickListener(new GridRowOnClick(row));
                textViews.get(index).setOnLongClickListener(new GridRowOnLongClick(row));
            }
        }
    }

    /**
     * The task id must be numeric, since parseInt throws on anything else. Both signature screens
     * use the ESIGNATURE request code, so a canceled return makes onActivityResult reload the
     * report.
     */
    private void goToSignatureActivity(String taskId)
    {
        Intent intentSignature = new Intent(StatisticsActivity.this, SignatureActivity.class);
        intentSignature.putExtra("slmtaskid", Integer.parseInt(taskId));

        startActivityForResult(intentSignature, RequestCodes.ESIGNATURE);
    }

    // Add new Signature Activity
    private void goToNewSignatureActivity(String taskId)
    {
        Intent intentSignature = new Intent(StatisticsActivity.this, NewSignatureActivity.class);
        intentSignature.putExtra("slmtaskid", Integer.parseInt(taskId));
        startActivityForResult(intentSignature, RequestCodes.ESIGNATURE);
    }

    /**
     * Row 0 is the header and is never selectable; otherwise a row in selectedRows is deselected
     * and any other row is selected.
     */
    private void toggleLineSelection(int row) {
        boolean headerRow = row == 0;
        if (headerRow)
            return;
        GridRow r = rows.get(row);
        if (this.selectedRows.contains(r))
            deselectLine(row);
        else
            selectLine(row);
    }

    /**
     * Paints every cell of the row and tags it 1, the tag that OpenNextReport reads. With 4
     * columns, row 2 covers views 8 to 11. Selecting any row turns multi-select on, so later taps
     * toggle rows too.
     */
    private void selectLine(int row) {
        boolean headerRow = row == 0;
        if (headerRow)
            return;
        // Set the background of the corresponding TextViews. Re reference the original grid table layout
        int cols = gridLayout.getRows().get(0).getColumnCount();
        int start = row * cols;
        int end = (row + 1) * cols;
        for (int i = start; i < end; i++) {
            TextView textView = gridLayout.getTextViews().get(i);
            textView.setBackgroundResource(R.color.PocketBizSecondaryColorDark);
            textView.setTag("1");
        }
        // Add to the selected rows
        GridRow r = rows.get(row);
        this.selectedRows.add(r);
        this.multiSelectEnabled = true;
    }

    /**
     * Restores the alternating row colour (odd rows use gridTextviewBackground1, even rows
     * gridTextviewBackground2, so row 3 gets the first) and tags the cells 0. Removing a row that
     * was not selected leaves the list as it was, which clearSelections relies on.
     */
    private void deselectLine(int row) {
        boolean headerRow = row == 0;
        if (headerRow)
            return;
        // Set the background of the corresponding TextViews. Re reference the original gridlayout
        int colorr;
        if (row % 2 == 1) {
            colorr = Utils.getThemeAttrs(this.getTheme(), R.attr.gridTextviewBackground1);
        } else {
            colorr = Utils.getThemeAttrs(this.getTheme(), R.attr.gridTextviewBackground2);
        }
        int cols = gridLayout.getRows().get(0).getColumnCount();
        int start = row * cols;
        int end = (row + 1) * cols;
        for (int i = start; i < end; i++) {
            TextView textView = gridLayout.getTextViews().get(i);
            textView.setBackgroundResource(colorr);
            textView.setTag("0");
        }
        // Remove from the selected rows
        GridRow r = rows.get(row);
        this.selectedRows.remove(r);
        if (this.selectedRows.isEmpty())
            this.multiSelectEnabled = false;
    }

    /**
     * Selecting every row is currently disabled; only the grid's rows are looked up
     */
    private void selectAllRows()
    {
        if (this.gridLayout == null)
            return;
        int rows = this.gridLayout.getRows().size();
    }

    /**
     * Deselect all selected rows
     */
    private void clearSelections()
    {
        if (this.selectedRows.isEmpty())
            return;
        // Every data row is reset, selected or not, so all rows get their alternating colour and
        // tag 0 back; multi-select turns off when the last selected row is removed.
        int rows = this.gridLayout.getRows().size();
        // Loop through all the rows, row 0 is the header row and is skipped by deselectLine
        for (int i = 0; i < rows; i++)
            deselectLine(i);
    }

    private void setTitleOfReport()
    {
        this.getActionBar().setTitle(selectedReport.getDescription());
    }

    /**
     * Wraps a value as a single-quoted SQL string with embedded quotes doubled, so O'Neil becomes
     * 'O''Neil'; null becomes the unquoted keyword NULL.
     */
    private static String toSqlLiteral(String value)
    {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    /**
     * Opens the external printing app's Bluetooth printing screen by explicit component: the row's
     * first parameter is the document ID, its action data the printout ID and its second parameter
     * the printing type, with one copy. When that app is not installed, the MissingApp dialog is
     * shown instead.
     */
    private void startPocketBizPrinting(ReportDrillDownExtras r)
    {
        try {
            ArrayList<String> salesDocuments = new ArrayList<>(1);
            salesDocuments.add(String.valueOf(r.getParameters()[0]));
            Intent LaunchIntent = new Intent();
            LaunchIntent.setComponent(new ComponentName("gr.mivilin.pocketbizprinting", "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
            LaunchIntent.putExtra("documentIDs", new String[]{r.getParameters()[0]});
            LaunchIntent.putExtra("slmid",  String.valueOf(mSessionParams.getCurrentSlm().getSlmid()));
            LaunchIntent.putExtra("printoutIDs", new String[] {r.getActionData()});
            LaunchIntent.putExtra("PrintingType", r.getParameters()[1]);
            LaunchIntent.putExtra("Copies", new int[]{1});
            LaunchIntent.putExtra("fromReports", true);
            startActivity(LaunchIntent);
        }
        catch (ActivityNotFoundException e) {
            DialogFragment missingAppDialog = new MissingApp();
            Bundle args = new Bundle();
            int appTitleId = 2;
            args.putInt("mAppTitle", appTitleId);
            missingAppDialog.setArguments(args);
            missingAppDialog.show(this.getFragmentManager(), "MissingappDialog");
        }
    }

    /**
     * Rebuilds criterias from scratch and clears scripts, then sorts each parsed criterion into
     * one of the two lists; the database order is kept, and the drawer controls follow it.
     */
    private void parseReportCriteria(JSONArray criterias) throws Exception {
        this.criterias = new ArrayList<>();
        this.scripts.clear();
        for (int i = 0; i < criterias.length(); i++)
        {
            ReportCriteria rc = new ReportCriteria();
            rc.createReportCriteria(myActivityContext, criterias.getJSONObject(i) );
            if (rc.getRCFieldType() ==  ReportCriteria.SCRIPT_TYPE)
                this.scripts.add(rc);
            else
                this.criterias.add(rc);
        }
    }

    /**
     * Same as the array form, but each entry is a pair of the criterion JSON and its entity
     * metadata row, which is null for criteria that are not entity based.
     */
    private void parseReportCriteria(JSONObject[][] criterias) throws Exception {
        this.criterias = new ArrayList<>();
        this.scripts.clear();
        for (int i = 0; i < criterias.length; i++)
        {
            ReportCriteria rc = new ReportCriteria();
            rc.createReportCriteria(myActivityContext, criterias[i][0], criterias[i][1] );

            if (rc.getRCFieldType() ==  ReportCriteria.SCRIPT_TYPE)
                this.scripts.add(rc);
            else
                this.criterias.add(rc);
        }
    }

    /**
     * Adds one full-width control per criterion to the drawer panel. Entity criteria look up their
     * choices in spinnersData by display field name, and a missing entry is passed on as null; SQL
     * criteria get the whole sqlValues map. transformQuery later finds each control by its view
     * tag.
     */
    private void createReportCriteriaLayout(HashMap<String, HTMLReportObj> spinnersData, HashMap<String, ArrayList<RCSqlItem>> sqlValues) {
        LinearLayout l1 = (LinearLayout)findViewById(R.id.criteriaPanel);
        for (ReportCriteria c: criterias) {


            View control;

            if (spinnersData !=  null) {
                HTMLReportObj s = spinnersData.get(c.getDisplayFieldName());
                control = c.getControl(myActivityContext, s, null);
            }
            else
                control = c.getControl(myActivityContext, sqlValues);

            control.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            l1.addView(control);
        }
    }

    // Parses the layout's XML and returns the list of (GridRow) columns
    private IResult parseXMLForCurrentReport(String gridLayout)
    {
        // Expected XML: either the root element is androidlayout, or an androidlayout element is a
        // child of the root. Inside it, header and row elements may carry height and textsize, and
        // a columns element holds column entries that need caption and position and may have width
        // (default 120), alignment, format, formattype and datamember. Any exception becomes an
        // error result with its message appended.
        ConversionResult convResult = new ConversionResult();
        resultObjectOfParsedXML resultObject = new resultObjectOfParsedXML();
        ArrayList<GridColumnAttributes> gridRows = new ArrayList<>();

        try {
            XMLParser xmlParser = new XMLParser(gridLayout);
            convResult = xmlParser.parseXML();
            // XML that does not parse returns the parser's own error result.
            if (convResult.getErrorOccured())
                return convResult;
            xmlParser.setCurrentNode(0);
            boolean isid = false;
            if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
                xmlParser.setCurrentNodeList();
                isid = true;
            }
            else
            {
                // When the root is something else, its children are searched for androidlayout,
                // and the first match is used.
                if (!xmlParser.setCurrentNodeList()) {
                    convResult.setErrorOccured(true);
                    convResult.setErrorMessage(myActivityContext.getString(R.string.ReportsGridWrongTags));
                    return convResult;
                }

                for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
                    //Get the current top node
                    xmlParser.setCurrentNode(i);
                    if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
                        xmlParser.setCurrentNodeList();
                        isid = true;
                        break;
                    }
                }
            }
            if (!isid) {
                convResult.setErrorOccured(true);
                convResult.setErrorMessage(myActivityContext.getString(R.string.ReportsGridCantFindRootElement));
                return convResult;
            }

            xmlParser.setCurrentNodeList();
            // Continue looping through the remaining elements
            for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
                //Get the current top node
                xmlParser.setCurrentNode(i);
                if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("header")) {

                    // Once the element has any attribute, both height and textsize are converted;
                    // a non-numeric value throws, and the whole parse ends with the generic
                    // parsing error.
                    if (xmlParser.getCurrentNode().hasAttributes()) {
                        resultObject.headerHeight = Integer.valueOf(xmlParser.getAttributeValueByTag("height"));
                        resultObject.headerTextSize = Integer.valueOf(xmlParser.getAttributeValueByTag("textsize"));

                    }
                }
                if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("row")) {

                    if (xmlParser.getCurrentNode().hasAttributes()) {
                        resultObject.rowHeight = Integer.valueOf(xmlParser.getAttributeValueByTag("height"));
                        resultObject.rowTextSize =  Integer.valueOf(xmlParser.getAttributeValueByTag("textsize"));
                    }
                }

                if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("columns")) {
                    // Read a list of columns
                    xmlParser.setCurrentNodeList();

                    for (int j = 0; j < xmlParser.getCurrentNodeList().getLength(); j++) {
                        //Get the current top node
                        xmlParser.setCurrentNode(j);
                        // An entry is taken when it is named column or when it simply has
                        // attributes.
                        if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("column") || xmlParser.getCurrentNode().hasAttributes()) {
                            String columnName = null;
                            String value = xmlParser.getAttributeValueByTag("caption");
                            if (value == null) {
                                throw new Exception(this.getString(R.string.ReportsGridNecessaryAttribute, "caption", String.valueOf(j)));
                            }
                            columnName = value;
                            int columnWidth = 120;
                            value = xmlParser.getAttributeValueByTag("width");
                            if (value != null) {
                                columnWidth = Integer.parseInt(value);
                            }

                            value = xmlParser.getAttributeValueByTag("position");
                            if (value == null) {
                                throw new Exception(this.getString(R.string.ReportsGridNecessaryAttribute, "position", String.valueOf(j)));
                            }
                            int position = Integer.parseInt(value);
                            value = xmlParser.getAttributeValueByTag("alignment");
                            // 1 = left, 2 = right, 3 = center
                            int alignment = 1;
                            // No alignment attribute means left; letters other than l, r and c
                            // make the whole layout fail.
                            if (value == null || value.equalsIgnoreCase("l"))
                                alignment = 1;
                            else if (value.equalsIgnoreCase("r"))
                                alignment = 2;
                            else if (value.equalsIgnoreCase("c"))
                                alignment = 3;

                            else
                                throw new Exception(myActivityContext.getString(R.string.ReportsGridErrorInParsingAlignment));

                            String format = xmlParser.getAttributeValueByTag("format");
                            String formatType = xmlParser.getAttributeValueByTag("formattype");
                            String datamember = xmlParser.getAttributeValueByTag("datamember");
                            // Columns are kept in XML order here; createLayout reorders them by
                            // position.
                            gridRows.add(new GridColumnAttributes(columnName, columnWidth, alignment, position, datamember, format, formatType));
                        }
                    }

                }
            }

        }
        catch (Exception e)
        {
            // Missing caption or position, bad numbers and parser failures all end here, and the
            // message is appended to the localized prefix.
            convResult.setErrorOccured(true);
            convResult.setErrorMessage(myActivityContext.getString(R.string.ReportsGridErrorInParsingXML) + e.getMessage());
            return  convResult;
        }

        convResult.setErrorOccured(false);
        resultObject.gridRows = gridRows;
        convResult.setResult(resultObject);
        return  convResult;
    }

    /**
     * For each non-script criterion, reads its drawer control by view tag, turns the entry into a
     * quoted literal, builds a clause and puts that clause in place of the criterion's placeholder
     * (RCCrystalParameterName) in the query. Runs inside
     * FetchSpecificReportAsyncTask.doInBackground, after the session placeholders have been
     * replaced.
     */
    private String transformQuery(String baseQuery) throws Exception {

        // Replace the parameters in the query with the values provided
        if (this.criterias == null || this.criterias.size() == 0)
            return baseQuery;
        int criteriaCount = this.criterias.size();
        for (int i = 0; i < criteriaCount; i++){
            ReportCriteria r = this.criterias.get(i);

            View control = findViewById(R.id.criteriaPanel).findViewWithTag(r.getViewTag());

            String currentValue = null;

            // Text and number criteria read the EditText, dates go through the criterion's own
            // date conversion, SQL criteria take the stored value of the selected RCSqlItem, list
            // criteria map the shown text to its value through SpinnersData, and check boxes give
            // true or false.
            if (r.getRCFieldType() == ReportCriteria.FLOAT_FIELDTYPE || r.getRCFieldType() == ReportCriteria.NVARCHAR_FIELDTYPE)
                currentValue = ((EditText)control).getText().toString();
            else if (r.getRCFieldType() == ReportCriteria.DATE_FIELDTYPE) {
                PBDateControl dateControl = (PBDateControl) control;
                currentValue = r.getReplaceValueFromDateString(dateControl.getDateString());
            }
            else if (r.getRCFieldType() == ReportCriteria.SQL_TYPE) {
                Spinner spinner = (Spinner) control;
                RCSqlItem selectedItem = (RCSqlItem) spinner.getSelectedItem();
                currentValue = selectedItem.getStoreValue();
            } else if (r.getRCFieldType() == ReportCriteria.LIST_TYPE) {
                Spinner spinner = (Spinner) control;
                String selptionText = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                HTMLReportObj listItems = this.SpinnersData.get(r.getDisplayFieldName());
                // Names and values are paired by index, so the value at the same position as the
                // selected name is used.
                ArrayList<String> listNames = listItems.getNames();
                ArrayList<String> listValues = listItems.getValues();
                currentValue = listValues.get(listNames.indexOf(selptionText));

            } else if (r.getRCFieldType() == ReportCriteria.BOOLEAN_TYPE) {
                CheckBox checkBox = (CheckBox) control;
                boolean chk = checkBox.isChecked();
                currentValue = chk ? "true" : "false";
            }

            // Quotes inside the value are doubled so the value stays a single SQL literal
            String valueToBePassed = currentValue == null || currentValue.equalsIgnoreCase("") || currentValue.equalsIgnoreCase("-") ? null : "'" + currentValue.replace("'", "''") + "'";
            String w;
            // An entry that is empty or a single dash counts as no value; unless the criterion
            // allows empty input, the exception ends the run and its message, naming the prompt,
            // is shown by the task.
            if (valueToBePassed == null) {
                if (!r.isRCAllowEmpty())
                    throw new Exception(this.getString(R.string.ReportsReportCriteriaAllowEmptyError, r.getRCPrompt()));
            }

            // With placeholder P, query field CUSID and external field T: value 42 gives
            // T.CUSID='42'; no value gives 1=1, which keeps a WHERE clause valid; no value and no
            // query field gives an empty string; a value without a query field gives just '42'.
            if (valueToBePassed == null && r.getRCQueryFieldName() == null)
                w = "";
                // An empty string was passed but also an EntityFieldName
            else if (valueToBePassed == null && r.getRCQueryFieldName() != null && ! (r.getRCQueryFieldName() == null || r.getRCQueryFieldName().equalsIgnoreCase("") || r.getRCQueryFieldName().equalsIgnoreCase("-")))
                w = "1=1";
                // There is an EntityFieldName and a value
            else if (r.getRCQueryFieldName() != null && !(r.getRCQueryFieldName() == null || r.getRCQueryFieldName().equalsIgnoreCase("") || r.getRCQueryFieldName().equalsIgnoreCase("-")))
            {
                w = r.getRCQueryFieldName() + "=" + valueToBePassed;
                if(r.getRCExternalFieldName() != null && !(r.getRCExternalFieldName() == null || r.getRCExternalFieldName().equalsIgnoreCase("") || r.getRCExternalFieldName().equalsIgnoreCase("-")))
                    w = r.getRCExternalFieldName() + "." + w;
            }
            else
                w = valueToBePassed;


            // String.replace swaps every occurrence of the placeholder, so a criterion used twice
            // in the query is filled in both places.
            baseQuery = baseQuery.replace(r.getRCCrystalParameterName(), w);

        }
        return  baseQuery;

    }

    /**
     * Lists the script prompts in a searchable dialog. The picked prompt is mapped back through
     * indexOf, so prompts that appear twice both resolve to the first script. The script runs with
     * the report code, the script's parameter name and the texts of the currently selected rows.
     */
    private void showScriptSelectionDialog() {
        final ArrayList<String> names = new ArrayList<>();
        for (ReportCriteria s : this.scripts)
            names.add(s.getRCPrompt());
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(names);
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                int index = names.indexOf(item);
                ReportCriteria script = scripts.get(index);
                ReportsScripting scriptEngine = new ReportsScripting(myActivityContext, selectedReport.getReportCode(), script.getRCCrystalParameterName(), getSelectedLinesValues());
                scriptEngine.executeScript(ReportsScripting.ScriptingEnum.GET_LINES, this);

            }
        });
        searchableListDialog.show(this.getFragmentManager(), "fragment_edit_name");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these two values are persisted; everything else is rebuilt from the intent and the
        // criteria chain in onCreate.
        outState.putString("slmid", slmid);
        outState.putInt("slmtype", slmtype);
        super.onSaveInstanceState(outState);
    }

    /**
     * One array of cell texts per selected row, in the order the rows were selected; an empty
     * selection gives an empty array.
     */
    private String[][] getSelectedLinesValues() {
        String[][] values = new String[selectedRows.size()][];
        int count = selectedRows.size();
        for (int i = 0; i < count; i++) {
            values[i] = selectedRows.get(i).getText();
        }
        return values;
    }

    /**
     * Second entity stage. For every pair with both parts present, builds SELECT
     * <entitymemberfieldname>, <RCFieldName> FROM <entitysource> WHERE <RCEntityFilter> and runs
     * it, keeping the rows together with the two field names. For example Name, CusID, Customers
     * and Active=1 give SELECT Name, CusID FROM Customers WHERE Active=1. The first failure stops
     * the loop, returns null and leaves the message in exMsg.
     */
    private class FetchEntityReportSpinnerDataAsync extends AsyncTask<JSONObject[][], Void, ArrayList<KeyValueDataReportObject>> {
        String exMsg = "";
        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsGettingReportCriteria));
        }

        @Override
        protected ArrayList<KeyValueDataReportObject> doInBackground(JSONObject[][]... data) {
            JSONObject[][] criterias = data[0];
            ArrayList<KeyValueDataReportObject> keyValues = new ArrayList<>();
            StringBuilder sqlStringBuilder = new StringBuilder();
            for (int i = 0; i < criterias.length; i++)
            {
                try {
                    JSONObject rc = criterias[i][0];
                    JSONObject entityData = criterias[i][1];

                    // Criteria without entity metadata are skipped, so the result can hold fewer
                    // entries than there are criteria.
                    if (entityData == null || rc == null)
                        continue;
                    KeyValueDataReportObject keyValueData = new KeyValueDataReportObject();
                    sqlStringBuilder.append("SELECT ");
                    if (!entityData.isNull("entitymemberfieldname") &&  !entityData.getString("entitymemberfieldname").equalsIgnoreCase("")) {
                        sqlStringBuilder.append(entityData.getString("entitymemberfieldname") + ", ");
                        keyValueData.setShowFieldName(entityData.getString("entitymemberfieldname"));
                    }

                    if (!rc.isNull("RCFieldName") &&  !rc.getString("RCFieldName").equalsIgnoreCase("")) {
                        sqlStringBuilder.append(rc.getString("RCFieldName") + " ");
                        keyValueData.setIDFieldName(rc.getString("RCFieldName"));
                    }

                    sqlStringBuilder.append("FROM ");

                    if (!entityData.isNull("entitysource") &&  !entityData.getString("entitysource").equalsIgnoreCase(""))
                        sqlStringBuilder.append(entityData.getString("entitysource") + " ");
                    if (!rc.isNull("RCEntityFilter") &&  !rc.getString("RCEntityFilter").equalsIgnoreCase("")) {
                        sqlStringBuilder.append("WHERE ");
                        sqlStringBuilder.append(rc.getString("RCEntityFilter") + " ");
                    }

                    JSONArray res = InteractingWithDatabaseManager.executeQuery(myActivityContext, sqlStringBuilder.toString(), activitysProgressDialog);
                    if (res == null)
                        throw new Exception("No data found for "  + rc.getString("EntityName"));
                    JSONObject custody = res.getJSONObject(0);
                    if (!custody.getBoolean("success"))
                    {
                        String err = custody.getString("description");
                        throw new Exception(err);
                    }

                    JSONArray data_ = custody.getJSONArray("data");

                    if (data_ == null)
                        throw new Exception("No data found for entity " + rc.getString("EntityName"));
                    if (data_.length() == 0)
                        throw new Exception("No data found for entity " + rc.getString("EntityName"));
                    keyValueData.setValues(data_);
                    keyValues.add(keyValueData);
                    // The builder is reused across criteria and has to be emptied before the next
                    // statement is appended.
                    sqlStringBuilder.setLength(0);
                }
                catch (Exception e)
                {
                    exMsg = "Error in report criteria data. " + e.getMessage();
                    return null;
                }

            }
            return keyValues;

        }


        @Override
        protected void onPostExecute(ArrayList<KeyValueDataReportObject> data) {
            dismissActivitysProgressDialog();
            // exMsg starts as an empty string and is filled only by a failure in doInBackground,
            // which then also returns null.
            if (exMsg != null && !exMsg.equalsIgnoreCase("")) {
                showFatalMessage(exMsg);
                return;
            }

            // Rebuilt on each run. Entries are keyed by show field name, and
            // createReportCriteriaLayout and transformQuery look them up by the criterion's
            // display field name, so the two names must match.
            SpinnersData = new HashMap<>();


            for (int i = 0; i < data.size(); i++)
            {
                try {

                    HTMLReportObj e = new HTMLReportObj();

                    ArrayList<String> values = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();

                    JSONArray resultArray = data.get(i).getValues();
                    // Check for possible errors or no results
                    if (resultArray == null) {
                        setReportCriteria(false, null, null);
                        showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        return;
                    } else if (resultArray.length() == 0) { //No rows returned so don't draw the result grid
                        setReportCriteria(false, null, null);
                        return;
                    }

                    for (int j = 0; j < resultArray.length(); j++) {
                        JSONObject t = resultArray.getJSONObject(j);
                        // IDs and display names go into separate lists that are later paired by
                        // index, and a null in either field skips only that field for the row.
                        if (!t.isNull(data.get(i).getIDFieldName()))
                            values.add(t.getString(data.get(i).getIDFieldName()));
                        if (!t.isNull(data.get(i).getShowFieldName()))
                            names.add(t.getString(data.get(i).getShowFieldName()));

                    }


                    e.setIDFieldName(data.get(i).getIDFieldName());
                    e.setShowFieldName(data.get(i).getShowFieldName());

                    e.setNames(names);
                    e.setValues(values);
                    SpinnersData.put(data.get(i).getShowFieldName(), e);



                } catch (Exception e)
                {
                    showFatalMessage("Error in loading report criteria. Message: " + e.getMessage());
                    setReportCriteria(false, null, null);
                }
            }
            // Reached after the loop; the entity criteria controls are built from SpinnersData and
            // the drawer opens.
            setReportCriteria(true, SpinnersData, null);
        }

    }

    /**
     * First entity stage. For each criterion, keeps the criterion JSON at [i][0] and, for entity
     * criteria (EntityName and RCFieldName both set), the first row of the entity lookup at
     * [i][1]. rcPrompt keeps the last non-empty prompt seen, so an error message names the
     * criterion being processed or the nearest one before it.
     */
    private class FetchEntityReportCriteriaAsync extends AsyncTask<JSONArray, Void, JSONObject[][]> {
        String exMsg = null;
        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsGettingReportCriteria));
        }

        @Override
        protected JSONObject[][] doInBackground(JSONArray... data) {

            JSONArray reportCriterias = data[0];
            // Sized to the criteria count; non-entity entries keep null at [i][1], which the
            // parser and the spinner task both accept.
            JSONObject[][] entityDataSet = new JSONObject[reportCriterias.length()][2];

            String rcPrompt = "";
            for (int i = 0; i < reportCriterias.length(); i++)
            {
                try {
                    JSONObject c = reportCriterias.getJSONObject(i);

                    if (!c.isNull("RCPrompt") &&  !c.getString("RCPrompt").equalsIgnoreCase(""))
                        rcPrompt = c.getString("RCPrompt");

                    // If the criterion is an Entity type then query the corresponding Entity
                    if (!c.isNull("EntityName") &&  !c.getString("EntityName").equalsIgnoreCase("") && !c.isNull("RCFieldName") &&  !c.getString("RCFieldName").equalsIgnoreCase("")) {
                        JSONArray res = InteractingWithDatabaseManager.executeQuery(myActivityContext, DatabaseFunctions.GetSQLForEntityCriterion(c, myActivityContext), activitysProgressDialog);

                        if (res == null)
                            throw new Exception("No data found for "  + c.getString("EntityName"));
                        JSONObject custody = res.getJSONObject(0);
                        if (!custody.getBoolean("success"))
                        {
                            String err = custody.getString("description");
                            throw new Exception(err);
                        }

                        JSONArray data_ = custody.getJSONArray("data");

                        if (data_ == null)
                            throw new Exception("No data found for entity " + c.getString("EntityName"));
                        if (data_.length() == 0)
                            throw new Exception("No data found for entity " + c.getString("EntityName"));

                        entityDataSet[i][1] = data_.getJSONObject(0);
                    }
                    // Add the criteria object for later use
                    entityDataSet[i][0] = c;
                }
                catch (Exception e)
                {
                    exMsg = "Error in report criterion " + rcPrompt  + ". " + e.getMessage();
                    return null;
                }

            }
            return entityDataSet;

        }

        @Override
        protected void onPostExecute(JSONObject[][] criterias) {
            // Set the criterias
            dismissActivitysProgressDialog();
            if (exMsg != null && !exMsg.equalsIgnoreCase("")) {
                showFatalMessage(exMsg);
                return;
            }
            if (criterias == null || criterias.length < 1)
                return;
            try {
                // Parsing comes before the spinner task so criterias is filled by the time
                // setReportCriteria builds the controls.
                parseReportCriteria(criterias);

                new FetchEntityReportSpinnerDataAsync().execute(criterias);
            }
            catch (Exception e) {
                showFatalMessage("Error in applying report criteria. " + e.getMessage());
            }
        }
    }

    /**
     * Entry point of the criteria chain. It loads the report's criteria, and any failure or empty
     * list runs the report without criteria; otherwise it hands the list to the entity path or the
     * SQL path.
     */
    private class FetchReportCriteriaAsync extends AsyncTask<Void, Void, JSONArray> {
        private boolean doNothing;
        private HashMap<String, ArrayList<RCSqlItem>> sqlValues = new HashMap<>();

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsGettingReportCriteria));
        }

        @Override
        protected JSONArray doInBackground(Void... data) {
            JSONArray results;
            try {
                String reportCode = selectedReport.getReportCode();
                // A missing report code is treated like a failed load, so the report runs without
                // criteria.
                if (reportCode == null)
                    throw new Exception();

                results = DatabaseFunctions.getReportCriteria(myActivityContext, reportCode, activitysProgressDialog);

            }
            catch (Exception ex)
            {
                results = null;
                this.doNothing = true;
            }
            return results;
        }

        @Override
        protected void onPostExecute(JSONArray data) {
            super.onPostExecute(data);

            dismissActivitysProgressDialog();
            // sqlValues is still the empty map created with the task.
            if (doNothing) {
                setReportCriteria(false, null, sqlValues);
                return;
            }
            // Check for possible errors or no results
            try {

                JSONObject reportCriteria = data.getJSONObject(0);


                if (!reportCriteria.getBoolean("success"))
                {
                    setReportCriteria(false,null, sqlValues);
                    showInformativeMessage(reportCriteria.getString("description"));
                    return;
                }

                JSONArray criterias = reportCriteria.getJSONArray("data");
                if (criterias == null){
                    setReportCriteria(false,null,sqlValues);
                    showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }
                else if (criterias.length() == 0) //No criteria for this report
                {
                    setReportCriteria(false,null, sqlValues);
                    return;
                }
                boolean isEntity = false;

                // A single entity-style criterion sends the whole list down the entity path;
                // otherwise the SQL path runs, even when no criterion has RCSql, in which case
                // loadSqlValues returns an empty map.
                for (int i=0; i < criterias.length(); i++)
                {
                    JSONObject t = criterias.getJSONObject(i);

                    if (!t.isNull("EntityName") &&  !t.getString("EntityName").equalsIgnoreCase("") && !t.isNull("RCFieldName") &&  !t.getString("RCFieldName").equalsIgnoreCase(""))
                    {
                        isEntity = true;
                        break;
                    }

                }

                if (isEntity)
                    new FetchEntityReportCriteriaAsync().execute(criterias);
                else {
                    // Start an AsyncTask to fetch the values of the SQL criteria
                    new FetchSQLReportCriteriaValuesAsync().execute(criterias);
                    return;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                setReportCriteria(false, null, sqlValues);
                showInformativeMessage(e.getMessage());
            }
        }
    }

    /**
     * SQL stage. It loads dropdown choices for SQL criteria in the background, then parses the
     * criteria and builds the drawer controls on the UI thread.
     */
    private class FetchSQLReportCriteriaValuesAsync extends AsyncTask<JSONArray, Void, HashMap<String, ArrayList<RCSqlItem>>> {
        private boolean doNothing;
        JSONArray input;

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsGettingSQLReportCriteriaValues));
        }

        @Override
        protected HashMap<String, ArrayList<RCSqlItem>> doInBackground(JSONArray... data) {
            HashMap<String, ArrayList<RCSqlItem>> results = new HashMap<>();
            try {

                input = data[0];
                // The raw list is kept so onPostExecute can parse it into criterias.
                results = loadSqlValues(data[0]);

            }
            catch (Exception ex)
            {
                this.doNothing = true;
            }
            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<RCSqlItem>> data) {
            super.onPostExecute(data);

            dismissActivitysProgressDialog();
            // After a failure, data is the empty map created at the start of doInBackground.
            if (doNothing) {
                setReportCriteria(false, null, data);
                return;
            }
            // Check for possible errors or no results
            try {
                parseReportCriteria(input);
                setReportCriteria(true,null, data);
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                setReportCriteria(false, null,data);
                showInformativeMessage(e.getMessage());
            }
        }
    }

    // Does not check for consistence at this point!
    private HashMap<String, ArrayList<RCSqlItem>> loadSqlValues(JSONArray criterias) throws JSONException {

        // For every criterion with RCSql, runs that SQL against the offline database for the
        // current slm; result rows must have storevalue and displayvalue columns. Choices are
        // keyed by RCPrompt, and a query reporting failure is skipped without a message. For
        // example, rows storevalue 1 with displayvalue North give one RCSqlItem under that prompt.
        HashMap<String, ArrayList<RCSqlItem>> items = new HashMap<>();

        for (int i = 0; i < criterias.length(); i++)
        {

            JSONObject criteria = criterias.getJSONObject(i);

            if (criteria.isNull("RCSql") || criteria.getString("RCSql").equalsIgnoreCase(""))
            {

                continue;
            }

            String sql = criteria.getString("RCSql");
            ArrayList<RCSqlItem> rcItems = new ArrayList<>();


            JSONObject resultSet = InteractingWithDatabaseManager.executeQueryOffline(getApplicationContext(), sql, new CoreDatabaseProperties(getApplicationContext()), SessionParamsProvider.provide().getCurrentSlm().getSlmid()).getJSONObject(0);
            boolean succ = resultSet.getBoolean("success");
            if (!succ) {
                continue;
            }
            JSONArray rows = resultSet.getJSONArray("data");
            for (int j = 0; j < rows.length(); j++) {
                JSONObject jo = rows.getJSONObject(j);
                RCSqlItem item = new RCSqlItem(jo.getString("storevalue"), jo.getString("displayvalue"));
                rcItems.add(item);
            }
            items.put(criteria.getString("RCPrompt"), rcItems);
        }
        return items;
    }

    /**
     * Runs the report query and draws the result. Offline reports use the SQLite query; online
     * reports prefer the SQL Server query and fall back to the SQLite one. Session placeholders
     * are replaced first, criteria second, and the query goes to the local database, the web
     * service or both.
     */
    private class FetchSpecificReportAsyncTask extends AsyncTask<Void, Void, JSONArray> {
        private boolean error;
        private String exMessage;

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsGetCurrentReport));
        }

        @Override
        protected JSONArray doInBackground(Void... data) {
            JSONArray results = null;
            try {
                String sql;
                Reports report = selectedReport;
                // Check if the report can be used offline
                if (report.getReportIsOffline())
                    sql = report.getSqlQuery();
                else {
                    sql = report.getSqlServerQuery();
                    // If there is no SQLServer query then use the SQLQuery
                    if (sql == null)
                        sql = report.getSqlQuery();
                }

                // No SQL to execute
                if (sql == null || sql.equalsIgnoreCase("null"))
                    return null;
                // Replace the parameters in the report query
                String[][] tempParameters = new String[2][2];

                if (StringUtils.isNotBlank(selectedCusID) )
                {

                    String scid =  mSessionParams.getCurrentCus() == null ? null : mSessionParams.getCurrentCus().getRelatedID();
                    // rows left without a name are skipped by replaceParameters
                    tempParameters = new String[5][2];
                    if (scid != null)
                    {
                        tempParameters[2][0] = "$SCID$";
                        tempParameters[2][1] = "'" + scid + "'";
                    }

                    if(invMasterID !=null)
                    {
                        tempParameters[3][0] = "$INVMASTERID$";
                        tempParameters[3][1] = invMasterID;
                    }
                    if(selectedRequestID !=null)
                    {
                        tempParameters[4][0] = "$REQUESTID$";
                        tempParameters[4][1] = selectedRequestID;
                    }

                    // Slot layout: 0 is $CUSID$ and 1 is $VISITID$, both unquoted; 2 is $SCID$,
                    // quoted here; 3 and 4 are $INVMASTERID$ and $REQUESTID$, unquoted. For
                    // customer C1 the text C1 is inserted as is, so the report SQL has to supply
                    // quotes around $CUSID$ itself when the column is text.
                    tempParameters[0][0] = "$CUSID$";
                    tempParameters[0][1] = String.valueOf(selectedCusID);

                    tempParameters[1][0] = "$VISITID$";
                    tempParameters[1][1] = mSessionParams.getVisitID();


                    sql = SqlUtilities.replaceParameters(myActivityContext, sql, tempParameters, slmtype);
                } else
                    sql =  SqlUtilities.replaceParameters(myActivityContext, sql, (String[][]) null);
                // Criteria are applied after the session placeholders, to the query chosen above.
                sql = transformQuery(sql);


                // Hybrid reports run the offline query locally with the same session parameters,
                // join the actionparameter column of its rows with commas and put the list in
                // place of $VALUES$ in the server query. Rows 12 and 15 give 12,15, and no rows
                // give NULL. This branch builds its own queries from the report, so the
                // criteria-substituted sql above is not used here.
                if (report.getHybridReport())
                {
                    String offlineQuery = report.getSqlQuery();
                    String serverQuery = report.getSqlServerQuery();
                    String params = "";
                    // replace
                    offlineQuery = SqlUtilities.replaceParameters(myActivityContext, offlineQuery, tempParameters, slmtype);

                    JSONArray offlineData = InteractingWithDatabaseManager.executeQueryOffline(getApplicationContext(), offlineQuery, new CoreDatabaseProperties(getApplicationContext()), slmid);
                    JSONObject resultset = offlineData.getJSONObject(0);
                    boolean success = resultset.getBoolean("success");
                    if (success) {
                        JSONArray taskData = resultset.getJSONArray("data");
                        for (int j = 0; j < taskData.length(); j++) {
                            JSONObject jo = taskData.getJSONObject(j);
                            String taskId = jo.getString("actionparameter");
                            params += taskId + ",";
                        }
                    }
                    String serverQueryFinal = serverQuery.replace("$VALUES$", params.isEmpty() ? "NULL" : params.substring(0, params.length() - 1));

                    return InteractingWithDatabaseManager.communicationWithWebService(myActivityContext, serverQueryFinal, activitysProgressDialog);
                }
                else if (report.getReportIsOffline())
                {
                    // Run the offline query, the offline queries are saved in SQLite format
                    return InteractingWithDatabaseManager.executeQueryOffline(getApplicationContext(), sql, new CoreDatabaseProperties(getApplicationContext()), slmid);
                }
                else
                {
                    return InteractingWithDatabaseManager.communicationWithWebService(myActivityContext, sql, activitysProgressDialog);
                }



            }catch (Exception e)
            {
                e.printStackTrace();
                error = true;
                exMessage = e.getMessage();
            }

            // results stays null only when an exception was caught, and then error is set as well.
            return results;
        }

        @Override
        protected void onPostExecute(JSONArray data)
        {
            // Every exit path dismisses the progress dialog before or after showing its message.
            if (error) {
                dismissActivitysProgressDialog();
                showInformativeMessage(exMessage);
                return;
            }
            // Check for possible errors or no results
            if (data == null) {
                dismissActivitysProgressDialog();
                showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }
            try
            {
                JSONObject r1 = data.getJSONObject(0);
                if (!r1.getBoolean("success"))
                {
                    // Two specific descriptions are treated as being offline and replaced with a
                    // localized message; any other description is shown as it is.
                    if (r1.getString("description").equalsIgnoreCase("www.service-host.example") || r1.getString("description").equalsIgnoreCase("Network unreachable"))
                        showInformativeMessage(myActivityContext.getString(R.string.ChartNoOnline));
                    else
                        showInformativeMessage(r1.getString("description"));
                    dismissActivitysProgressDialog();
                    return;
                }
                JSONArray printouts = r1.getJSONArray("data");

                if (printouts == null){
                    dismissActivitysProgressDialog();
                    showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }
                else if (printouts.length() == 0) //No rows returned so don't draw the result grid
                {
                    // A run with no rows clears the previous grid and shows the empty view rather
                    // than drawing a header-only grid.
                    if(findViewById(GRID_LAYOUT_ID)!=null)
                        ((FixedHeadersGridTableLayout) findViewById(GRID_LAYOUT_ID)).removeAllViews();
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    dismissActivitysProgressDialog();
                    return;
                }
                // The layout XML is parsed again on every run, after the row check.
                IResult layoutResult = parseXMLForCurrentReport(selectedReport.getReportGridLayout());

                if (layoutResult.getErrorOccured()) {
                    dismissActivitysProgressDialog();
                    showInformativeMessage(layoutResult.getErrorMessage());
                    return;
                }
                resultObjectOfParsedXML gridInfo = (resultObjectOfParsedXML) layoutResult.getResult();
                createLayout(printouts, gridInfo);

                // Hides the empty view that a previous run with no rows may have shown.
                findViewById(R.id.empty).setVisibility(View.GONE);


                dismissActivitysProgressDialog();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                showInformativeMessage(ex.getMessage());
                dismissActivitysProgressDialog();
            }


        }
    }

    private class GridRowOnClick implements View.OnClickListener
    {
        //1. If MultiReport then select the corresponding lines
        //2. If Report replace the Drill Down Parameter Placeholder and open the Report by making an Async call
        //3. If Form open the Form
        //4. If Task then open the signature screen
        //5. If Printout then open the printout
        private final int position;

        /**
         * position is the grid row number including the header, the same index used for rows.
         */
        public GridRowOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // If MultiReport selection has been enabled then don't execute the drilldownReport
            if (multiSelectEnabled)
                toggleLineSelection(this.position);
            else {
                ReportDrillDownExtras drillDownInfo = (ReportDrillDownExtras) rows.get(this.position).getObject();
                if (drillDownInfo == null)
                    runOnUiThread(new DisplayToastMessage(myActivityContext, getString(R.string.ReportsDrillDownNoAvailable), Toast.LENGTH_SHORT));
                else
                {
                    // The action type is lowercased, so the switch matches it regardless of case;
                    // actionData is compared ignoring case further on.
                    String actionType = drillDownInfo.getActionType().toLowerCase();
                    String actionData = drillDownInfo.getActionData();
                    String[] parameters = drillDownInfo.getParameters();

                    switch (actionType) {
                        case "report":
                            new GetDrillDownReportAsyncTask(parameters).execute(actionData);
                            break;
                        case "form":
                            new GetDrillDownFormAsyncTask(parameters).execute(actionData);
                            break;
                        case "multi":
                            toggleLineSelection(this.position);
                            break;
                        case "printout":
                            // A printout row whose second parameter is musicuse and whose third is
                            // 1 is refused; this check reads parameters[1] and parameters[2], so
                            // printout rows need at least three parameters.
                            if (parameters[1] != null && parameters[2] != null && parameters[1].equalsIgnoreCase("musicuse") && parameters[2].equalsIgnoreCase("1"))
                                showInformativeMessage(getString(R.string.ReportsCannotPrintCanceled));
                            else
                                startPocketBizPrinting(drillDownInfo);
                            break;
                        case "task":
                            // Any other actionData for a task row does nothing.
                            if (actionData.equalsIgnoreCase("signature")) {
                                goToSignatureActivity(parameters[0]);
                            }
                            else if(actionData.equalsIgnoreCase("newsignature")){
                                goToNewSignatureActivity(parameters[0]);
                            }
                            break;
                        default:
                            runOnUiThread(new DisplayToastMessage(myActivityContext, getString(R.string.ReportsDrillDownNoSupportedActionType), Toast.LENGTH_SHORT));
                            break;
                    }
                }
            }
        }
    }

    /**
     * A long press always turns multi-select on before toggling, so later plain taps select rows
     * instead of drilling down. Returning true consumes the event.
     */
    private class GridRowOnLongClick implements View.OnLongClickListener {

        private final int position;

        public GridRowOnLongClick(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            boolean headerRow = position == 0;
            // row is the row index of the grid
            if (headerRow)
                return true;
            multiSelectEnabled = true;
            toggleLineSelection(position);
            return  true;
        }
    }


    /**
     * Fetches the drill-down report definition whose id is passed to execute, parses it with the
     * clicked row's parameters, and opens the screen that matches its type; any other type opens
     * nothing.
     */
    private class GetDrillDownReportAsyncTask extends AsyncTask<String, Void, JSONArray> {

        private String[] params;
        public GetDrillDownReportAsyncTask(String[] params)
        {
            this.params = params;
        }
        @Override
        protected void onPreExecute() {
            // Begin fetching the interface elements from the DataBase
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsDrillDownGetReport));
        }

        @Override
        protected JSONArray doInBackground(String... id) {

            return DatabaseFunctions.getReports(myActivityContext, activitysProgressDialog,3, id[0]);
        }

        @Override
        protected void onPostExecute(JSONArray reports) {

            dismissActivitysProgressDialog();
            // Check for possible errors or no results
            if (reports == null){
                showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }
            try
            {
                JSONObject r1 = reports.getJSONObject(0);
                if (!r1.getBoolean("success"))
                {
                    showInformativeMessage(r1.getString("description"));
                    return;
                }
                JSONArray report_ = r1.getJSONArray("data");

                if (report_ == null){
                    showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }
                else if (report_.length() == 0) //No rows returned so don't draw the result grid
                {
                    showInformativeMessage(getString(R.string.ReportsNoResultsAvail));
                    return;
                }

                Reports resultReport = Reports.parseDrillDownReport(myActivityContext, report_.getJSONObject(0), this.params);

                // 4 = report, 8 = multi report, 3 = chart, 5 = HTML view
                if (resultReport.getReportType() == 4 || resultReport.getReportType() == 8)
                {
                    // Opens a new instance of this activity. STARTING_FROM 1 carries the customer
                    // on; 2 matches none of the branches that read extras, so no IDs are read.
                    Intent showreport = new Intent(myActivityContext, StatisticsActivity.class);
                    if (StringUtils.isNotBlank(selectedCusID)) {
                        showreport.putExtra(StatisticsActivity.STARTING_FROM, 1);
                        showreport.putExtra("cusid", selectedCusID);
                    }
                    else
                        showreport.putExtra(StatisticsActivity.STARTING_FROM, 2);
                    showreport.putExtra(StatisticsActivity.SELECTED_REPORT, ObjectSerializeDeserialize.ObjectSerialization(resultReport));
                    startActivity(showreport);
                }
                else if (resultReport.getReportType() == 3)
                {
                    Intent showreport = new Intent(myActivityContext, ChartActivity.class);
                    showreport.putExtra(StatisticsActivity.SELECTED_REPORT, ObjectSerializeDeserialize.ObjectSerialization(resultReport));
                    showreport.putExtra(ChartActivity.CUSTOMER_ID, selectedCusID);
                    startActivity(showreport);
                }
                else if (resultReport.getReportType() == 5)
                {
                    Intent showreport = new Intent(myActivityContext, HTMLReportActivity.class);
                    if (StringUtils.isNotBlank(selectedCusID)) {
                        showreport.putExtra(StatisticsActivity.STARTING_FROM, 1);
                        showreport.putExtra("cusid", selectedCusID);
                    }
                    showreport.putExtra(StatisticsActivity.SELECTED_REPORT, ObjectSerializeDeserialize.ObjectSerialization(resultReport));
                    startActivity(showreport);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                showInformativeMessage(ex.getMessage());
            }


        }
    }

    /**
     * Looks up the data needed to open a form in another app, chosen by actionData: salesorder and
     * salesplus read an invoice master row, musicuse reads a document header, and survey reads a
     * task description. onPostExecute then builds the matching explicit intent.
     */
    private class GetDrillDownFormAsyncTask extends AsyncTask<String, Void, JSONArray> {

        private String actionData;
        private String cusId;
        private String slmTaskId;
        private boolean nothing;

        private String surveyId;
        private  String surveyDataId;
        private String visitId;
        private String[] parameters;

        public GetDrillDownFormAsyncTask(String[] parameters)
        {
            this.parameters = parameters;
        }
        @Override
        protected void onPreExecute() {
            // Begin fetching the interface elements from the DataBase
            super.onPreExecute();
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsDrillDownGetReport));
        }

        @Override
        protected JSONArray doInBackground(String... data) {
            String sql;
            actionData = data[0];
            if (actionData.equalsIgnoreCase("salesorder") || actionData.equalsIgnoreCase("salesplus")) {
                // Get the params, there is only one
                if (StringUtils.isBlank(parameters[0])) {
                    nothing = true;
                    runOnUiThread(new DisplayToastMessage(myActivityContext, getString(R.string.ReportsDrillDownNoSupportedActionParameters), Toast.LENGTH_SHORT));
                    return null;
                }
                String invMasterId = parameters[0];
                // The id is passed through toSqlLiteral, so it is quoted with embedded quotes
                // doubled.
                sql = "Select cusid, tblInvMaster.sdtid, slmtaskid, visitid from tblInvmaster INNER JOIN SDT on sdt.sdtid=tblinvmaster.sdtid where invmasterid=" + toSqlLiteral(invMasterId);
                return InteractingWithDatabaseManager.executeQuery(myActivityContext,sql, activitysProgressDialog);
            }
            else if (actionData.equalsIgnoreCase("musicuse"))
            {
                if (StringUtils.isBlank(parameters[0])) {
                    nothing = true;
                    runOnUiThread(new DisplayToastMessage(myActivityContext, getString(R.string.ReportsDrillDownNoSupportedActionParameters), Toast.LENGTH_SHORT));
                    return null;
                }
                String id = parameters[0];
                sql = "Select cusid,MUDocumentHeader.requestid, MUDocumentHeader.sdtid, visitid, MUDocumentHeader.REPLID, MUDocumentHeader.isprinted, MUDocumentHeader.iscanceled, SDT.SpecialMode from MUDocumentHeader INNER JOIN SDT on sdt.sdtid=MUDocumentHeader.sdtid where ID=" + toSqlLiteral(id);
                return InteractingWithDatabaseManager.executeQuery(myActivityContext,sql, activitysProgressDialog);
            }
            else if (actionData.equalsIgnoreCase("survey"))
            {
                // Survey rows need non-blank parameters 0 to 2; parameters 3 and 4 are read
                // without a check, so the array must hold at least five entries.
                boolean atLeastOneParamIsEmpty = (StringUtils.isBlank(parameters[0]) || StringUtils.isBlank(parameters[1]) || StringUtils.isBlank(parameters[2]));
                if (atLeastOneParamIsEmpty) {
                    nothing = true;
                    runOnUiThread(new DisplayToastMessage(myActivityContext, getString(R.string.ReportsDrillDownNoSupportedActionParameters), Toast.LENGTH_SHORT));
                    return null;
                }
                surveyId = parameters[0];
                surveyDataId = parameters[1];
                visitId = parameters[2];
                slmTaskId = parameters[3];
                cusId = parameters[4];

                sql = "Select TaskDescription from tblSLMTasks where SLMTaskID = " + toSqlLiteral(slmTaskId);
                return InteractingWithDatabaseManager.executeQuery(myActivityContext,sql, activitysProgressDialog);
            }
            else {
                runOnUiThread(new DisplayToastMessage(myActivityContext, getString(R.string.ReportsDrillDownNoSupportedActionData), Toast.LENGTH_SHORT));
                return null;
            }


        }
        @Override
        protected void onPostExecute(JSONArray formsData) {
            super.onPostExecute(formsData);
            dismissActivitysProgressDialog();
            if (nothing)
                return;

            // Check for possible errors or no results
            if (formsData == null){
                showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try
            {
                JSONObject firstData = formsData.getJSONObject(0);
                if (!firstData.getBoolean("success"))
                {
                    showInformativeMessage(firstData.getString("description"));
                    return;
                }
                JSONArray formData  = firstData.getJSONArray("data");

                if (formData == null){
                    showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }
                else if (formData.length() == 0) //No rows returned so don't draw the result grid
                {
                    showInformativeMessage(getString(R.string.ReportsNoResultsAvail));
                    return;
                }
                JSONObject params = formData.getJSONObject(0);

                // Dispatch by actionData; salesorder reaches the final else and opens the sales
                // screen.
                if (actionData.equalsIgnoreCase("musicuse")){
                    startMusicUseIntent(params);

                } else if(actionData.equalsIgnoreCase("salesplus")) {
                    startSalesPlusIntent(params);
                } else if (actionData.equalsIgnoreCase("survey")) {
                    startSurveysIntent(params, surveyId, surveyDataId, visitId, slmTaskId, cusId);
                    // Makes onResume reload the criteria and report when the user comes back from
                    // the survey.
                    refreshGrid = true;
                }
                else {
                    startSalesIntent(params);
                }


            }
            catch (Exception e)
            {
                e.printStackTrace();
                showInformativeMessage(e.getMessage());
            }
        }

        /**
         * Opens the survey intro screen of the surveys app by explicit component, passing the IDs
         * from the row and the task description just queried; scid is sent as an empty string.
         */
        private void startSurveysIntent(JSONObject params, String surveyId, String surveyDataId, String visitId, String slmTaskId, String cusId) {

            Intent i = new Intent();
            i.setComponent(new ComponentName("gr.mivilin.surveys", "gr.mivilin.surveys.SurveysIntroActivity"));
            i.putExtra("showAllReports", false);
            i.putExtra("visitid", visitId);
            i.putExtra("surveyid", surveyId);
            i.putExtra("slmtaskid", slmTaskId);
            i.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
            i.putExtra("cusid", cusId);
            String taskdescription = params.optString("taskdescription");
            i.putExtra("taskDescription", taskdescription);
            i.putExtra("scid","");
            i.putExtra("isFromReports", true);

            startActivity(i);
        }
        /**
         * Opens the sales order screen of the sales app by explicit component. The IDs from the
         * query are passed as strings through optString, and invmasterid is the row's first
         * parameter.
         */
        private void startSalesPlusIntent(JSONObject params) throws Exception {


            Intent intentSales = new Intent();
            intentSales.setComponent(new ComponentName("gr.mivilin.pocketbiz.sales", "gr.mivilin.salesorder.ui.activity.SalesOrderActivity"));
            intentSales.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());

            intentSales.putExtra("customerid", params.optString("cusid"));
            intentSales.putExtra("requestid", params.optString("requestid"));
            intentSales.putExtra("sdtid", params.optString("sdtid"));
            intentSales.putExtra("taskid", params.optString("slmtaskid"));
            intentSales.putExtra("visitid", params.optString("visitid"));

            intentSales.putExtra("fromreports", true);
            intentSales.putExtra("invmasterid", parameters[0]);


            intentSales.putExtra("theme", mConfiguration.getTheme());

            try {
                // A negative request code means no result is delivered to onActivityResult, so
                // refreshGrid is what reloads the report on return. It is set only when the launch
                // did not throw.
                startActivityForResult(intentSales, -1);
                refreshGrid = true;
            } catch (ActivityNotFoundException e) {
                DialogFragment missingAppDialog = new MissingApp();
                Bundle args = new Bundle();
                int appTitleId = 0;

                args.putInt("mAppTitle", appTitleId);

                missingAppDialog.setArguments(args);
                missingAppDialog.show(getFragmentManager(), "MissingappDialog");
            }

        }
        /**
         * Opens a sales order screen by explicit component chosen from actionData. sdtid and
         * slmtaskid are read with getInt, so a non-integer value throws and onPostExecute shows
         * its message. The crash flag in shared preferences is cleared before launching, and
         * status is sent as 1.
         */
        private void startSalesIntent(JSONObject params) throws Exception {
            Intent intentSales = new Intent();

            if (actionData.equalsIgnoreCase("salesorder"))
                intentSales.setComponent(new ComponentName("gr.mivilin.merchandize.salesorder", "gr.mivilin.merchandize.salesorder.SalesOrderActivity"));
            else if (actionData.equalsIgnoreCase("salesorderplus"))
                intentSales.setComponent(new ComponentName("gr.mivilin.pocketbiz.sales", "gr.mivilin.salesorder.ui.activity.SalesOrderActivity"));
            intentSales.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());

            intentSales.putExtra("customerid", params.optString("cusid"));
            intentSales.putExtra("requestid", params.optString("requestid"));
            intentSales.putExtra("sdtid", params.getInt("sdtid"));
            intentSales.putExtra("taskid", params.getInt("slmtaskid"));
            intentSales.putExtra("visitid", params.optString("visitid"));

            intentSales.putExtra("fromreports", true);
            intentSales.putExtra("status", 1);
            intentSales.putExtra("invmasterid", parameters[0]);


            intentSales.putExtra("theme", mConfiguration.getTheme());

            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
            sharedPreferencesManager.setSalesCrashed(false);


            try {
                startActivityForResult(intentSales, -1);
                refreshGrid = true;
            } catch (ActivityNotFoundException e) {
                DialogFragment missingAppDialog = new MissingApp();
                Bundle args = new Bundle();
                int appTitleId = 0;
                args.putInt("mAppTitle", appTitleId);
                missingAppDialog.setArguments(args);
                missingAppDialog.show(getFragmentManager(), "MissingappDialog");
            }

        }
        /**
         * Opens the music use document screen by explicit component. The flags are derived from
         * the header row: issynced when REPLID is above 0, isprinted and iscanceled when those
         * columns equal 1. The MUSICUSESDOCUMENT request code makes onActivityResult ignore a
         * canceled return, and refreshGrid reloads the report when this screen resumes.
         */
        private void startMusicUseIntent(JSONObject params) throws Exception {

            Intent intentMusicUse = new Intent();

            intentMusicUse.setComponent(new ComponentName("gr.mivilin.musicuses", "gr.mivilin.musicuses.MusicUseDocumentActivity"));
            intentMusicUse.putExtra("fromreport", true);
            intentMusicUse.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
            intentMusicUse.putExtra("customerid", params.optString("cusid"));
            intentMusicUse.putExtra("requestid", params.optString("requestid"));
            intentMusicUse.putExtra("sdtid", params.getInt("sdtid"));
            intentMusicUse.putExtra("visitid", params.optString("visitid"));
            intentMusicUse.putExtra("issynced", params.optLong("REPLID") > 0);
            intentMusicUse.putExtra("isprinted", params.optInt("isprinted") == 1);
            intentMusicUse.putExtra("iscanceled", params.optInt("iscanceled") == 1);
            intentMusicUse.putExtra("id", parameters[0]);
            intentMusicUse.putExtra("specialmode", params.optInt("SpecialMode"));

            intentMusicUse.putExtra("theme", mConfiguration.getTheme());

            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
            sharedPreferencesManager.setSalesCrashed(false);


            try {
                startActivityForResult(intentMusicUse, RequestCodes.MUSICUSESDOCUMENT);
                refreshGrid = true;
            } catch (ActivityNotFoundException e) {
                DialogFragment missingAppDialog = new MissingApp();
                Bundle args = new Bundle();
                int appTitleId = 8;
                args.putInt("mAppTitle", appTitleId);
                missingAppDialog.setArguments(args);
                missingAppDialog.show(getFragmentManager(), "MissingappDialog");
            }

        }
    }
}
