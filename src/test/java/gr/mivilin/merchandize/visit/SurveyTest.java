package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.internal.view.menu.MenuBuilder;

import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.CustomerVisitActionsFragmentActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SurveyActivity;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragment;
import gr.mivilin.merchandizeAdapters.SurveyImageAdapter;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.SessionParamsProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/**
 * The old visit screen, started by its intent, starts the visit and offers its tasks; its
 * survey task opens the survey, which shows the questions of the survey from the local tables,
 * follows its rules and stores the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void stopServer() {
		StubServer.stop();
		TimeZone.setDefault(mZone);
	}

	@Test
	public void theOldVisitScreensSurveyStoresTheAnswers() throws Exception {
		// the device's time zone puts the survey's start in the afternoon of the UTC day the stand-in's route is for, whatever the hour
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - OffsetDateTime.now(ZoneOffset.UTC).getHour())));
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String before = clock.format(new Date());
		SurveyActivity screen = openSurvey();
		String after = clock.format(new Date());
		assertEquals("1", VisitData.value(db, "SELECT cusid FROM tblVisits WHERE visitid = 1000000"));
		assertEquals(1, screen.getIntent().getIntExtra("surveyid", 0));

		question(screen, "Comments on the store");
		((EditText) screen.findViewById(R.id.SurveyInputEditText)).setText("Clean and tidy");
		screen.findViewById(R.id.surveyNextOrSaveBtn).performClick();
		question(screen, "Shelf condition");
		choose(screen, "Good");
		screen.findViewById(R.id.surveySaveAndExitBtn).performClick();
		save(screen);

		String header = VisitData.value(db, "SELECT SurveyData_ID FROM tblSurveyDataHeader WHERE Survey_ID = 1 AND visitid = 1000000 AND cusid = 1");
		assertEquals("Clean and tidy", VisitData.value(db, "SELECT Store_Value FROM tblSurveyDataDetail WHERE SurveyData_ID = ? AND SurveyQuestion_ID = 1", header));
		assertEquals("1", VisitData.value(db, "SELECT SPicklist_ID FROM tblSurveyDataDetail WHERE SurveyData_ID = ? AND SurveyQuestion_ID = 2", header));
		// the survey's start on the 24-hour clock
		String start = VisitData.value(db, "SELECT Start_Time FROM tblSurveyDataHeader WHERE SurveyData_ID = ?", header);
		assertTrue(start + " is not between " + before + " and " + after, start.compareTo(before) >= 0 && start.compareTo(after) <= 0);
	}

	/** The old visit screen of Corner Market, started by its intent, and its survey task. */
	private static SurveyActivity openSurvey() {
		// the customer list keeps its filters for the visit; its details hand their extras on
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerVisitActionsFragmentActivity.class)
				.putExtras(details.getIntent()).putExtra("slmtasklistid", "1");
		CustomerVisitActionsFragmentActivity visit = Robolectric.buildActivity(CustomerVisitActionsFragmentActivity.class, intent).setup().get();
		VisitData.waitFor("the tasks of the visit", () -> tasks(visit) != null && tasks(visit).getAdapter() != null);
		ListView tasks = tasks(visit);

		int survey = 2; // Shelf check, Photo of the shelf, Store survey …
		tasks.performItemClick(tasks.getAdapter().getView(survey, null, tasks), survey, 0);
		Intent surveyIntent = VisitData.startedForResult(visit, SurveyActivity.class.getName());
		return Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();
	}

	/** The task of a started visit at Corner Market that opens survey 2 (the old visit screen's intent). */
	private static Intent surveyTaskIntent(String taskDescription) {
		SessionParamsProvider.provide().setVisitID("1000000");
		return new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra("cusid", "1")
				.putExtra("cusname", "Corner Market").putExtra("surveyid", 2).putExtra("newSurvey", true).putExtra("slmtaskid", 9)
				.putExtra("taskDescription", taskDescription);
	}

	private static ListView tasks(CustomerVisitActionsFragmentActivity visit) {
		CustomerVisitActionsFragment actions = (CustomerVisitActionsFragment) visit.getSupportFragmentManager()
				.findFragmentByTag("CustomerVisitActionsFragment");
		return actions == null || actions.getView() == null ? null : actions.getListView();
	}

	/**
	 * A rule of the survey: a good shelf skips the question about what is wrong with it, so the
	 * answers hold the first and the last question only.
	 */
	@Test
	public void aRuleSkipsAQuestion() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"),
				"INSERT INTO tblSurveys (SurveyID, SurveyName) VALUES (2, 'Shelf survey')",
				"INSERT INTO tblSurveyQuestions (Survey_QID, SurveyID, Q_Position, QType, QTitle, Picklist_Code, CanIgnore) VALUES"
						+ " (10, 2, 1, 2, 'Shelf condition', 'SHELF2', 0), (11, 2, 2, 1, 'What is wrong?', NULL, 1),"
						+ " (12, 2, 3, 1, 'Anything else?', NULL, 1)",
				"INSERT INTO tblSurveyPicklist (SPicklist_ID, Picklist_Code, Store_Value, Display_Value, Pos) VALUES"
						+ " (11, 'SHELF2', 'GOOD', 'Good', 1), (12, 'SHELF2', 'BAD', 'Bad', 2)",
				"INSERT INTO tblSurveyRules (SurveyRule_ID, Survey_ID, SurveyQuestion_ID, QID_Iftrue) VALUES (1, 2, 10, 12)",
				"INSERT INTO tblSurveyConditions (SurveyCondition_ID, SurveyRule_ID, Value1, Value2, Operator) VALUES (1, 1, 'Q10', 'P11', 'equals')");
		Intent intent = surveyTaskIntent("Shelf survey");
		SurveyActivity screen = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();

		question(screen, "Shelf condition");
		choose(screen, "Good");
		screen.findViewById(R.id.surveyNextOrSaveBtn).performClick();
		question(screen, "Anything else?");
		((EditText) screen.findViewById(R.id.SurveyInputEditText)).setText("No");
		screen.findViewById(R.id.surveySaveAndExitBtn).performClick();
		save(screen);

		assertEquals("10,12", VisitData.value(db, "SELECT group_concat(SurveyQuestion_ID) FROM (SELECT SurveyQuestion_ID FROM tblSurveyDataDetail"
				+ " ORDER BY SurveyQuestion_ID)"));
	}

	/** A time answered, the next question, then back: the picker shows the time given, not the clock. */
	@Test
	public void aTimeAnsweredIsShownAgainOnTheWayBack() throws Exception {
		VisitData.replicatedSalesman(folder.newFolder("server"),
				"INSERT INTO tblSurveys (SurveyID, SurveyName) VALUES (2, 'Opening survey')",
				"INSERT INTO tblSurveyQuestions (Survey_QID, SurveyID, Q_Position, QType, QTitle, CanIgnore) VALUES"
						+ " (10, 2, 1, 6, 'Opening time', 1), (11, 2, 2, 1, 'Anything else?', 1)");
		Intent intent = surveyTaskIntent("Opening survey");
		SurveyActivity screen = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();

		question(screen, "Opening time");
		TimePicker time = screen.findViewById(R.id.SurveyQuestionTimePicker);
		int hour = (time.getCurrentHour() + 5) % 24;
		time.setCurrentHour(hour);
		time.setCurrentMinute(7);
		screen.findViewById(R.id.surveyNextOrSaveBtn).performClick();
		question(screen, "Anything else?");
		screen.findViewById(R.id.surveyPreviousBtn).performClick();
		question(screen, "Opening time");

		time = screen.findViewById(R.id.SurveyQuestionTimePicker);
		assertEquals(hour + ":7", time.getCurrentHour() + ":" + time.getCurrentMinute());
	}

	/** A question's picture kept on a web server is fetched away from the screen's thread and shown. */
	@Test
	@Config(qualifiers = "xlarge") // the survey shows its media on extra-large screens only
	public void aQuestionsWebPictureIsFetchedOffTheScreensThread() throws Exception {
		Thread screenThread = Thread.currentThread();
		AtomicBoolean fetchedOnScreenThread = new AtomicBoolean();
		byte[] logo = Files.readAllBytes(new File("stubs/server/media/logo.png").toPath());
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/logo.png", exchange -> {
			// the screen's thread, while the picture is asked for, is not the one waiting for it
			for (StackTraceElement frame : screenThread.getStackTrace()) {
				if (frame.getClassName().equals("java.net.URL") && frame.getMethodName().equals("getContent")) {
					fetchedOnScreenThread.set(true);
				}
			}
			// sent as bytes: the test's JVM, unlike a device, answers URL.getContent for an image type with no stream
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, logo.length);
			exchange.getResponseBody().write(logo);
			exchange.close();
		});
		web.start();
		try {
			VisitData.replicatedSalesman(folder.newFolder("server"),
					"INSERT INTO tblMedia (MediaID, FileName, URI, IsLocalFile, Downloaded) VALUES"
							+ " (5, 'logo.png', 'http://127.0.0.1:" + web.getAddress().getPort() + "/logo.png', 0, 0)",
					"INSERT INTO tblSurveys (SurveyID, SurveyName) VALUES (2, 'Logo survey')",
					"INSERT INTO tblSurveyQuestions (Survey_QID, SurveyID, Q_Position, QType, QTitle, CanIgnore, MediaID) VALUES"
							+ " (10, 2, 1, 1, 'Is the logo on the door?', 1, 5)");
			Intent intent = surveyTaskIntent("Logo survey");
			SurveyActivity screen = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
			question(screen, "Is the logo on the door?");

			VisitData.waitFor("the picture", () -> ((ImageView) screen.findViewById(R.id.SurveyMediaImageView)).getDrawable() != null);
			assertFalse("the picture was fetched on the screen's thread", fetchedOnScreenThread.get());
		} finally {
			web.stop(0);
		}
	}

	/** A saved survey opened again: its image question shows the image chosen before as chosen. */
	@Test
	public void aSavedImageChoiceIsShownWhenTheSurveyIsEdited() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"),
				"INSERT INTO tblSurveys (SurveyID, SurveyName) VALUES (2, 'Shelf look')",
				"INSERT INTO tblSurveyQuestions (Survey_QID, SurveyID, Q_Position, QType, QTitle, Picklist_Code, CanIgnore) VALUES"
						+ " (10, 2, 1, 9, 'Shelf look', 'LOOK', 1)",
				"INSERT INTO tblSurveyPicklist (SPicklist_ID, Picklist_Code, Store_Value, Display_Value, Pos) VALUES"
						+ " (11, 'LOOK', 'FULL', 'Full', 1), (12, 'LOOK', 'EMPTY', 'Empty', 2)");
		Intent intent = surveyTaskIntent("Shelf look");
		SurveyActivity screen = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
		question(screen, "Shelf look");
		GridView images = screen.findViewById(R.id.SurveyQuestionGridView);
		VisitData.waitFor("the images", () -> images.getAdapter() != null);
		images.performItemClick(images.getAdapter().getView(1, null, images), 1, 1);
		screen.findViewById(R.id.surveySaveAndExitBtn).performClick();
		save(screen);

		intent.putExtra("newSurvey", false).putExtra("surveyDataId", VisitData.value(db, "SELECT SurveyData_ID FROM tblSurveyDataHeader"));
		screen = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
		question(screen, "Shelf look");
		GridView again = screen.findViewById(R.id.SurveyQuestionGridView);
		VisitData.waitFor("the images", () -> again.getAdapter() != null || ShadowToast.getLatestToast() != null);
		assertEquals(1, ((SurveyImageAdapter) again.getAdapter()).getPickedImage());
	}

	/** The buttons hidden, a swipe to the left across the question moves on, one to the right back. */
	@Test
	public void swipesMoveBetweenTheQuestions() throws Exception {
		VisitData.replicatedSalesman(folder.newFolder("server"));
		SurveyActivity screen = openSurvey();
		question(screen, "Comments on the store");

		swipe(screen, 280, 40);
		question(screen, "Shelf condition");
		swipe(screen, 40, 280);
		question(screen, "Comments on the store");
	}

	/** The required questions listed on a save, the list cancelled and one answered: the next save lists and opens only the rest. */
	@Test
	public void theRequiredListShownAgainHoldsOnlyTheUnansweredOnes() throws Exception {
		VisitData.replicatedSalesman(folder.newFolder("server"), "INSERT INTO tblSurveyQuestions (Survey_QID, SurveyID, Q_Position,"
				+ " QType, QTitle, CanIgnore) VALUES (3, 1, 3, 1, 'Staff on duty', 0)");
		SurveyActivity screen = openSurvey();
		question(screen, "Comments on the store");
		menu(screen, R.string.SurveySaveAndExitBtnMsg);
		VisitData.waitFor("the required questions", () -> !VisitData.noDialogShowing());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		menu(screen, R.string.SurveyQuestionOptionsMenuList);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		question(screen, "Shelf condition");
		choose(screen, "Good");
		menu(screen, R.string.SurveySaveAndExitBtnMsg);
		VisitData.waitFor("the required questions", () -> !VisitData.noDialogShowing());

		AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Staff on duty]", Arrays.toString(shadowOf(required).getItems()));
		shadowOf(required).clickOnItem(0);
		question(screen, "Staff on duty");
	}

	/** A tap on the options menu's item of the given title. */
	private static void menu(SurveyActivity screen, int title) {
		Menu menu = shadowOf(screen).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (screen.getString(title).equals(menu.getItem(i).getTitle().toString())) {
				((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
				return;
			}
		}
		throw new AssertionError("no menu item " + screen.getString(title));
	}

	/** A finger drawn across the question's gesture overlay, then the overlay's fade-out that reports the gesture. */
	private static void swipe(SurveyActivity screen, float fromX, float toX) {
		GestureOverlayView overlay = screen.findViewById(R.id.SurveyQuestionGestureOverlayView);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, fromX + (toX - fromX) * i / 10, 150, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The end-of-survey question answered with save and exit. */
	static void save(SurveyActivity screen) {
		VisitData.waitFor("the end of the survey", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		VisitData.waitFor("the answers saved", screen::isFinishing);
	}

	static void question(SurveyActivity screen, String title) {
		VisitData.waitFor(title, () -> screen.findViewById(R.id.SurveyQuestionTitleTxtView) != null
				&& ((TextView) screen.findViewById(R.id.SurveyQuestionTitleTxtView)).getText().toString().contains(title)
				&& VisitData.noDialogShowing());
	}

	static void choose(SurveyActivity screen, String answer) {
		RadioGroup answers = screen.findViewById(R.id.SurveyRadioGroup);
		for (int i = 0; i < answers.getChildCount(); i++) {
			if (answers.getChildAt(i) instanceof RadioButton && answer.equals(((RadioButton) answers.getChildAt(i)).getText().toString())) {
				answers.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no answer " + answer);
	}
}
