package gr.mivilin.merchandize.visit;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.customerlist.CustomerListFragment;

import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragmentFinal;
import gr.mivilin.merchandizeAdapters.CustomerActionListItems;
import gr.mivilin.merchandizeClasses.ConfigurationObject;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import gr.mivilin.customerlist.CustomerTestData;
import stubserver.StubServer;

/**
 * The device of salesman demo (slmid 1) after login and replication, for the visit tests: the
 * stand-in server with the settings the settings screen stores, the salesman in the session, his
 * database made by the stand-in's schema script (applied as the app applies a schema change) and
 * filled with what the replication hands him (the articles of srArticles with their filters), an
 * id range for the visits, and the configuration loaded from his rows as the login loads it.
 */
final class VisitData {

	static final String SLMID = "1";

	/** The id ranges table, as the app creates it before its first replication. */
	private static final String SRPDARANGE = "CREATE TABLE srPDARange ( TableName TEXT COLLATE NOCASE, IdentityColumn TEXT COLLATE NOCASE, "
			+ "PrimeFrom INTEGER, PrimeTo INTEGER, SecondaryFrom INTEGER, SecondaryTo INTEGER, CurrentToGive INTEGER );";

	private VisitData() {
	}

	/**
	 * @param companyChanges SQL run on the company's database (the stand-in's) before the
	 *            replication: the company data a test needs
	 */
	static LocalDbManager replicatedSalesman(File serverFolder, String... companyChanges) throws Exception {
		// the preferences manager is made once a process, by the first application: here it is
		// made again for the application of the test, as a new process of the app would
		Field instance = SharedPreferencesManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		SharedPreferencesManager.initializeInstance(RuntimeEnvironment.getApplication());
		StubServer.start(0, serverFolder);
		for (String change : companyChanges) {
			StubServer.execute(change);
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
		ISessionParams session = SessionParamsProvider.provide();
		session.setSlm(slm);
		session.setStartDayCheck(1);
		session.setWorkingDate(new Date());

		DbHelper.clearInstance();
		LocalDbManager db = new LocalDbManager(context, SLMID);
		db.openDBWritable();
		String schema = new String(Files.readAllBytes(new File("stubs/server/sql/local-schema.sql").toPath()), StandardCharsets.UTF_8);
		check(db.executeCommand(schema, 2).getErrorOccured(), "schema");
		for (Map<String, Object> article : StubServer.query(
				"SELECT TableName, ArticleFilter FROM srArticles WHERE ArticleType IN ('DOWNLOAD', 'UPLOAD') ORDER BY Pos")) {
			CustomerTestData.replicate(db, (String) article.get("TableName"), (String) article.get("ArticleFilter"));
		}
		check(db.executeCommand(SRPDARANGE, 2).getErrorOccured(), "srPDARange");
		insert(db, "srPDARange", "TableName", "tblVisits", "IdentityColumn", "visitid", "PrimeFrom", 1000000, "PrimeTo", 1000999,
				"CurrentToGive", 1000000);

		IResult configuration = ConfigurationObject.getDefaultConfigurationObject(context, null, SLMID, 1, true);
		check(configuration.getErrorOccured(), configuration.getErrorMessage());
		return db;
	}

	/**
	 * The customer list of the drawer (the route of today), a click on the customer's row, and
	 * the details screen the list starts for him; returns the details screen once its visit
	 * actions are in place.
	 */
	static CustomerDetailsActivity openCustomer(String name) {
		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerListActivity.class)).setup().get();
		CustomerListFragment listFragment = fragment(list, CustomerListFragment.class);
		// near me waits for a location: without it, the route of today
		list.findViewById(R.id.CustomerListCustomersNearMeCheckBox).performClick();
		ListView rows = listFragment.getListView();
		waitFor("the route of today", () -> position(rows, name) >= 0);
		int position = position(rows, name);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getItemIdAtPosition(position));
		waitFor("the customer's details", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent details = shadowOf(list).getNextStartedActivity();
		CustomerDetailsActivity activity = Robolectric.buildActivity(CustomerDetailsActivity.class, details).setup().get();
		waitFor("the visit actions", () -> visitActions(activity) != null && visitActions(activity).getView() != null);
		return activity;
	}

	static CustomerVisitActionsFragmentFinal visitActions(CustomerDetailsActivity activity) {
		return (CustomerVisitActionsFragmentFinal) activity.getSupportFragmentManager().findFragmentByTag("customerVisitActionsFragmentFinal");
	}

	/** The task descriptions the visit's list shows, in order. */
	static List<String> tasks(CustomerDetailsActivity activity) {
		List<String> tasks = new ArrayList<>();
		ListAdapter adapter = visitActions(activity).getListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			tasks.add(((CustomerActionListItems) adapter.getItem(i)).getTaskDescription());
		}
		return tasks;
	}

	/** Starts the visit with the details screen's button and waits for its tasks. */
	static void startVisit(CustomerDetailsActivity activity) {
		activity.findViewById(R.id.start_visit_textview_id).performClick();
		waitFor("the tasks of the visit", () -> tasks(activity).size() > 0);
	}

	/** A user's next tap, not a double tap: the screens leave out taps within a second of the previous one. */
	static void tapLater() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** A click on the task of the visit with this description. */
	static CustomerActionListItems clickTask(CustomerDetailsActivity activity, String description) {
		tapLater();
		ListView list = visitActions(activity).getListView();
		int position = tasks(activity).indexOf(description);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return (CustomerActionListItems) list.getAdapter().getItem(position);
	}

	/** The next screen started for a result whose component is this class (earlier ones are skipped). */
	static Intent startedForResult(FragmentActivity activity, String className) {
		Intent[] found = new Intent[1];
		waitFor(className, () -> {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) {
					found[0] = next.intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static int position(ListView rows, String name) {
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; adapter != null && rows.getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			if (name.equals(row.getString(row.getColumnIndex("leename")))) {
				return i;
			}
		}
		return -1;
	}

	/** Puts one row in: column, value, column, value … */
	static void insert(LocalDbManager db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			if (value == null) {
				values.putNull((String) columnsAndValues[i]);
			} else {
				values.put((String) columnsAndValues[i], String.valueOf(value));
			}
		}
		db.openDBWritable();
		check(db.makeInsert(table, values).getErrorOccured(), table);
	}

	/** The message of the screen's message dialog (its "dialog" fragment), or null. */
	static String shownMessage(FragmentActivity activity) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		return dialog == null || dialog.getArguments() == null ? null : dialog.getArguments().getString("message");
	}

	/** True when no dialog is on the screen (the screens show one while they work). */
	static boolean noDialogShowing() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing();
	}

	/** Changes rows of the local database. */
	static void execute(LocalDbManager db, String sql, Object... args) {
		db.openDBWritable();
		db.getSQLiteDatabase().execSQL(sql, args);
	}

	/** The first column of the first row of a query on the local database, or null. */
	static String value(LocalDbManager db, String sql, String... args) {
		db.openDBWritable();
		Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Runs the main looper while the screens' background work goes on, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
				throw new AssertionError("timed out waiting for " + what + " (last message: "
						+ (dialog == null ? null : shadowOf(dialog).getMessage()) + ", last toast: "
						+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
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
