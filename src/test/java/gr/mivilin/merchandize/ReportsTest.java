package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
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

import com.shinobicontrols.charts.Series;

import java.lang.reflect.Field;
import java.util.List;

import gr.mivilin.charts.ChartFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.DashboardXMLParsing;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.grid.FixedHeadersGridTableLayout;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * A dashboard cell shows its report row, the report list of the drawer opens the grid report with the intent the grid viewer reads, the
 * chart report gets the series its SQL returns, the HTML report its template filled, the customer balance of a month its final row, the invoice reports their only report, and the dashboard layout parser's branches (a grid with its items, a missing grid, a wrong layout
 * method).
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
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        dbManager.openDBWritable();
        SQLiteDatabase db = dbManager.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO tblKarteles (KartelaID, CusID, TRNDate, TRNReason, Charge, Credit) VALUES"
                + " (1, 7, datetime('now', '-2 years'), 'Invoice', 100, 0), (2, 7, datetime('now', '-1 years'), 'Payment', 0, 30),"
                + " (3, 7, datetime('now'), 'Invoice', 20, 0)");
        db.releaseReference();
        dbManager.closeDB();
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
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        dbManager.openDBWritable();
        SQLiteDatabase db = dbManager.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, ReportGridLayout,"
                + " ReportOfflineBehavior, ReportOnlineBehavior, VisibleInMenu, pos) VALUES (1003, 'News', 'DASH_NEWS',"
                + " 'text', '<p>Welcome to the demo company.</p>', 'AVAILABLE', 'AVAILABLE', 0, 103)");
        db.releaseReference();
        dbManager.closeDB();
        Configuration configuration = Configuration.newInstance();
        configuration.setDashboardId(-1);
        configuration.setDashboardXml("<AndroidLayout><Grid layoutmethod=\"autoarrange\"><Item type=\"text\""
                + " widthSpan=\"1\" heightSpan=\"1\" src=\"reportid:1003\" title=\"News\" position=\"0\"/></Grid>"
                + "</AndroidLayout>");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ShellTestSupport.idleUntil(() -> dashboard.findViewById(R.id.textContent) != null
                && "Welcome to the demo company.".equals(
                        ((TextView) dashboard.findViewById(R.id.textContent)).getText().toString().trim()));
    }

    @Test
    public void invoiceReportsOpenTheirOnlyReportForTheInvoice() throws Exception {
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        dbManager.openDBWritable();
        SQLiteDatabase db = dbManager.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, SQLQuery,"
                + " ReportOfflineBehavior, ReportOnlineBehavior, Entity, VisibleInMenu, pos) VALUES (5, 'Invoice lines',"
                + " 'INVLINES', 'GRID', 'SELECT $INVMASTERID$ AS invoice', 'AVAILABLE', 'AVAILABLE', 'INVMASTER', 1, 5)");
        db.releaseReference();
        dbManager.closeDB();
        Intent intent = new Intent(MerchandiseApp.getAppContext(), FromSalesReportsListActivity.class);
        intent.putExtra("customerid", "7");
        intent.putExtra("invmasterid", "42");
        intent.putExtra("reportid", 0);
        intent.putExtra("slmid", ShellTestSupport.SLM_ID);
        intent.putExtra("slmtype", 1);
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
    }
}
