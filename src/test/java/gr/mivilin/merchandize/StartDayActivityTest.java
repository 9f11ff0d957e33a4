package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/**
 * Start day and end day: the kilometres go into the day's tblVisits row of the local database; an
 * end below the start is refused; the sync before start and the mandatory photo when configured.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDayActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.storeSyncSettings();
        ShellTestSupport.logIn();
        Configuration.newInstance().setStartDay(1);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private StartDayActivity day(int startOrEnd) {
        Intent intent = new Intent(MerchandiseApp.getAppContext(), StartDayActivity.class)
                .putExtra(StartDayActivity.START_DAY_OR_END_DAY, startOrEnd);
        return Robolectric.buildActivity(StartDayActivity.class, intent).setup().get();
    }

    private Cursor dayRows() {
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        SQLiteDatabase db = dbManager.getDbHelper().getWritableDatabase();
        return db.rawQuery("SELECT kmstart, kmend, EndTime FROM tblVisits WHERE slmid = ? AND cusid IS NULL",
                new String[]{ShellTestSupport.SLM_ID});
    }

    @Test
    public void startAndEndOfDayWriteTheKilometresOfTheDay() throws Exception {
        StartDayActivity start = day(StartDayActivity.START_DAY_CODE);
        ((EditText) start.findViewById(R.id.StartDayKmsOnStartEditText)).setText("1200");
        start.findViewById(R.id.StartDayBtn).performClick();
        ShellTestSupport.idleUntil(start::isFinishing);

        assertEquals(1, SessionParamsProvider.provide().getStartDayCheck());
        try (Cursor rows = dayRows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(1200, rows.getInt(0));
            assertTrue(rows.isNull(1));
        }

        StartDayActivity end = day(StartDayActivity.END_DAY_CODE);
        EditText kms = end.findViewById(R.id.EndDayKmsOnEndEditText);
        kms.setText("1150");
        ShadowToast.reset();
        end.findViewById(R.id.EndDayBtn).performClick();
        ShellTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(end.getString(R.string.StartDayKmsStartBiggerThanEnd), ShadowToast.getTextOfLatestToast());
        assertFalse(end.isFinishing());

        kms.setText("1310");
        end.findViewById(R.id.EndDayBtn).performClick();
        ShellTestSupport.idleUntil(end::isFinishing);

        assertEquals(0, SessionParamsProvider.provide().getStartDayCheck());
        assertNull(SessionParamsProvider.provide().getWorkingDate());
        try (Cursor rows = dayRows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(1200, rows.getInt(0));
            assertEquals(1310, rows.getInt(1));
            assertFalse(rows.isNull(2));
        }
    }

    @Test
    public void theSyncBeforeStartDayRunsFirstWhenTheLastSyncIsNotOfToday() {
        Configuration.newInstance().setSyncBeforeStartDay(true);

        StartDayActivity start = day(StartDayActivity.START_DAY_CODE);

        assertTrue(start.isFinishing());
        assertEquals(SynchronizationActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMandatoryPhotoIsAskedBeforeTheDayStarts() throws Exception {
        Configuration.newInstance().setStartDay(2);

        StartDayActivity start = day(StartDayActivity.START_DAY_CODE);
        ((EditText) start.findViewById(R.id.StartDayKmsOnStartEditText)).setText("1200");
        start.findViewById(R.id.StartDayBtn).performClick();
        ShellTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(start.getString(R.string.StartDayPhotoRequiredText), ShadowToast.getTextOfLatestToast());
        try (Cursor rows = dayRows()) {
            assertEquals(0, rows.getCount());
        }

        start.findViewById(R.id.StartDayCameraBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(start).getNextStartedActivityForResult().intent.getAction());
    }
}
