package gr.mivilin.sync;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import stubserver.StubServer;

/**
 * What the sync tests share: the stand-in server with the settings the settings screen stores for
 * it, the salesman of the login, the intent the login screen and the drawer start the sync screen
 * with, waiting for the background work, and reading the local database.
 */
final class SyncTestSupport {

	private SyncTestSupport() {
	}

	/** Starts the stand-in server and stores its settings; the demo salesman is logged in. */
	static void startServerAndLogIn(File serverFolder) throws IOException {
		StubServer.start(0, serverFolder);
		Context context = RuntimeEnvironment.getApplication();
		// the user allowed what the screens ask for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
		prefs.setURL(StubServer.getUrl());
		prefs.setSyncCompanyID(StubServer.COMPANY_ID);
		prefs.setSyncUsername(StubServer.SYNC_USERNAME);
		prefs.setSyncPassword(StubServer.SYNC_PASSWORD);
		prefs.setFullDatabasePath(context.getDatabasePath("x").getParent() + "/");

		Slm slm = new Slm();
		slm.setSlmid(String.valueOf(StubServer.SALESMAN_ID));
		slm.setSlmcode("S001");
		slm.setSlmname("Demo Salesman");
		slm.setSlmType(1);
		MerchandiseApp.getInstance().setSlm(slm);
	}

	/** The intent of MainActivity (SynchronizationRequiredEvent) and of the drawer's Sync entry. */
	static Intent syncIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), SynchronizationActivity.class);
	}

	/** Runs the main looper while background threads (AsyncTasks, jobs, HTTP) work, until done. */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 120_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what + "; " + describeState());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** The latest dialog's text and the last calls of the server, for the message of a failure. */
	static String describeState() {
		StringBuilder text = new StringBuilder();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog) {
			text.append("dialog: ").append(shadowOf((AlertDialog) dialog).getMessage());
		}
		text.append("; calls:");
		for (Map<String, Object> call : StubServer.query("SELECT Method, Parameters FROM srRequests ORDER BY RequestID DESC LIMIT 6")) {
			text.append(' ').append(call.get("Method"));
		}
		return text.toString();
	}

	/** The time dialog that ends a synchronization that went well. */
	static boolean isTimerDialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return false;
		}
		CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
		String timeText = RuntimeEnvironment.getApplication().getString(R.string.SyncTime);
		return message != null && message.toString().matches(Pattern.quote(timeText).replace("%1$d", "\\E\\d+\\Q"));
	}

	/**
	 * Presses the sync button and waits for the time dialog; its OK reloads the configuration,
	 * which is waited for through the upload batch size of the data set (50), cleared before; rows
	 * after it in the configuration may still be loading.
	 */
	static void synchronize(Activity activity) {
		pressSync(activity);
		waitFor("the end of the synchronization", SyncTestSupport::isTimerDialogShowing);
		Configuration.newInstance().setUploadBatchSize(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("the configuration", () -> Configuration.newInstance().getUploadBatchSize() == 50);
	}

	/** Presses the sync button, as a user who takes more than the double tap interval between two presses. */
	static void pressSync(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.findViewById(R.id.SyncStartSyncBtn).performClick();
	}

	/** The salesman's local database file. */
	static File localDatabase() {
		return new File(SharedPreferencesManager.getInstance().getFullDatabasePath(),
				"PocketBizEnterprise" + StubServer.SALESMAN_ID + ".sqlite");
	}

	/** The first column of each row of a query on the local database. */
	static List<String> localColumn(String sql, String... args) {
		List<String> values = new ArrayList<>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(localDatabase().getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		} finally {
			db.close();
		}
		return values;
	}
}
