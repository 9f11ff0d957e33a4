package gr.mivilin.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/**
 * The device of the tests of messages, maps, weather, Yammer and stock: the settings of the
 * settings screen for the stand-in server (when it runs), the salesman demo (slmid 1) logged in,
 * and his local database made from the schema the stand-in hands out.
 */
public final class TestSalesman {

	public static final String SLMID = "1";

	private TestSalesman() {
	}

	/** The sync settings for company 1 of the stand-in server. */
	public static void storeSyncSettings() {
		SharedPreferencesManager settings = SharedPreferencesManager.getInstance();
		settings.setURL(StubServer.getUrl());
		settings.setSyncCompanyID(StubServer.COMPANY_ID);
		settings.setSyncUsername(StubServer.SYNC_USERNAME);
		settings.setSyncPassword(StubServer.SYNC_PASSWORD);
	}

	/** The salesman in the session as the login keeps him, with his local database. */
	public static Slm logIn() throws Exception {
		Slm slm = new Slm();
		slm.setSlmid(SLMID);
		slm.setSlmcode("S001");
		slm.setSlmname("Demo Salesman");
		slm.setSlmType(1);
		SessionParamsProvider.provide().setSlm(slm);
		SharedPreferencesManager.getInstance().setPreviousLoggedInSLMID(SLMID);

		DbHelper.clearInstance();
		String script = new String(Files.readAllBytes(new File("stubs/server/sql/local-schema.sql").toPath()),
				StandardCharsets.UTF_8);
		StringBuilder sql = new StringBuilder();
		for (String line : script.split("\n")) {
			if (!line.trim().startsWith("--"))
				sql.append(line).append('\n');
		}
		SQLiteDatabase db = database();
		for (String statement : sql.toString().split(";")) {
			if (statement.trim().length() > 0)
				db.execSQL(statement);
		}
		return slm;
	}

	/** The salesman's local database. */
	public static SQLiteDatabase database() {
		LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), SLMID);
		return dbManager.getDbHelper().getWritableDatabase();
	}

	/** Puts a row in a table of the local database: column, value, column, value … */
	public static void insert(String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			if (value == null)
				values.putNull((String) columnsAndValues[i]);
			else
				values.put((String) columnsAndValues[i], value.toString());
		}
		database().insertOrThrow(table, null, values);
	}

	/** Copies the rows of tables of the stand-in server into the local database, as replication does. */
	public static void replicate(String... tables) {
		for (String table : tables) {
			List<String> localColumns = new ArrayList<>();
			try (Cursor cursor = database().rawQuery("PRAGMA table_info(" + table + ")", null)) {
				while (cursor.moveToNext())
					localColumns.add(cursor.getString(1).toLowerCase());
			}
			for (Map<String, Object> row : StubServer.query("SELECT * FROM " + table)) {
				List<Object> columnsAndValues = new ArrayList<>();
				for (Map.Entry<String, Object> column : row.entrySet()) {
					// the server's own columns (e.g. its replication version) stay there
					if (!localColumns.contains(column.getKey().toLowerCase()))
						continue;
					columnsAndValues.add(column.getKey());
					columnsAndValues.add(column.getValue());
				}
				insert(table, columnsAndValues.toArray());
			}
		}
	}

	/** A value of the configuration the stand-in server hands out (configvalue of the configcode). */
	public static String serverConfiguration(String configCode) {
		return (String) StubServer.query("SELECT configvalue FROM Configuration WHERE configcode = ?", configCode).get(0).get("configvalue");
	}

	/** The first column of the first row of a query on the local database (null when no row). */
	public static String value(String sql, String... args) {
		try (Cursor cursor = database().rawQuery(sql, args)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/** Runs the main looper while the app's background work goes on, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
