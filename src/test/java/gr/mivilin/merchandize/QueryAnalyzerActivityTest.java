package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.merchandizeAdapters.DatabaseExplorerTreeViewItem;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import pl.polidea.treeview.TreeViewList;
import stubserver.StubServer;

/** The query analyzer runs SQL on the local database and shows its tables, their columns and rows. */
@RunWith(RobolectricTestRunner.class)
public class QueryAnalyzerActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.storeSyncSettings();
        ShellTestSupport.logIn();
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        dbManager.getDbHelper().getWritableDatabase().execSQL(
                "INSERT INTO SLM (slmid, slmcode, slmname, slmtype) VALUES (1, 'S001', 'Demo Salesman', 1)");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void clickItem(TreeViewList tree, String text) {
        ListAdapter adapter = tree.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(((DatabaseExplorerTreeViewItem) adapter.getItem(i)).getText())) {
                tree.performItemClick(adapter.getView(i, null, tree), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    private static String firstRow(QueryAnalyzerActivity analyzer) {
        ListView results = analyzer.findViewById(R.id.queryResultListView);
        assertEquals(1, results.getAdapter().getCount());
        return ((TextView) results.getAdapter().getView(0, null, results)
                .findViewById(R.id.queryAnalyzerListItemText)).getText().toString();
    }

    @Test
    public void aQueryShowsItsRowsAndTheExplorerATablesContents() {
        QueryAnalyzerActivity analyzer = Robolectric.buildActivity(QueryAnalyzerActivity.class).setup().get();

        ((EditText) analyzer.findViewById(R.id.queryInputEditText))
                .setText("SELECT slmcode, slmname FROM SLM WHERE slmid = 1");
        analyzer.findViewById(R.id.queryInputTab1ExcecuteButton).performClick();
        assertEquals(2, analyzer.getTabHost().getCurrentTab());
        assertTrue(firstRow(analyzer).contains("slmname: Demo Salesman"));

        TreeViewList tree = analyzer.findViewById(R.id.DatabaseExplorerTreeViewList);
        clickItem(tree, "PocketBizEnterprise1.sqlite");
        clickItem(tree, "SLM");
        clickItem(tree, "slmname");
        assertTrue(analyzer.findViewById(R.id.queryInputTab2ExcecuteButton).isEnabled());
        analyzer.findViewById(R.id.queryInputTab2ExcecuteButton).performClick();
        assertTrue(firstRow(analyzer).contains("slmcode: S001"));
    }

    @Test
    public void aFailingQueryShowsTheDatabasesError() {
        QueryAnalyzerActivity analyzer = Robolectric.buildActivity(QueryAnalyzerActivity.class).setup().get();

        ((EditText) analyzer.findViewById(R.id.queryInputEditText)).setText("SELECT * FROM NoSuchTable");
        analyzer.findViewById(R.id.queryInputTab1ExcecuteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().contains("no such table"));
    }
}
