package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.MerchandizeService;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/** The login screen against the stand-in server: where a login leads, and what it refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.grantPermissions();
        ShellTestSupport.storeSyncSettings();
        // the app's database folder (Robolectric's), where the settings screen's Save puts them
        SharedPreferencesManager.getInstance().setFullDatabasePath(MerchandiseApp.getAppContext().getDatabasePath("x").getParent() + "/");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private ActivityController<MainActivity> mLogin;

    private MainActivity logIn(String username, String password) {
        mLogin = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mLogin.get();
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void aGoodPasswordOnAFreshDatabaseLeadsToTheFirstSynchronization() throws Exception {
        MainActivity activity = logIn(StubServer.SALESMAN_USERNAME, StubServer.SALESMAN_PASSWORD);

        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SynchronizationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(String.valueOf(StubServer.SALESMAN_ID), SessionParamsProvider.provide().getCurrentSlm().getSlmid());
    }

    /** The login on a fresh database, through the first synchronization: the screen after the intro. */
    private Intent firstLogin() throws Exception {
        MainActivity activity = logIn(StubServer.SALESMAN_USERNAME, StubServer.SALESMAN_PASSWORD);
        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        ActivityController<SynchronizationActivity> sync = Robolectric.buildActivity(SynchronizationActivity.class, next[0]).setup();
        sync.get().findViewById(R.id.SyncStartSyncBtn).performClick();
        ShellTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // back on the sync screen: its result goes to the login screen, as Android hands it on
        sync.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(sync.get()).getResultCode());
        shadowOf(activity).receiveResult(next[0], shadowOf(sync.get()).getResultCode(), shadowOf(sync.get()).getResultIntent());

        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("runpendingchecks", 0));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next[0]).setup().get();
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theFirstSynchronizationLeadsOnToTheDashboardAndTheSalesmansCustomers() throws Exception {
        Intent next = firstLogin();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertTrue(((ListView) dashboard.findViewById(R.id.left_drawer)).getAdapter().getCount() > 0);

        // the drawer's Customers entry: the list's query ($SLMID$) finds the salesman's customers
        NavigationUtils.startActivity(NavigationUtils.OptionsCode.CUSTOMERS, dashboard);
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        customers.findViewById(R.id.CustomerListCustomersNearMeCheckBox).performClick(); // not near me: the route of today
        ListView rows = customers.findViewById(android.R.id.list);
        ShellTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // a customer of the list goes to the details with his address (Blue Kiosk, first by name)
        shadowOf(rows).performItemClick(0);
        ShellTestSupport.idleUntil(() -> shadowOf(customers).peekNextStartedActivity() != null);
        assertEquals("Harbour Road 5", SessionParamsProvider.provide().getCurrentCus().getAddress());
    }

    @Test
    public void theLoginStartsTheMessagesServiceWhichCountsANewMessage() throws Exception {
        firstLogin();
        Intent intent = shadowOf(MerchandiseApp.getInstance()).getNextStartedService();
        assertEquals(MerchandizeService.class.getName(), intent.getComponent().getClassName());
        ServiceController<MerchandizeService> service = Robolectric.buildService(MerchandizeService.class, intent).create().startCommand(0, 1);
        ShellTestSupport.idleUntil(() -> StubServer.query("SELECT * FROM srRequests WHERE Parameters LIKE '%mobgetmessages%'").size() == 1);
        StubServer.execute("INSERT INTO tblMessages (msgid, msgtitle, msgtext, msgto, canceled) VALUES (4, ?, ?, 1, 0)",
                "Price list", "New prices from Monday.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) Configuration.newInstance().getServerPollMinutes()));
        ShellTestSupport.idleUntil(() -> SessionParamsProvider.provide().getUnreadMessages() == 1);
        service.destroy();
    }

    /**
     * The salesman's day: login, start of the day, the first customer's details from the list, Start visit;
     * then the app ends (a new process: the database and the preferences stay) and he logs in again.
     * Returns the intro that asks about the open visit.
     */
    private IntroActivity aVisitLeftOpen() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, firstLogin()).setup().get();
        NavigationUtils.startActivity(NavigationUtils.OptionsCode.START_DAY, dashboard);
        StartDayActivity day = Robolectric.buildActivity(StartDayActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((EditText) day.findViewById(R.id.StartDayKmsOnStartEditText)).setText("1200");
        day.findViewById(R.id.StartDayBtn).performClick();
        ShellTestSupport.idleUntil(day::isFinishing);
        NavigationUtils.startActivity(NavigationUtils.OptionsCode.CUSTOMERS, dashboard);
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        customers.findViewById(R.id.CustomerListCustomersNearMeCheckBox).performClick();
        ListView rows = customers.findViewById(android.R.id.list);
        ShellTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0)); // Blue Kiosk
        ShellTestSupport.idleUntil(() -> shadowOf(customers).peekNextStartedActivity() != null);
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class,
                shadowOf(customers).getNextStartedActivity()).setup().get();
        ShellTestSupport.idleUntil(() -> details.findViewById(R.id.start_visit_textview_id) != null);
        details.findViewById(R.id.start_visit_textview_id).performClick();
        ShellTestSupport.idleUntil(() -> !SharedPreferencesManager.getInstance().getPendingVisitID().isEmpty());

        IntroActivity intro = logInAgain();
        ShellTestSupport.idleUntil(() -> intro.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return intro;
    }

    /** The app ends (a new process: the database and the preferences stay) and the salesman logs in again: the intro. */
    private IntroActivity logInAgain() throws Exception {
        mLogin.destroy();
        ShellTestSupport.restartApp();
        MainActivity login = logIn(StubServer.SALESMAN_USERNAME, StubServer.SALESMAN_PASSWORD);
        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(IntroActivity.class, next[0]).setup().get();
    }

    @Test
    public void continueVisitOpensTheCustomerWithHisVisitGoingOn() throws Exception {
        IntroActivity intro = aVisitLeftOpen();
        intro.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.ok).performClick();

        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        assertEquals(CustomerDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, next[0]).setup().get();
        TextView visit = details.findViewById(R.id.start_visit_textview_id);
        ShellTestSupport.idleUntil(() -> visit.getText().toString().equals(details.getString(R.string.CustomerDetailsEndVisitBtnText)));
        assertEquals("Blue Kiosk", next[0].getStringExtra("cusname"));
        assertEquals("1000000", SessionParamsProvider.provide().getVisitID());
    }

    @Test
    public void cancelVisitEndsTheVisit() throws Exception {
        IntroActivity intro = aVisitLeftOpen();
        intro.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.cancel).performClick();

        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        assertEquals(CustomerDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(CustomerDetailsActivity.class, next[0]).setup();
        ShellTestSupport.idleUntil(() -> SharedPreferencesManager.getInstance().getPendingVisitID().isEmpty());
        try (Cursor visit = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID).getDbHelper()
                .getWritableDatabase().rawQuery("SELECT * FROM tblVisits WHERE visitid = 1000000", null)) {
            assertEquals(0, visit.getCount());
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersAnswer() throws Exception {
        MainActivity activity = logIn(StubServer.SALESMAN_USERNAME, "wrong");

        // the progress dialog goes, the server's answer comes
        ShellTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().length() > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBlankFieldIsRefusedBeforeAnyRequest() {
        MainActivity activity = logIn(StubServer.SALESMAN_USERNAME, "");

        assertEquals(activity.getString(R.string.loginEmptyPasswordError), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServer.query("SELECT * FROM srRequests").size());
    }

    @Test
    public void aSalesmanWhoMustChangeHisPasswordChangesItOnTheServer() throws Exception {
        StubServer.execute("UPDATE SLM SET MustChangePassword = 1 WHERE slmid = ?", StubServer.SALESMAN_ID);
        MainActivity activity = logIn(StubServer.SALESMAN_USERNAME, StubServer.SALESMAN_PASSWORD);

        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(NewPasswordActivity.class.getName(), next[0].getComponent().getClassName());

        NewPasswordActivity newPassword = Robolectric.buildActivity(NewPasswordActivity.class, next[0]).setup().get();
        ((EditText) newPassword.findViewById(R.id.editTextNewPassword)).setText("Secret9");
        ((EditText) newPassword.findViewById(R.id.editTextConfirmPassword)).setText("Secret9");
        newPassword.findViewById(R.id.btnNewPassword).performClick();

        ShellTestSupport.idleUntil(newPassword::isFinishing);
        assertEquals("Secret9", StubServer.query("SELECT Password FROM SLM WHERE slmid = ?", StubServer.SALESMAN_ID)
                .get(0).get("Password"));
    }

    /**
     * The screen as the device shows it for two seconds (the dashboard opens its drawer after 1.5 s): the
     * main looper's time goes on and a frame is drawn every 100 ms. Returns the hint on top of the window.
     */
    private static View show(Activity activity) throws Exception {
        ShellTestSupport.idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.grid_dashboard)).getChildCount() > 0);
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int time = 0; time < 2000; time += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(new Canvas(frame));
        }
        View top = ((ViewGroup) window).getChildAt(((ViewGroup) window).getChildCount() - 1);
        return top instanceof TapTargetView ? top : null;
    }

    /** The user's finger on the hint at the middle of the view; returns the hint that follows. */
    private static View tap(Activity activity, View hint, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        hint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return show(activity);
    }

    @Test
    public void theDashboardsHintShowsAroundTheDrawerButtonAtTheFirstStartOnly() throws Exception {
        // the company's dashboard asks for no drawer at its start
        StubServer.execute("UPDATE tblReports SET ReportGridLayout = replace(ReportGridLayout, 'showdrawer=\"true\"',"
                + " 'showdrawer=\"false\"') WHERE ReportID = 1000");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, firstLogin()).setup().get();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);

        // first start: the drawer opens under the hint; a tap on the drawer button closes it and goes on to the first title's hint
        View hint = show(dashboard);
        assertTrue(hint != null && drawer.isDrawerOpen(GravityCompat.START));
        ViewGroup actionBar = dashboard.getWindow().getDecorView().findViewById(
                dashboard.getResources().getIdentifier("action_bar", "id", "android"));
        View drawerButton = null;
        for (int i = 0; i < actionBar.getChildCount(); i++) {
            if (actionBar.getChildAt(i) instanceof ImageButton) {
                drawerButton = actionBar.getChildAt(i);
            }
        }
        View titleHint = tap(dashboard, hint, drawerButton);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(titleHint != null && titleHint != hint);
        TextView title = dashboard.findViewById(R.id.grid_dashboard).findViewWithTag(0);
        assertEquals("Shortcuts", title.getText().toString());
        assertNull(tap(dashboard, titleHint, title));

        // the next start of the app: no hint, and the drawer stays closed
        IntroActivity intro = logInAgain();
        Intent[] intent = new Intent[1];
        ShellTestSupport.idleUntil(() -> (intent[0] = shadowOf(intro).getNextStartedActivity()) != null);
        DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class, intent[0]).setup().get();
        assertNull(show(next));
        assertFalse(((DrawerLayout) next.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aConfigurationRowWithoutAValueKeepsItsDefault() throws Exception {
        // the company's export-to-documents row, left without a value
        StubServer.execute("INSERT INTO Configuration (configid, configcode, configvalue, extraconfigvalue, slmid, slmtype)"
                + " VALUES (200, 'ExportExcelToDocumentsFolder', NULL, NULL, NULL, NULL)");
        assertEquals(DashboardActivity.class.getName(), firstLogin().getComponent().getClassName());
    }

    @Test
    public void aLoginScreenMadeAnewWhileTheFirstSynchronizationRunsGoesOnAfterIt() throws Exception {
        logIn(StubServer.SALESMAN_USERNAME, StubServer.SALESMAN_PASSWORD);
        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(mLogin.get()).getNextStartedActivity()) != null);
        SynchronizationActivity sync = Robolectric.buildActivity(SynchronizationActivity.class, next[0]).setup().get();
        // the device turns while the sync screen is open: the login screen is made anew
        MainActivity login = mLogin.recreate().get();
        sync.findViewById(R.id.SyncStartSyncBtn).performClick();
        ShellTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        sync.onBackPressed();
        shadowOf(login).receiveResult(next[0], shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());

        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
