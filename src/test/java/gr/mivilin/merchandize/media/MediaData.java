package gr.mivilin.merchandize.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the media tests share: salesman 1 in an open visit (1000000) of customer 7, the app's
 * tables as local-schema.sql makes them, photos as a camera writes them, the MediaStore row a
 * camera app fills, the stand-in server with the settings screen's values, and waiting for the
 * screens' background work.
 */
final class MediaData {

	static final String SLMID = "1";
	static final String CUSID = "7";
	static final String VISITID = "1000000";

	private MediaData() {
	}

	/** Salesman 1 logged in, in the visit of customer 7, working offline on his replicated tables. */
	static LocalDbManager salesmanInVisit() throws Exception {
		Slm slm = new Slm();
		slm.setSlmid(SLMID);
		slm.setSlmcode("S1");
		slm.setSlmname("Demo salesman");
		slm.setSlmType(1);
		Customer customer = new Customer();
		customer.setCusid(CUSID);
		customer.setCustomerName("Corner shop");
		ISessionParams session = SessionParamsProvider.provide();
		session.setSlm(slm);
		session.setCurrentCus(customer);
		session.setVisitID(VISITID);
		SharedPreferencesManager.getInstance().setApplicationMode(2);

		// the app keeps one open database helper for its life; each test's application has its own files
		DbHelper.clearInstance();
		LocalDbManager db = new LocalDbManager(RuntimeEnvironment.getApplication(), SLMID);
		db.openDBWritable();
		String schema = new String(Files.readAllBytes(new File("stubs/server/sql/local-schema.sql").toPath()), StandardCharsets.UTF_8);
		if (db.executeCommand(schema, 2).getErrorOccured()) {
			throw new IllegalStateException("the local database refused the schema");
		}
		insert(db, "tblVisits", "visitid", VISITID, "slmid", SLMID, "cusid", CUSID, "StartTime", "2024-05-02 09:00:00");
		return db;
	}

	/** The stand-in server with the values the settings screen stores for it. */
	static void companyServer(File folder) throws Exception {
		StubServer.start(0, folder);
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
		prefs.setURL(StubServer.getUrl());
		prefs.setSyncCompanyID(StubServer.COMPANY_ID);
		prefs.setSyncUsername(StubServer.SYNC_USERNAME);
		prefs.setSyncPassword(StubServer.SYNC_PASSWORD);
	}

	/** Puts one row in: column, value, column, value … */
	static void insert(LocalDbManager db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			if (value instanceof byte[]) {
				values.put((String) columnsAndValues[i], (byte[]) value);
			} else {
				values.put((String) columnsAndValues[i], value == null ? null : String.valueOf(value));
			}
		}
		db.openDBWritable();
		if (db.makeInsert(table, values).getErrorOccured()) {
			throw new IllegalStateException("the local database refused a row of " + table);
		}
	}

	/** The columns of the first row of a query, or null without rows. */
	static String[] row(LocalDbManager db, String sql, String... args) {
		db.openDBWritable();
		try (Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, args)) {
			if (!cursor.moveToFirst()) {
				return null;
			}
			String[] row = new String[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			return row;
		}
	}

	static int count(LocalDbManager db, String sql, String... args) {
		db.openDBWritable();
		try (Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, args)) {
			return cursor.getCount();
		}
	}

	/** A JPEG as a camera writes it: a noisy picture of the given size. */
	static File photo(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Random random = new Random(11);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/**
	 * What the camera app does with a capture's EXTRA_OUTPUT: writes its JPEG into that MediaStore
	 * row. Returns the row's file.
	 */
	static File cameraWrites(Uri output, int width, int height, File scratch) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		try (OutputStream out = resolver.openOutputStream(output)) {
			out.write(Files.readAllBytes(photo(scratch, width, height).toPath()));
		}
		try (Cursor cursor = resolver.query(output, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return new File(cursor.getString(0));
		}
	}

	/** Runs the main looper while the screens' AsyncTasks work, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast() + ", last dialog: "
						+ (ShadowAlertDialog.getLatestAlertDialog() == null ? null
								: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
