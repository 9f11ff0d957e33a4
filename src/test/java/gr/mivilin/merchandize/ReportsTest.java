package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.shinobicontrols.charts.Series;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import jxl.Sheet;
import jxl.Workbook;

import gr.mivilin.charts.ChartFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.dashboard.DashboardFragmentShortcutsGridView;
import gr.mivilin.dashboard.DashboardGaugeBarXMLParsing;
import gr.mivilin.dashboard.DashboardWebFragment;
import gr.mivilin.dashboard.DashboardXMLParsing;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.Utils;
import gr.mivilin.gaugelibrary.gaugebar.GaugeBarView;
import gr.mivilin.gaugelibrary.lights.LightsView;
import gr.mivilin.gaugelibrary.speedometer.SpeedometerView;
import gr.mivilin.grid.FixedHeadersGridTableLayout;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * A dashboard cell shows its report row, the report list of the drawer opens the grid report with the intent the grid viewer reads, the
 * chart report gets the series its SQL returns, the HTML report its template filled, the customer balance of a month its final row, the invoice reports their only report, and the dashboard layout parser's branches (a grid with its items, a missing grid, a wrong layout
 * method). The dashboard's list, shortcut, gauge and chart cells show what their SQL returns and a cell title opens its report; the grid
 * report narrows its rows by its criteria and exports them to an Excel file, and a row drills down to the next report; report SQL
 * gets the salesman, customer and dates.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.storeSyncSettings();
        ShellTestSupport.logIn();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static final String CHART_LAYOUT = "<x><androidlayout subtype=\"VBAR\" title=\"Visits\" initialvisible=\"1\""
            + " labelmode=\"0\" showlegend=\"0\"><axis name=\"x\" title=\"Customer\" type=\"label\"/>"
            + "<axis name=\"y\" title=\"Visits\" type=\"number\"/></androidlayout></x>";

    /** The report row as the sync brings it to the local tblReports. */
    private static void storeReport() {
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        dbManager.openDBWritable();
        SQLiteDatabase db = dbManager.getDbHelper().getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("ReportID", 1);
        row.put("Description", "Customer balances");
        row.put("ReportCode", "CUSBAL");
        row.put("ReportType", "GRID");
        row.put("SQLQuery", "SELECT cusname, balance FROM CUS ORDER BY cusname");
        row.put("SQLServerQuery", "SELECT cusname, balance FROM CUS ORDER BY cusname");
        row.put("ReportOfflineBehavior", "AVAILABLE");
        row.put("ReportOnlineBehavior", "AVAILABLE");
        row.put("VisibleInMenu", 1);
        row.put("pos", 1);
        db.insert("tblReports", null, row);
        db.releaseReference();
        dbManager.closeDB();
    }

    /** SQL on the salesman's local database, as the sync leaves its rows. */
    private static void localSql(String sql) {
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        dbManager.openDBWritable();
        SQLiteDatabase db = dbManager.getDbHelper().getWritableDatabase();
        db.execSQL(sql);
        db.releaseReference();
        dbManager.closeDB();
    }

    @Test
    public void reportListOpensTheGridReport() throws Exception {
        storeReport();
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        ListView listView = list.getListView();
        ShellTestSupport.idleUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);

        listView.performItemClick(null, 0, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("startingFrom", 0));
        assertNotNull(started.getStringExtra("selectedReport"));

        // the grid viewer starts from this intent
        assertNotNull(Robolectric.buildActivity(StatisticsActivity.class, started).create().get());
    }

    @Test
    public void chartReportGetsTheSeriesOfItsSql() throws Exception {
        // as the report list builds it from its tblReports row
        Reports report = new Reports(2, "Visits", "VISITS", "SELECT 'Visits' AS series, 'A' AS argument, 3 AS value"
                + " UNION ALL SELECT 'Visits', 'B', 5", null, CHART_LAYOUT, 3, "CHART", true);
        Intent intent = new Intent(MerchandiseApp.getAppContext(), ChartActivity.class);
        intent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        ChartFragment fragment = (ChartFragment) chart.getSupportFragmentManager().findFragmentById(R.id.container);
        Field seriesField = fragment.getShinobiChart().getClass().getDeclaredField("mSeries");
        seriesField.setAccessible(true);
        List<?> series = (List<?>) seriesField.get(fragment.getShinobiChart());
        ShellTestSupport.idleUntil(() -> !series.isEmpty());

        Series<?> visits = (Series<?>) series.get(0);
        assertEquals(2, visits.getDataAdapter().size());
        assertEquals(5, ((Number) visits.getDataAdapter().get(1).getY()).intValue());
    }

    @Test
    public void htmlReportFillsItsTemplateWithTheRowOfTheCustomer() throws Exception {
        // as the customer's report dialog builds it
        Reports report = new Reports(4, "Card", "CARD", "SELECT '<b>$ParameterCus$</b>' AS HTMLContent,"
                + " 'Customer ' || $CUSID$ AS ParameterCus", null, null, 5, "HTML", true);
        Intent intent = new Intent(MerchandiseApp.getAppContext(), HTMLReportActivity.class);
        intent.putExtra("startingFrom", 1);
        intent.putExtra("cusid", "7");
        intent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
        HTMLReportActivity html = Robolectric.buildActivity(HTMLReportActivity.class, intent).setup().get();
        ShellTestSupport.idleUntil(() -> html.findViewById(R.id.HTMLReportsWebView) != null);

        WebView webView = html.findViewById(R.id.HTMLReportsWebView);
        assertEquals("<b>Customer 7</b>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void customerBalanceOfOneMonthEndsWithTheSumOfTheOlderRows() throws Exception {
        localSql("INSERT INTO tblKarteles (KartelaID, CusID, TRNDate, TRNReason, Charge, Credit) VALUES"
                + " (1, 7, datetime('now', '-2 years'), 'Invoice', 100, 0), (2, 7, datetime('now', '-1 years'), 'Payment', 0, 30),"
                + " (3, 7, datetime('now'), 'Invoice', 20, 0)");
        // as the customer details screen builds it
        Intent intent = new Intent(MerchandiseApp.getAppContext(), CustomerBalanceFragmentActivity.class);
        intent.putExtra("cusid", "7");
        intent.putExtra("leeid", "");
        intent.putExtra("cusname", "Shop");
        CustomerBalanceFragmentActivity balance = Robolectric.buildActivity(CustomerBalanceFragmentActivity.class, intent)
                .setup().get();
        FixedHeadersGridTableLayout grid = balance.findViewById(R.id.gridCustomerBalance);
        ShellTestSupport.idleUntil(() -> grid.getRows() != null && grid.getRows().size() == 4);

        ((Spinner) balance.findViewById(R.id.spnCustomerBalance)).setSelection(4);
        ShellTestSupport.idleUntil(() -> grid.getRows() != null && grid.getRows().size() == 3);
    }

    @Test
    public void dashboardCellShowsTheTextOfItsReportRow() throws Exception {
        newsDashboard();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ShellTestSupport.idleUntil(() -> dashboard.findViewById(R.id.textContent) != null
                && "Welcome to the demo company.".equals(
                        ((TextView) dashboard.findViewById(R.id.textContent)).getText().toString().trim()));
    }

    /** The dashboard of one text cell that shows report 1003's text. */
    private static void newsDashboard() throws Exception {
        localSql("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, ReportGridLayout,"
                + " ReportOfflineBehavior, ReportOnlineBehavior, VisibleInMenu, pos) VALUES (1003, 'News', 'DASH_NEWS',"
                + " 'text', '<p>Welcome to the demo company.</p>', 'AVAILABLE', 'AVAILABLE', 0, 103)");
        Configuration configuration = Configuration.newInstance();
        configuration.setDashboardId(-1);
        configuration.setDashboardXml("<AndroidLayout><Grid layoutmethod=\"autoarrange\"><Item type=\"text\""
                + " widthSpan=\"1\" heightSpan=\"1\" src=\"reportid:1003\" title=\"News\" position=\"0\"/></Grid>"
                + "</AndroidLayout>");
    }

    @Test
    public void invoiceReportsOpenTheirOnlyReportForTheInvoice() throws Exception {
        localSql("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, SQLQuery,"
                + " ReportOfflineBehavior, ReportOnlineBehavior, Entity, VisibleInMenu, pos) VALUES (5, 'Invoice lines',"
                + " 'INVLINES', 'GRID', 'SELECT $INVMASTERID$ AS invoice', 'AVAILABLE', 'AVAILABLE', 'INVMASTER', 1, 5)");
        Intent intent = new Intent(MerchandiseApp.getAppContext(), FromSalesReportsListActivity.class);
        intent.putExtra("customerid", "7");
        intent.putExtra("invmasterid", "42");
        intent.putExtra("reportid", 0);
        intent.putExtra("slmid", ShellTestSupport.SLM_ID);
        intent.putExtra("slmtype", 1);
        // its caller is the sales app, another package
        assertTrue(MerchandiseApp.getAppContext().getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        FromSalesReportsListActivity invoiceReports = Robolectric.buildActivity(FromSalesReportsListActivity.class,
                intent).setup().get();
        Intent[] started = new Intent[1];
        ShellTestSupport.idleUntil(() -> (started[0] = shadowOf(invoiceReports).getNextStartedActivity()) != null);

        assertEquals(StatisticsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(6, started[0].getIntExtra("startingFrom", 0));
        assertEquals("42", started[0].getStringExtra("INVMASTERID"));
    }

    @Test
    public void dashboardLayoutParsesItsGridAndRefusesWrongOnes() {
        DashboardXMLParsing layout = new DashboardXMLParsing(MerchandiseApp.getAppContext(),
                "<AndroidLayout><Header><Item type=\"welcome\" src=\"welcome\" position=\"0\"/></Header>"
                        + "<Grid layoutmethod=\"fillscreen\" showdrawer=\"true\"><Item type=\"text\" widthSpan=\"2\""
                        + " heightSpan=\"1\" src=\"reportid:1003\" title=\"News\" position=\"0\"/></Grid></AndroidLayout>");
        assertFalse(layout.getErrorMessage(), layout.hasErrorOccured());
        assertEquals(1, layout.getLayoutMethodType());
        assertTrue(layout.isShowDrawerEnabled());
        assertEquals("text", layout.getDashboardItems().get(0).getType());
        assertEquals(1003, DashboardXMLParsing.getReportId(layout.getDashboardItems().get(0).getSource()));
        assertEquals(1, layout.getHeaderItems().size());

        assertTrue(new DashboardXMLParsing(MerchandiseApp.getAppContext(),
                "<AndroidLayout><Header><Item type=\"welcome\" src=\"welcome\" position=\"0\"/></Header></AndroidLayout>")
                .hasErrorOccured());
        assertTrue(new DashboardXMLParsing(MerchandiseApp.getAppContext(),
                "<AndroidLayout><Grid layoutmethod=\"spiral\"><Item type=\"text\" src=\"reportid:1\" position=\"0\"/>"
                        + "</Grid></AndroidLayout>").hasErrorOccured());
        // a gauge bar needs its green and red blocks, with or without its sum of blocks
        assertTrue(new DashboardGaugeBarXMLParsing(MerchandiseApp.getAppContext(),
                "<androidlayout><gauge redblocks=\"2\"/></androidlayout>").hasErrorOccured());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What a gauge view was set to draw. */
    private static Object drawn(Object view, String field) throws Exception {
        Field value = view.getClass().getDeclaredField(field);
        value.setAccessible(true);
        return value.get(view);
    }

    private static String item(int position, String type, int reportId) {
        return "<Item type=\"" + type + "\" widthSpan=\"1\" heightSpan=\"1\" src=\"reportid:" + reportId + "\" title=\"" + type
                + "\" target=\"reportid:1\" position=\"" + position + "\"/>";
    }

    @Test
    public void dashboardCellsShowWhatTheirSqlReturnsAndATitleOpensItsReport() throws Exception {
        storeReport();
        localSql("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, ReportGridLayout, SQLQuery,"
                + " ReportOfflineBehavior, VisibleInMenu, pos) VALUES (1101, 'Shortcuts', 'D1', 'shortcuts', '<AndroidLayout>"
                + "<ShortcutsGrid scrollAxis=\"horizontal\" inverted=\"false\"><Item type=\"customers\"/><Item type=\"sync\"/>"
                + "</ShortcutsGrid></AndroidLayout>', NULL, 'AVAILABLE', 0, 101), (1102, 'Route', 'D2', 'list', NULL,"
                + " 'SELECT ''Shop A'' AS header, ''<b>Main st 1</b>'' AS details UNION ALL SELECT ''Shop B'', ''Side st 2''',"
                + " 'AVAILABLE', 0, 102), (1104, 'Target', 'D4', 'gaugebar', '<androidlayout><gauge sumblocks=\"10\""
                + " greenblocks=\"4\" redblocks=\"2\"/></androidlayout>', 'SELECT 70 AS value', 'AVAILABLE', 0, 104),"
                + " (1105, 'Stock', 'D5', 'gaugelights', NULL, 'SELECT 1 AS value', 'AVAILABLE', 0, 105),"
                + " (1106, 'Visits', 'D6', 'gaugespeedometer', NULL, 'SELECT 85 AS value', 'AVAILABLE', 0, 106),"
                + " (1107, 'Visits chart', 'D7', 'CHART', '" + CHART_LAYOUT + "', 'SELECT ''Visits'' AS series, ''A'' AS argument,"
                + " 3 AS value', 'AVAILABLE', 0, 107)");
        Configuration configuration = Configuration.newInstance();
        configuration.setDashboardId(-1);
        configuration.setDashboardXml("<AndroidLayout><Grid layoutmethod=\"autoarrange\">" + item(0, "list", 1102)
                + item(1, "shortcuts", 1101) + item(2, "gaugebar", 1104) + item(3, "gaugelights", 1105)
                + item(4, "gaugespeedometer", 1106) + item(5, "charts", 1107) + "</Grid></AndroidLayout>");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View cells = dashboard.findViewById(R.id.grid_dashboard);
        ShellTestSupport.idleUntil(() -> find(cells, SpeedometerView.class) != null && find(cells, GaugeBarView.class) != null
                && find(cells, LightsView.class) != null && ((ListView) dashboard.findViewById(android.R.id.list)).getCount() == 2
                && dashboard.findViewById(R.id.progressBarRelativeLayoutID) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = dashboard.findViewById(android.R.id.list);
        View shop = list.getAdapter().getView(0, null, list);
        assertEquals("Shop A", ((TextView) shop.findViewById(R.id.headerTextView)).getText().toString());
        assertEquals("Main st 1", ((TextView) shop.findViewById(R.id.detailsTextView)).getText().toString());
        ListAdapter shortcuts = ((DashboardFragmentShortcutsGridView) dashboard.findViewById(R.id.dashboardShortcutsGridview))
                .getAdapter();
        assertEquals(Arrays.asList(OptionsCode.CUSTOMERS, OptionsCode.SYNC), Arrays.asList(shortcuts.getItem(0), shortcuts.getItem(1)));
        assertEquals(70f, drawn(find(cells, GaugeBarView.class), "mValue"));
        assertEquals(4, drawn(find(cells, GaugeBarView.class), "mGreenBlocks"));
        assertEquals(LightsView.Value.YELLOW, drawn(find(cells, LightsView.class), "mValue"));
        assertEquals(85.0, (Double) drawn(find(cells, SpeedometerView.class), "mSpeed"), 0.01);
        ChartFragment chart = (ChartFragment) dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(ChartFragment.class::isInstance).findFirst().get();
        assertEquals(1, ((List<?>) drawn(chart.getShinobiChart(), "mSeries")).size());

        // the list cell's title opens the grid report of its target, with the report's code for its criteria
        dashboard.findViewById(55).performClick();
        Intent[] started = new Intent[1];
        ShellTestSupport.idleUntil(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        assertEquals(StatisticsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("CUSBAL", ((Reports) ObjectSerializeDeserialize.ObjectDeserialization(
                started[0].getStringExtra("selectedReport"))).getReportCode());
    }

    private static final String SHOPS_LAYOUT = "<androidlayout><columns><column caption=\"Customer\" position=\"1\""
            + " datamember=\"cusname\"/><column caption=\"Balance\" position=\"2\" alignment=\"r\" datamember=\"balance\"/>"
            + "</columns></androidlayout>";

    private static StatisticsActivity gridReport(Reports report, int startingFrom) {
        Intent intent = new Intent(MerchandiseApp.getAppContext(), StatisticsActivity.class);
        intent.putExtra("startingFrom", startingFrom);
        intent.putExtra("cusid", "7");
        intent.putExtra("requestid", "3");
        intent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
        return Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
    }

    private static FixedHeadersGridTableLayout grid(StatisticsActivity statistics, int rows) throws Exception {
        FixedHeadersGridTableLayout[] grid = new FixedHeadersGridTableLayout[1];
        ShellTestSupport.idleUntil(() -> (grid[0] = find(statistics.findViewById(R.id.StatisticsActivityScroll),
                FixedHeadersGridTableLayout.class)) != null && grid[0].getRows().size() == rows);
        return grid[0];
    }

    @Test
    public void gridReportNarrowsItsRowsByItsCriteriaAndExportsThem() throws Exception {
        localSql("INSERT INTO tblReportCriteria (ReportCriteriaID, ReportCode, RCPrompt, RCAllowEmpty, RCCrystalParameterName,"
                + " RCFieldType, RCQueryFieldName, RCPos) VALUES (1, 'SHOPS', 'Customer name', 1, '{cusname}', 'NVARCHAR',"
                + " 'cusname', 1)");
        StatisticsActivity statistics = gridReport(new Reports(9, "Shops", "SHOPS", "SELECT cusname, balance FROM"
                + " (SELECT 'Shop A' AS cusname, 10 AS balance UNION ALL SELECT 'Shop B', 20) WHERE {cusname} ORDER BY cusname",
                null, SHOPS_LAYOUT, 4, "GRID", true), 2);
        EditText[] criterion = new EditText[1];
        ShellTestSupport.idleUntil(() -> (criterion[0] = statistics.findViewById(R.id.criteriaPanel)
                .findViewWithTag("Customer name")) != null);

        // the filter drawer closes: the report runs with the criterion left empty, then with a customer name
        statistics.mDrawerLayout.openDrawer(Gravity.END, false);
        statistics.mDrawerLayout.closeDrawer(Gravity.END, false);
        grid(statistics, 3);
        criterion[0].setText("Shop B");
        statistics.mDrawerLayout.openDrawer(Gravity.END, false);
        statistics.mDrawerLayout.closeDrawer(Gravity.END, false);
        assertEquals("Shop B", grid(statistics, 2).getRows().get(1).getText()[0]);

        shadowOf(statistics).clickMenuItem(R.id.createExcel);
        Workbook workbook = Workbook.getWorkbook(new File(Utils.getWorkingFolderAbsolutePath() + "/Exports/Shops.xls"));
        Sheet sheet = workbook.getSheet(0);
        assertEquals(2, sheet.getRows());
        assertEquals("Customer", sheet.getCell(0, 0).getContents());
        assertEquals("Shop B", sheet.getCell(0, 1).getContents());
        assertEquals("20", sheet.getCell(1, 1).getContents());
        workbook.close();
    }

    @Test
    public void gridRowOfTheCustomerDrillsDownToTheNextReport() throws Exception {
        localSql("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, SQLQuery, ReportOfflineBehavior,"
                + " ReportOnlineBehavior, VisibleInMenu, pos) VALUES (3, 'Customer card', 'CUSCARD', 'GRID', 'SELECT TRNDate FROM"
                + " tblKarteles WHERE CusID = $ActionParameter1$', 'AVAILABLE', 'AVAILABLE', 1, 3)");
        // as the customer's dashboard opens it: its customer and request fill the SQL
        StatisticsActivity statistics = gridReport(new Reports(8, "Requests", "REQ", "SELECT 'Shop A' AS cusname,"
                + " $REQUESTID$ AS balance, 'report' AS ActionType, 'CUSCARD' AS ActionData, $CUSID$ AS ActionParameter1", null,
                SHOPS_LAYOUT, 4, "GRID", true), 9);
        FixedHeadersGridTableLayout grid = grid(statistics, 2);
        assertEquals("3", grid.getRows().get(1).getText()[1]);

        grid.getTextViews().get(2).performClick();
        Intent[] started = new Intent[1];
        ShellTestSupport.idleUntil(() -> (started[0] = shadowOf(statistics).getNextStartedActivity()) != null);
        assertEquals(StatisticsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("7", started[0].getStringExtra("cusid"));
        Reports card = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(started[0].getStringExtra("selectedReport"));
        assertEquals("SELECT TRNDate FROM tblKarteles WHERE CusID = 7", card.getSqlQuery());
        assertEquals("CUSCARD", card.getReportCode());
    }

    @Test
    public void reportSqlGetsTheSalesmanTheCustomerAndTheDates() {
        Context context = MerchandiseApp.getAppContext();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        String sql = "SELECT $SLMID$, '$CUSID$', $TODAY$, $NOW$";
        // a dashboard chart has no customer; the salesman and the dates are filled all the same
        String chart = DatabaseFunctions.getChartData(context, sql, ShellTestSupport.SLM_ID, null);
        assertTrue(chart, chart.matches("SELECT 1, '', '" + today + "', '" + today + " \\d\\d:\\d\\d:\\d\\d'"));
        assertTrue(DatabaseFunctions.getChartData(context, sql, ShellTestSupport.SLM_ID, "7").startsWith("SELECT 1, '7', '"));

        // grid and HTML reports: tokens in any case, rows without a name skipped, a missing value written as NULL
        assertEquals("7 NULL 1 1 '" + today + "'", SqlUtilities.replaceParameters(context,
                "$cusid$ $VISITID$ $SLMID$ $SlmType$ $TODAY$", new String[][] {{"$CUSID$", "7"}, null, {"$VISITID$", null}}));
    }

    /** The chart screen of the report, once its series are drawn. */
    private static ChartFragment shownChart(Reports report) throws Exception {
        Intent intent = new Intent(MerchandiseApp.getAppContext(), ChartActivity.class);
        intent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        ChartFragment fragment = (ChartFragment) chart.getSupportFragmentManager().findFragmentById(R.id.container);
        List<?> series = (List<?>) drawn(fragment.getShinobiChart(), "mSeries");
        ShellTestSupport.idleUntil(() -> !series.isEmpty());
        return fragment;
    }

    @Test
    public void pieChartWithRangeLabelsShowsEachShareInPercent() throws Exception {
        Reports report = new Reports(2, "Visits", "VISITS", "SELECT 'Visits' AS series, 'A' AS argument, 3 AS value"
                + " UNION ALL SELECT 'Visits', 'B', 5", null, CHART_LAYOUT.replace("VBAR", "PIE")
                .replace("labelmode=\"0\"", "labelmode=\"rangelabels\""), 3, "CHART", true);
        ChartFragment fragment = shownChart(report);
        List<?> series = (List<?>) drawn(fragment.getShinobiChart(), "mSeries");

        assertEquals("37.5% - A", ((Series<?>) series.get(0)).getDataAdapter().get(0).getX());
    }

    @Test
    public void dashboardCellKeepsTheTextOfItsReportWhenTheScreenTurns() throws Exception {
        newsDashboard();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        ShellTestSupport.idleUntil(() -> controller.get().findViewById(R.id.textContent) != null
                && ((TextView) controller.get().findViewById(R.id.textContent)).getText().length() > 0);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Welcome to the demo company.",
                ((TextView) controller.get().findViewById(R.id.textContent)).getText().toString().trim());
    }

    @Test
    public void customerBalanceTakesAColumnCaptionFromTheAppStrings() throws Exception {
        localSql("INSERT INTO tblKarteles (KartelaID, CusID, TRNDate, TRNReason, Charge, Credit) VALUES"
                + " (1, 7, datetime('now'), 'Invoice', 20, 0)");
        Configuration.newInstance().setBalanceXML("<AndroidLayout><columns><column datamember=\"Charge\""
                + " caption=\".CustomerRunningBalance\" position=\"1\"/></columns></AndroidLayout>");
        Intent intent = new Intent(MerchandiseApp.getAppContext(), CustomerBalanceFragmentActivity.class);
        intent.putExtra("cusid", "7");
        intent.putExtra("leeid", "");
        intent.putExtra("cusname", "Shop");
        FixedHeadersGridTableLayout grid = Robolectric.buildActivity(CustomerBalanceFragmentActivity.class, intent).setup().get()
                .findViewById(R.id.gridCustomerBalance);
        ShellTestSupport.idleUntil(() -> grid.getRows() != null && grid.getRows().size() > 1);
        assertEquals("Running balance", grid.getRows().get(0).getText()[0]);
    }

    @Test
    public void aDashboardOfMoreThan22TitledCellsShowsEveryCell() throws Exception {
        localSql("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, SQLQuery, ReportOfflineBehavior,"
                + " VisibleInMenu, pos) VALUES (1105, 'Stock', 'D5', 'gaugelights', 'SELECT 1 AS value', 'AVAILABLE', 0, 105)");
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 23; i++) {
            cells.append(item(i, "gaugelights", 1105));
        }
        Configuration configuration = Configuration.newInstance();
        configuration.setDashboardId(-1);
        configuration.setDashboardXml("<AndroidLayout><Grid layoutmethod=\"autoarrange\">" + cells + "</Grid></AndroidLayout>");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ShellTestSupport.idleUntil(() -> dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && find(f.getView(), LightsView.class) != null).count() == 23);
    }

    /** The dashboard of one web cell that shows report 1108's page. */
    private static void webDashboard() throws Exception {
        localSql("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, ReportGridLayout,"
                + " ReportOfflineBehavior, VisibleInMenu, pos) VALUES (1108, 'Stock page', 'D8', 'web', '<DashboardWebFragment>"
                + "<data raw=\"&lt;p&gt;Stock&lt;/p&gt;\"/></DashboardWebFragment>', 'AVAILABLE', 0, 108)");
        Configuration configuration = Configuration.newInstance();
        configuration.setDashboardId(-1);
        configuration.setDashboardXml("<AndroidLayout><Grid layoutmethod=\"autoarrange\">" + item(0, "web", 1108)
                + "</Grid></AndroidLayout>");
    }

    @Test
    public void dashboardWebCellShowsItsPageWithoutOpeningTheFilesToItsScripts() throws Exception {
        webDashboard();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        WebView[] page = new WebView[1];
        ShellTestSupport.idleUntil(() -> (page[0] = find(dashboard.findViewById(R.id.webContentPlaceHolder), WebView.class)) != null);

        assertEquals("<p>Stock</p>", shadowOf(page[0]).getLastLoadDataWithBaseURL().data);
        assertFalse(page[0].getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(page[0].getSettings().getAllowFileAccessFromFileURLs());
    }

    /** Runs the app's held background tasks, one by one, until the condition holds. */
    private static void runTasksUntil(List<Runnable> tasks, BooleanSupplier condition) throws Exception {
        ShellTestSupport.idleUntil(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            while (!tasks.isEmpty()) {
                tasks.remove(0).run();
            }
            return false;
        });
    }

    @Test
    public void dashboardWebCellReadAfterTheUserLeftTheScreenIsDropped() throws Exception {
        webDashboard();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        // the user leaves once the web cell has started to read its layout
        runTasksUntil(tasks, () -> controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DashboardWebFragment && f.getView() != null
                        && f.getView().findViewById(android.R.id.empty).isShown()));
        controller.pause().stop().destroy();

        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customerDashboardGaugeRunsItsServerQueryForTheCustomer() throws Exception {
        localSql("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, SQLServerQuery, ReportOnlineBehavior,"
                + " VisibleInMenu, pos) VALUES (1109, 'Customer', 'D9', 'gaugespeedometer', 'SELECT cusid AS value FROM CUS"
                + " WHERE cusid = $CUSID$', 'AVAILABLE', 0, 109)");
        Configuration.newInstance().setCustomerDashboardXml("<AndroidLayout><Grid layoutmethod=\"autoarrange\">"
                + item(0, "gaugespeedometer", 1109) + "</Grid></AndroidLayout>");
        // the customer's details screen, which makes him the current customer
        Intent intent = new Intent(MerchandiseApp.getAppContext(), CustomerDetailsActivity.class);
        intent.putExtra("cusid", "2");
        intent.putExtra("cusname", "Blue Kiosk");
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, intent).setup().get();
        SpeedometerView[] gauge = new SpeedometerView[1];
        ShellTestSupport.idleUntil(() -> (gauge[0] = find(details.findViewById(R.id.myPager), SpeedometerView.class)) != null);

        assertEquals(2.0, (Double) drawn(gauge[0], "mSpeed"), 0.01);
    }

    @Test
    public void chartReportComesBackAfterTheProcessWasKilled() throws Exception {
        Reports report = new Reports(2, "Visits", "VISITS", "SELECT 'Visits' AS series, 'A' AS argument, 3 AS value",
                null, CHART_LAYOUT, 3, "CHART", true);
        Intent intent = new Intent(MerchandiseApp.getAppContext(), ChartActivity.class);
        intent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
        Bundle saved = new Bundle();
        Robolectric.buildActivity(ChartActivity.class, intent).setup().pause().stop().saveInstanceState(saved);

        // a new process: the screen and its fragment are built anew from the saved state
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup(saved).get();
        ChartFragment fragment = (ChartFragment) chart.getSupportFragmentManager().findFragmentById(R.id.container);
        List<?> series = (List<?>) drawn(fragment.getShinobiChart(), "mSeries");
        ShellTestSupport.idleUntil(() -> !series.isEmpty());
        assertTrue((Boolean) drawn(fragment.getShinobiChart(), "mThemed"));
    }

    @Test
    public void numberChartKeepsShowingItsDataWhenDragged() throws Exception {
        Reports report = new Reports(2, "Sales", "SALES", "SELECT 'Sales' AS series, 1000 AS argument, 300 AS value"
                + " UNION ALL SELECT 'Sales', 1100, 500", null, CHART_LAYOUT.replace("VBAR", "LINE")
                .replace("type=\"label\"", "type=\"number\""), 3, "CHART", true);
        ChartFragment fragment = shownChart(report);
        View view = (View) fragment.getShinobiChart();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // the user drags the plot a little to the left
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 150, 200, 0));
        assertTrue((Double) fragment.getShinobiChart().getXAxis().getCurrentDisplayedRange().getMinimum() > 900);
        assertTrue((Double) fragment.getShinobiChart().getYAxis().getCurrentDisplayedRange().getMinimum() > 200);
    }
}
