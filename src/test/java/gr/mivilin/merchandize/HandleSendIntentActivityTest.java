package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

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
import stubserver.StubServer;

/**
 * Text shared to the app from another app (SEND, text/plain) is kept in tblShareReceive of the local
 * database, as the allow-receive setting says.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleSendIntentActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.storeSyncSettings();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static HandleSendIntentActivity share() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Shelf photo")
                .putExtra(Intent.EXTRA_TEXT, "Two facings missing at the entrance");
        return Robolectric.buildActivity(HandleSendIntentActivity.class, send).setup().get();
    }

    private static int sharedRows() {
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), ShellTestSupport.SLM_ID);
        try (Cursor rows = dbManager.getDbHelper().getWritableDatabase().rawQuery(
                "SELECT sharetext, sharesubject, slmid, shareDate, shrid FROM tblShareReceive", null)) {
            if (rows.moveToFirst()) {
                assertEquals("Two facings missing at the entrance", rows.getString(0));
                assertEquals("Shelf photo", rows.getString(1));
                assertEquals(1, rows.getInt(2));
                assertTrue(rows.getString(3).length() > 0);
                assertEquals(36, rows.getString(4).length());
            }
            return rows.getCount();
        }
    }

    @Test
    public void theSharedTextIsSavedWhenReceivingIsAllowed() throws Exception {
        ShellTestSupport.logIn();
        Configuration.newInstance().setAllowReceive(1);

        HandleSendIntentActivity activity = share();
        assertEquals("Shelf photo", ((TextView) activity.findViewById(R.id.txtSendIntentHeader)).getText().toString());
        assertEquals("Two facings missing at the entrance",
                ((TextView) activity.findViewById(R.id.txtSendIntentSubtitle)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menuHandleIntentSave);
        ShellTestSupport.idleUntil(activity::isFinishing);

        assertEquals(1, sharedRows());
    }

    @Test
    public void nothingIsReceivedWhenTheSettingSaysNever() throws Exception {
        ShellTestSupport.logIn();
        Configuration.newInstance().setAllowReceive(0);

        HandleSendIntentActivity activity = share();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.HandleIntentErrorHandlingEvent), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sharedRows());
    }

    @Test
    public void nothingIsSavedBeforeASalesmanLoggedIn() {
        Configuration.newInstance().setAllowReceive(1);

        HandleSendIntentActivity activity = share();
        shadowOf(activity).clickMenuItem(R.id.menuHandleIntentSave);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.HandleIntentErrorHandlingEvent), ShadowToast.getTextOfLatestToast());
    }
}
