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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import stubserver.StubServer;

/**
 * The dashboard's first-run hint after the real login and first synchronization: it shows once,
 * around the drawer button, and leads on to the hint of the first cell's title.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardHintTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.grantPermissions();
        ShellTestSupport.storeSyncSettings();
        SharedPreferencesManager.getInstance().setFullDatabasePath(MerchandiseApp.getAppContext().getDatabasePath("x").getParent() + "/");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The login screen with the salesman's name and password, and where it leads. */
    private static Intent logIn(ActivityController<MainActivity> login) throws Exception {
        MainActivity activity = login.setup().get();
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(StubServer.SALESMAN_USERNAME);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(StubServer.SALESMAN_PASSWORD);
        activity.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        if (next[0].getComponent().getClassName().equals(SynchronizationActivity.class.getName())) {
            ActivityController<SynchronizationActivity> sync = Robolectric.buildActivity(SynchronizationActivity.class, next[0]).setup();
            sync.get().findViewById(R.id.SyncStartSyncBtn).performClick();
            ShellTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            sync.get().onBackPressed();
            shadowOf(activity).receiveResult(next[0], shadowOf(sync.get()).getResultCode(), shadowOf(sync.get()).getResultIntent());
            ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        }
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next[0]).setup().get();
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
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
    public void theHintShowsAroundTheDrawerButtonAtTheFirstStartOnly() throws Exception {
        // the company's dashboard asks for no drawer at its start
        StubServer.execute("UPDATE tblReports SET ReportGridLayout = replace(ReportGridLayout, 'showdrawer=\"true\"',"
                + " 'showdrawer=\"false\"') WHERE ReportID = 1000");
        ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, logIn(login)).setup().get();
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
        login.destroy();
        ShellTestSupport.restartApp();
        DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class,
                logIn(Robolectric.buildActivity(MainActivity.class))).setup().get();
        assertNull(show(next));
        assertFalse(((DrawerLayout) next.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
