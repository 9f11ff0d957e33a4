package gr.mivilin.merchandize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import stubserver.StubServer;

/**
 * The logs: the error log and the database-queries log are listed (the queries filtered), and the
 * zip of the logs is uploaded to the company's server in chunks or mailed.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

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

    private static File workingFile(String name, byte[] content) throws Exception {
        File file = new File(Utils.getWorkingFolderAbsolutePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static byte[] read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    public void theQueriesLogIsListedAndFilteredAndTheErrorLogShown() throws Exception {
        workingFile("DatabaseQuerries.txt", "SELECT * FROM CUS\nSELECT * FROM tblVisits\nUPDATE CUS SET cusname = 'x'\n"
                .getBytes("UTF-8"));
        workingFile("ErrorLog.stacktrace.txt", "java.lang.RuntimeException: boom\n\tat somewhere\n".getBytes("UTF-8"));

        Intent queries = new Intent(MerchandiseApp.getAppContext(), ErrorLogActivity.class).putExtra("databaseQueries", true);
        ErrorLogActivity queriesLog = Robolectric.buildActivity(ErrorLogActivity.class, queries).setup().get();
        ListView list = queriesLog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) queriesLog.findViewById(R.id.databasequerieslogEditText)).setText("CUS");
        ShellTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);

        Intent errors = new Intent(MerchandiseApp.getAppContext(), ErrorLogActivity.class).putExtra("databaseQueries", false);
        ErrorLogActivity errorLog = Robolectric.buildActivity(ErrorLogActivity.class, errors).setup().get();
        assertEquals(1, errorLog.getListView().getAdapter().getCount());
        assertTrue(errorLog.getListView().getAdapter().getItem(0).toString().contains("RuntimeException: boom"));
    }

    @Test
    public void theLogsAreZippedAndUploadedInChunksIntoTheLogTable() throws Exception {
        byte[] errorLog = new byte[1500 * 1024];
        new Random(3).nextBytes(errorLog);
        workingFile("ErrorLog.stacktrace.txt", errorLog);
        workingFile("DatabaseQuerries.txt", "SELECT 1\n".getBytes("UTF-8"));

        SendLogActivity sendLog = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        ((EditText) sendLog.findViewById(R.id.LogCommentsEditText)).setText("the sync stops");
        sendLog.findViewById(R.id.ActionUpload).performClick();
        sendLog.findViewById(R.id.btnExecuteAction).performClick();
        ShellTestSupport.idleUntil(() -> sendLog.getString(R.string.LogEndUploadMessage).equals(ShadowToast.getTextOfLatestToast()));

        File zip = new File(Utils.getWorkingFolderAbsolutePath(), "logs.zip");
        assertEquals(java.util.Arrays.asList("ErrorLog.stacktrace.txt", "Info.txt", "DatabaseQuerries.txt"), zipEntries(zip));
        List<Map<String, Object>> rows = StubServer.query(
                "SELECT slmid, LogObjectType, LogChangeType, LogChangeData, LogObjectName, LogData FROM tblLog ORDER BY LogObjectName");
        assertEquals(2, rows.size());
        assertEquals("logs.zip.001", rows.get(0).get("LogObjectName"));
        assertEquals("logs.zip.002", rows.get(1).get("LogObjectName"));
        ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
        for (Map<String, Object> row : rows) {
            assertEquals(1, ((Number) row.get("slmid")).intValue());
            assertEquals(2000, ((Number) row.get("LogObjectType")).intValue());
            assertEquals("AndroidLog", row.get("LogChangeType"));
            assertTrue(row.get("LogChangeData").toString().contains("the sync stops"));
            uploaded.write((byte[]) row.get("LogData"));
        }
        assertArrayEquals(read(zip), uploaded.toByteArray());
    }

    @Test
    public void theLogsAreMailedWithTheirZip() throws Exception {
        SendLogActivity sendLog = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        sendLog.findViewById(R.id.ActionSendEmail).performClick();
        sendLog.findViewById(R.id.btnExecuteAction).performClick();
        ShellTestSupport.idleUntil(() -> shadowOf(sendLog).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(sendLog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/zip", mail.getType());
        assertArrayEquals(new String[]{sendLog.getString(R.string.EmailReceiver)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(Utils.getWorkingFolderAbsolutePath(), "logs.zip").getAbsolutePath(), zip.getPath());
    }

    @Test
    public void aWrongChallengeCodeKeepsTheDatabaseFromBeingMailed() throws Exception {
        // the database may be attached once the settings fixed its folder
        SharedPreferencesManager.getInstance().setEnableSaveDatabaseInSdCardCheckbox(false);
        SendLogActivity sendLog = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        sendLog.findViewById(R.id.DatabaseCheckBox).performClick();
        sendLog.findViewById(R.id.ActionSendEmail).performClick();
        sendLog.findViewById(R.id.btnExecuteAction).performClick();
        ShellTestSupport.idleUntil(() -> Integer.valueOf(50).equals(shadowOf(sendLog).getLastShownDialogId()));

        // the database went into the zip, so the challenge is asked before any mail
        File zip = new File(Utils.getWorkingFolderAbsolutePath(), "logs.zip");
        assertTrue(zipEntries(zip).contains("PocketBizEnterprise1.sqlite"));
        assertNull(shadowOf(sendLog).getNextStartedActivity());

        // (Robolectric's showDialog(id, args) builds the dialog without its arguments: the challenge
        // dialog is made here as the activity makes it, with a number and an expected answer)
        Bundle challengeArguments = new Bundle();
        challengeArguments.putInt("RandomNumber", 123456);
        challengeArguments.putInt("RandomNumberAnswer", 424242);
        challengeArguments.putString("WorkingFolder", Utils.getWorkingFolderAbsolutePath() + "/");
        challengeArguments.putString("ZipFile", "logs.zip");
        AlertDialog challenge = (AlertDialog) sendLog.onCreateDialog(50, challengeArguments);
        challenge.show();
        editText(challenge.getWindow().getDecorView()).setText("1");
        challenge.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(sendLog.getString(R.string.LogDialogErrorCode), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sendLog).getNextStartedActivity());
    }
}
