package gr.mivilin.merchandize.visit;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * The state a salesman's device is in after login and replication, for the visit tests: the
 * salesman of the session, the app's tables as local-schema.sql makes them (applied the way the
 * app applies a schema change), the id ranges of replication, and the rows a test puts in.
 */
final class VisitData {

	static final String SLMID = "1";

	/** The id ranges table, as the app creates it before its first replication. */
	private static final String SRPDARANGE = "CREATE TABLE srPDARange ( TableName TEXT COLLATE NOCASE, IdentityColumn TEXT COLLATE NOCASE, "
			+ "PrimeFrom INTEGER, PrimeTo INTEGER, SecondaryFrom INTEGER, SecondaryTo INTEGER, CurrentToGive INTEGER );";

	private VisitData() {
	}

	/** Salesman 1 logged in, his day started. */
	static void salesmanLoggedIn() {
		Slm slm = new Slm();
		slm.setSlmid(SLMID);
		slm.setSlmcode("S1");
		slm.setSlmname("Demo salesman");
		slm.setSlmType(1);
		ISessionParams session = SessionParamsProvider.provide();
		session.setSlm(slm);
		session.setStartDayCheck(1);
		session.setWorkingDate(new Date());
		SharedPreferencesManager.getInstance().setPreviousLoggedInSLMID(SLMID);
	}

	/** The salesman's database with the app's tables and an id range for tblVisits. */
	static LocalDbManager replicatedDatabase() throws Exception {
		LocalDbManager db = new LocalDbManager(RuntimeEnvironment.getApplication(), SLMID);
		db.openDBWritable();
		String schema = new String(Files.readAllBytes(new File("stubs/server/sql/local-schema.sql").toPath()), StandardCharsets.UTF_8);
		check(db.executeCommand(schema, 2).getErrorOccured());
		check(db.executeCommand(SRPDARANGE, 2).getErrorOccured());
		insert(db, "srPDARange", "TableName", "tblVisits", "IdentityColumn", "visitid", "PrimeFrom", 1000000, "PrimeTo", 1000999,
				"CurrentToGive", 1000000);
		return db;
	}

	/** Puts one row in: column, value, column, value … */
	static void insert(LocalDbManager db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			values.put((String) columnsAndValues[i], value == null ? null : String.valueOf(value));
		}
		db.openDBWritable();
		check(db.makeInsert(table, values).getErrorOccured());
	}

	/** The first column of the first row of a query, or null. */
	static String value(LocalDbManager db, String sql, String... args) {
		db.openDBWritable();
		Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Number of rows of a query. */
	static int count(LocalDbManager db, String sql, String... args) {
		db.openDBWritable();
		Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs the main looper until the condition holds: the screens do their database work in
	 * AsyncTasks whose results come back on the main thread.
	 */
	static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void check(boolean errorOccured) {
		if (errorOccured) {
			throw new IllegalStateException("the local database refused a statement");
		}
	}
}
