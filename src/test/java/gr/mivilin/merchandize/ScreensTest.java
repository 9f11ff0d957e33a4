package gr.mivilin.merchandize;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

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

import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import stubserver.StubServer;

/**
 * Every screen of the manifest opens, for the logged-in salesman, with the extras its callers put in
 * the intent, and shows its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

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

    /** The intent as the screen's caller builds it (the customer screens get the customer's id). */
    private static Intent intentOf(Class<? extends Activity> screen) throws Exception {
        Intent intent = new Intent();
        if (screen == StartDayActivity.class) {
            intent.putExtra(StartDayActivity.START_DAY_OR_END_DAY, StartDayActivity.START_DAY_CODE);
        } else if (screen == SyncErrorDialogActivity.class) {
            intent.putExtra("sync_errors", new ArrayList<SyncErrorObject>());
        } else if (screen == StatisticsActivity.class || screen == ChartActivity.class) {
            Reports report = new Reports(1, "Sales", "SALES", "SELECT 1", "SELECT 1", null,
                    screen == ChartActivity.class ? 3 : 4, "bar", true);
            intent.putExtra("startingFrom", 2);
            intent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
        } else {
            intent.putExtra("cusid", "1");
        }
        return intent;
    }

    @Test
    public void everyScreenInflatesItsLayout() throws Exception {
        ActivityInfo[] activities = MerchandiseApp.getAppContext().getPackageManager()
                .getPackageInfo(MerchandiseApp.getAppContext().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intentOf(screen)).create().get();
                if (activity.getWindow().getDecorView().findViewById(android.R.id.content) == null)
                    failed.add(info.name + ": no content");
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
