package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.dialogfragments.MainMenuExitDialogFragment;
import gr.mivilin.mainmenu.MainMenuListItem;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.MessagesActivity;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/**
 * The drawer of the dashboard: each entry opens its screen or the other app (a missing app gets its
 * dialog), start day and end day swap at the top, the Track&Trace entries, and the log out.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardDrawerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.storeSyncSettings();
        ShellTestSupport.logIn();
        shadowOf(MerchandiseApp.getInstance()).checkActivities(true);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private DashboardActivity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static List<OptionsCode> entries(DashboardActivity dashboard) {
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        List<OptionsCode> codes = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            codes.add(((MainMenuListItem) drawer.getAdapter().getItem(i)).getCode());
        }
        return codes;
    }

    private static void click(DashboardActivity dashboard, OptionsCode code) {
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        int position = entries(dashboard).indexOf(code);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(DashboardActivity dashboard) {
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void everyEntryOpensItsScreen() {
        Configuration configuration = Configuration.newInstance();
        configuration.setStartDay(1);
        configuration.setStatistics(1);
        configuration.setXvanMode(1);
        configuration.setAgenda(1);
        SessionParamsProvider.provide().setStartDayCheck(0);

        DashboardActivity dashboard = dashboard();
        assertEquals(OptionsCode.START_DAY, entries(dashboard).get(0));

        click(dashboard, OptionsCode.START_DAY);
        Intent startDay = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StartDayActivity.class.getName(), startDay.getComponent().getClassName());
        assertEquals(StartDayActivity.START_DAY_CODE, startDay.getIntExtra(StartDayActivity.START_DAY_OR_END_DAY, 0));
        click(dashboard, OptionsCode.CUSTOMERS);
        assertEquals(CustomerListActivity.class.getName(), started(dashboard));
        click(dashboard, OptionsCode.REPORTS);
        assertEquals(ReportListActivity.class.getName(), started(dashboard));
        click(dashboard, OptionsCode.MESSAGES);
        assertEquals(MessagesActivity.class.getName(), started(dashboard));
        click(dashboard, OptionsCode.PROFILE);
        Intent profile = shadowOf(dashboard).getNextStartedActivity();
        UserProfile profileScreen = Robolectric.buildActivity(UserProfile.class, profile).setup().get();
        assertEquals("Demo Salesman", ((TextView) profileScreen.findViewById(R.id.UserProfileNameText)).getText().toString());
        assertEquals("S001", ((TextView) profileScreen.findViewById(R.id.UserProfileCodeText)).getText().toString());
        click(dashboard, OptionsCode.SYNC);
        assertEquals(SynchronizationActivity.class.getName(), started(dashboard));
        click(dashboard, OptionsCode.ABOUT);
        assertEquals(AboutActivity.class.getName(), started(dashboard));

        // the van and agenda apps are not installed: the missing-app dialog tells so
        click(dashboard, OptionsCode.XVAN);
        assertNotNull(dashboard.getFragmentManager().findFragmentByTag("MissingappDialog"));
        click(dashboard, OptionsCode.LOG_OUT);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MainMenuExitDialogFragment);
    }

    @Test
    public void endDayTakesThePlaceOfStartDayOnceTheDayStarted() {
        Configuration.newInstance().setStartDay(1);
        SessionParamsProvider.provide().setStartDayCheck(1);

        DashboardActivity dashboard = dashboard();
        List<OptionsCode> codes = entries(dashboard);
        assertEquals(OptionsCode.END_DAY, codes.get(0));
        assertTrue(!codes.contains(OptionsCode.START_DAY));

        click(dashboard, OptionsCode.END_DAY);
        Intent endDay = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StartDayActivity.END_DAY_CODE, endDay.getIntExtra(StartDayActivity.START_DAY_OR_END_DAY, 0));

        // back asks to exit, offering the end of the day; asked again, it asks once more
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        MainMenuExitDialogFragment exit = (MainMenuExitDialogFragment)
                dashboard.getSupportFragmentManager().findFragmentByTag("dialog");
        exit.getView().findViewById(R.id.neutral_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartDayActivity.END_DAY_CODE, shadowOf(dashboard).getNextStartedActivity()
                .getIntExtra(StartDayActivity.START_DAY_OR_END_DAY, 0));
    }

    @Test
    public void trackAndTraceEntriesOpenTheTrackAndTraceApp() throws Exception {
        Configuration.newInstance().setTrackTrace(1);
        DashboardActivity dashboard = dashboard();
        assertEquals(OptionsCode.TNT_MASSPICKUP, entries(dashboard).get(0));
        assertEquals(OptionsCode.TNT_DELIVERIES, entries(dashboard).get(1));
        assertEquals(OptionsCode.TNT_RECEIPT, entries(dashboard).get(2));

        click(dashboard, OptionsCode.TNT_DELIVERIES);
        assertEquals("Track Trace application not installed", ShadowToast.getTextOfLatestToast());

        // the Track&Trace app, with its delivery screen
        PackageInfo tracktrace = new PackageInfo();
        tracktrace.packageName = "gr.mivilin.tracktrace";
        tracktrace.applicationInfo = new ApplicationInfo();
        tracktrace.applicationInfo.packageName = "gr.mivilin.tracktrace";
        shadowOf(dashboard.getPackageManager()).installPackage(tracktrace);
        ResolveInfo delivery = new ResolveInfo();
        delivery.activityInfo = new ActivityInfo();
        delivery.activityInfo.packageName = "gr.mivilin.tracktrace";
        delivery.activityInfo.name = "gr.mivilin.tracktrace.DeliveryActivity";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(
                new Intent("gr.mivilin.tracktrace.DELIVERYACTIVITY"), delivery);
        shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.DeliveryActivity"));
        SharedPreferencesManager.getInstance().setObsaraScannerAddress("00:11:22:33:44:55");

        click(dashboard, OptionsCode.TNT_DELIVERIES);
        Intent deliveries = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.DeliveryActivity"),
                deliveries.getComponent());
        assertEquals(1, deliveries.getIntExtra("slmid", 0));
        assertEquals("Demo Salesman", deliveries.getStringExtra("slmname"));
        assertEquals("00:11:22:33:44:55", deliveries.getStringExtra("address"));
    }

    @Test
    public void logOutWritesItsLogRowAndTheNextStartGoesToTheLogin() throws Exception {
        SharedPreferencesManager.getInstance().setEnhancedSecurity(true);
        DashboardActivity dashboard = dashboard();

        click(dashboard, OptionsCode.LOG_OUT);
        MainMenuExitDialogFragment exit = (MainMenuExitDialogFragment)
                dashboard.getSupportFragmentManager().findFragmentByTag("dialog");
        exit.getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dashboard.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        try (Cursor log = dbManager.getDbHelper().getWritableDatabase().rawQuery(
                "SELECT slmid, Type FROM tblPDALog", null)) {
            assertEquals(1, log.getCount());
            log.moveToFirst();
            assertEquals(1, log.getInt(0));
            assertEquals("CLOSE APP", log.getString(1));
        }
        assertEquals("", SessionParamsProvider.provide().getCurrentSlm().getSlmid());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShellTestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
