package gr.mivilin.merchandize;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.PreferencesSessionParams;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/**
 * What the shell tests share: the sync settings as the settings screen stores them (pointing at the
 * stand-in server), the salesman of the stand-in's data set logged in with his local database made
 * from the schema the stand-in hands out, and waiting for the app's background tasks.
 */
final class ShellTestSupport {

    static final String SLM_ID = "1";

    private ShellTestSupport() {
    }

    /**
     * The preferences manager is made once a process, by the first application: in this test run it
     * is made again for the application of the test, as a new process of the app would.
     */
    static void newProcess() throws Exception {
        Field instance = SharedPreferencesManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SharedPreferencesManager.initializeInstance(MerchandiseApp.getInstance());
    }

    /**
     * The app ends and starts again: the new process keeps the database and the preferences, and
     * makes its preferences manager and its session anew (what the session kept in memory goes).
     */
    static void restartApp() throws Exception {
        newProcess();
        PreferencesSessionParams.init(MerchandiseApp.getInstance());
        Field session = MerchandiseApp.class.getDeclaredField("mSessionParams");
        session.setAccessible(true);
        session.set(MerchandiseApp.getInstance(), SessionParamsProvider.provide());
        DbHelper.clearInstance();
    }

    /** The permissions the screens ask for at their start, as the user grants them. */
    static void grantPermissions() {
        shadowOf(MerchandiseApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The settings of the preferences screen for company 1 of the stand-in server, offline mode. */
    static void storeSyncSettings() throws Exception {
        newProcess();
        SharedPreferencesManager settings = SharedPreferencesManager.getInstance();
        settings.setURL(StubServer.getUrl());
        settings.setSyncCompanyID(StubServer.COMPANY_ID);
        settings.setSyncUsername(StubServer.SYNC_USERNAME);
        settings.setSyncPassword(StubServer.SYNC_PASSWORD);
        settings.setDateTimeFormat("dd/MM/yyyy");
        settings.setApplicationMode(2);
        settings.setCompanyName("Demo Company");
    }

    /**
     * The salesman demo (slmid 1) in the session, as the login keeps him, with his local database
     * holding the tables of the stand-in's schema script.
     */
    static Slm logIn() throws Exception {
        grantPermissions();
        Slm slm = new Slm();
        slm.setSlmid(SLM_ID);
        slm.setSlmcode("S001");
        slm.setSlmname("Demo Salesman");
        slm.setSlmType(1);
        MerchandiseApp.getInstance().setSlm(slm);
        SharedPreferencesManager.getInstance().setPreviousLoggedInSLMID(SLM_ID);
        // the folder the settings screen stores: the application's database folder
        File databases = MerchandiseApp.getAppContext().getDatabasePath(SLM_ID).getParentFile();
        databases.mkdirs();
        SharedPreferencesManager.getInstance().setFullDatabasePath(databases.getAbsolutePath() + "/");

        DbHelper.clearInstance();
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), SLM_ID);
        dbManager.openDBWritable();
        SQLiteDatabase db = dbManager.getDbHelper().getWritableDatabase();
        String script = new String(Files.readAllBytes(new File("stubs/server/sql/local-schema.sql").toPath()),
                StandardCharsets.UTF_8);
        StringBuilder sql = new StringBuilder();
        for (String line : script.split("\n")) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            sql.append(line).append('\n');
        }
        for (String statement : sql.toString().split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
        db.releaseReference();
        dbManager.closeDB();
        return slm;
    }

    /**
     * The stand-in company's salesman on a fresh device with the sync settings stored: the login screen, the
     * first synchronization, the pending-work checks. Returns the dashboard they lead to.
     */
    static DashboardActivity firstLoginToTheDashboard() throws Exception {
        grantPermissions();
        storeSyncSettings();
        SharedPreferencesManager.getInstance().setFullDatabasePath(MerchandiseApp.getAppContext().getDatabasePath("x").getParent() + "/");
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(StubServer.SALESMAN_USERNAME);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(StubServer.SALESMAN_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        SynchronizationActivity sync = Robolectric.buildActivity(SynchronizationActivity.class, next[0]).setup().get();
        sync.findViewById(R.id.SyncStartSyncBtn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        sync.onBackPressed();
        shadowOf(login).receiveResult(next[0], shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next[0]).setup().get();
        idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(DashboardActivity.class, next[0]).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks work on other threads). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
