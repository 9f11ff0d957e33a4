package gr.mivilin.customerlist;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.ConfigurationObject;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/**
 * The state of the device after the salesman demo logged in and replicated, for the customer tests:
 * the stand-in server with the settings the settings screen stores, the salesman in the session, his
 * local database made by the stand-in's schema script (applied as the app applies a schema change)
 * and filled with the rows the replication hands out to him (articles of srArticles with their
 * filters), and the configuration loaded from those rows the way the login loads it.
 */
public final class CustomerTestData {

	public static final String SLMID = "1";

	private CustomerTestData() {
	}

	public static LocalDbManager replicatedSalesman(File serverFolder) throws Exception {
		return replicatedSalesman(serverFolder, new String[0]);
	}

	/**
	 * The same, with statements run on the company database before the replication (rows a test
	 * adds to the company's data, such as code units).
	 */
	public static LocalDbManager replicatedSalesman(File serverFolder, String... companySql) throws Exception {
		StubServer.start(0, serverFolder);
		for (String sql : companySql) {
			StubServer.execute(sql);
		}
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesManager settings = SharedPreferencesManager.getInstance();
		settings.setURL(StubServer.getUrl());
		settings.setSyncCompanyID(StubServer.COMPANY_ID);
		settings.setSyncUsername(StubServer.SYNC_USERNAME);
		settings.setSyncPassword(StubServer.SYNC_PASSWORD);
		settings.setApplicationMode(2);
		settings.setPreviousLoggedInSLMID(SLMID);

		Slm slm = new Slm();
		slm.setSlmid(SLMID);
		slm.setSlmcode("S001");
		slm.setSlmname("Demo Salesman");
		slm.setSlmType(1);
		MerchandiseApp.getInstance().setSlm(slm);
		SessionParamsProvider.provide().setStartDayCheck(1);
		SessionParamsProvider.provide().setWorkingDate(new Date());

		// The Play services version the build gives the manifest's meta-data (Robolectric reads the
		// reference as text); the device itself has no Play services.
		ApplicationInfo application = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
		if (application.metaData == null) {
			application.metaData = new Bundle();
		}
		application.metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

		DbHelper.clearInstance();
		LocalDbManager db = new LocalDbManager(context, SLMID);
		db.openDBWritable();
		String schema = new String(Files.readAllBytes(new File("stubs/server/sql/local-schema.sql").toPath()),
				StandardCharsets.UTF_8);
		check(db.executeCommand(schema, 2).getErrorOccured(), "schema");
		for (Map<String, Object> article : StubServer.query(
				"SELECT TableName, ArticleFilter FROM srArticles WHERE ArticleType IN ('DOWNLOAD', 'UPLOAD') ORDER BY Pos")) {
			replicate(db, (String) article.get("TableName"), (String) article.get("ArticleFilter"));
		}

		IResult configuration = ConfigurationObject.getDefaultConfigurationObject(context, null, SLMID, 1, true);
		check(configuration.getErrorOccured(), configuration.getErrorMessage());
		return db;
	}

	/** The rows of one article for salesman 1, with the columns the local table has. */
	public static void replicate(LocalDbManager db, String table, String filter) {
		List<String> columns = new ArrayList<>();
		Cursor info = db.getSQLiteDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
		while (info.moveToNext()) {
			columns.add(info.getString(1));
		}
		info.close();
		String where = filter == null ? "" : " WHERE " + filter.replace("$SLMID$", SLMID);
		for (Map<String, Object> row : StubServer.query("SELECT " + String.join(", ", columns) + " FROM " + table + where)) {
			ContentValues values = new ContentValues();
			for (Map.Entry<String, Object> column : row.entrySet()) {
				Object value = column.getValue();
				if (value == null) {
					values.putNull(column.getKey());
				} else if (value instanceof byte[]) {
					values.put(column.getKey(), (byte[]) value);
				} else {
					values.put(column.getKey(), String.valueOf(value));
				}
			}
			check(db.makeInsert(table, values).getErrorOccured(), table);
		}
	}

	/** The first column of the first row of a query on the local database, or null. */
	public static String value(LocalDbManager db, String sql, String... args) {
		db.openDBWritable();
		Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Runs the main looper while the screens' background work goes on, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void check(boolean errorOccured, String what) {
		if (errorOccured) {
			throw new IllegalStateException("the local database refused: " + what);
		}
	}
}
