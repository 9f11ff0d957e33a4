package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.merchandize.newcustomer.CustomerListFragmentActivity;
import gr.mivilin.service.MessagesActivity;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/** The older main menu: a grid of the options the configuration allows, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.storeSyncSettings();
        ShellTestSupport.logIn();
        Configuration.newInstance().setStartDay(1);
        Configuration.newInstance().setStatistics(1);
        SessionParamsProvider.provide().setStartDayCheck(0);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static MainMenuActivity mainMenu() throws Exception {
        MainMenuActivity mainMenu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(MerchandiseApp.getAppContext(), MainMenuActivity.class).putExtra("runpendingchecks", 1))
                .setup().get();
        ShellTestSupport.idleUntil(() -> ((GridView) mainMenu.findViewById(R.id.GridViewMainMenuFragment))
                .getAdapter().getCount() > 0);
        return mainMenu;
    }

    private static List<Object> options(MainMenuActivity mainMenu) {
        GridView grid = mainMenu.findViewById(R.id.GridViewMainMenuFragment);
        List<Object> codes = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            codes.add(grid.getAdapter().getItem(i));
        }
        return codes;
    }

    private static String open(MainMenuActivity mainMenu, OptionsCode code) {
        GridView grid = mainMenu.findViewById(R.id.GridViewMainMenuFragment);
        int position = options(mainMenu).indexOf(code);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mainMenu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theGridShowsTheOptionsAndOpensThem() throws Exception {
        MainMenuActivity mainMenu = mainMenu();
        List<Object> codes = options(mainMenu);
        assertEquals(OptionsCode.START_DAY, codes.get(0));
        assertTrue(codes.contains(OptionsCode.CUSTOMERS));
        assertTrue(codes.contains(OptionsCode.REPORTS));
        assertTrue(codes.contains(OptionsCode.MESSAGES));
        assertTrue(codes.contains(OptionsCode.SYNC));

        assertEquals(StartDayActivity.class.getName(), open(mainMenu, OptionsCode.START_DAY));
        assertEquals(CustomerListFragmentActivity.class.getName(), open(mainMenu, OptionsCode.CUSTOMERS));
        assertEquals(ReportListActivity.class.getName(), open(mainMenu, OptionsCode.REPORTS));
        assertEquals(MessagesActivity.class.getName(), open(mainMenu, OptionsCode.MESSAGES));
        assertEquals(SynchronizationActivity.class.getName(), open(mainMenu, OptionsCode.SYNC));

        RoboMenu menu = new RoboMenu(mainMenu);
        mainMenu.onCreateOptionsMenu(menu);
        assertEquals(mainMenu.getString(R.string.OptionsMenuQueryAnalyzer), menu.getItem(0).getTitle().toString());
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(QueryAnalyzerActivity.class.getName(),
                shadowOf(mainMenu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainMenuActivity mainMenu = mainMenu();

        mainMenu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(mainMenu.getString(R.string.MainMenuDialogExitApp), shadowOf(exit).getTitle().toString());
    }
}
