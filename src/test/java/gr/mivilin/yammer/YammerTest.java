package gr.mivilin.yammer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.DashboardActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.service.TestSalesman;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.yammer.model.Feed;
import gr.mivilin.yammer.model.Group;
import gr.mivilin.yammer.ui.activities.YammerWebViewActivity;
import stubyammer.YammerStubServer;

/**
 * Yammer on the dashboard: the login through the web view keeps the token for the salesman; the
 * feed of the dashboard's group and the user's groups load, and a message is posted to the group and
 * shows in its feed — against the stand-in Yammer API, which the app reaches at its fixed address
 * through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"stubweather", "stubyammer"})
public class YammerTest {

	private static final String TOKEN = "demo-yammer-token";

	private static String sVmName;

	@BeforeClass
	public static void startYammer() throws Exception {
		// before the application (and its Yammer client) is made; Retrofit answers on the main thread
		// when its platform is Android (java.vm.name Dalvik), as on a device; it decides once per sandbox,
		// and the app's event bus is static: hence the sandbox of its own (@Config above)
		sVmName = System.setProperty("java.vm.name", "Dalvik");
		YammerStubServer.start(0, TOKEN, Files.createTempDirectory("yammer").toFile());
		YammerStubServer.useAsProxy();
	}

	@AfterClass
	public static void stopYammer() {
		System.setProperty("java.vm.name", sVmName);
		YammerStubServer.clearProxy();
		YammerStubServer.stop();
	}

	@Test
	public void loginFeedGroupsAndPost() throws Exception {
		ActivityController<DashboardActivity> controller = openYammerCell();
		DashboardActivity dashboard = controller.get();

		// login: the web view of the OAuth dialog until Yammer redirects with the token
		YammerWebViewActivity webView = logInThroughWebView(controller, TOKEN);
		assertTrue(webView.getIntent().getDataString().startsWith("https://www.yammer.com/dialog/oauth?"));
		assertTrue(webView.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(webView).getResultCode());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
		assertEquals(TOKEN, prefs.getString(PreferencesIdentifiers.PREFS_YAMMER_TOKEN, ""));
		assertEquals(TestSalesman.SLMID, prefs.getString(PreferencesIdentifiers.PREFS_YAMMER_SLMID, ""));

		// the feed of the dashboard's group, thread heads first, and the user's groups
		TestSalesman.idleUntil(() -> {
			ListView feed = dashboard.findViewById(R.id.yammer_feed_list_view);
			Spinner groups = dashboard.findViewById(R.id.yammer_group_list);
			return feed != null && feed.getAdapter() != null && groups.getAdapter() != null;
		});
		ListView feed = dashboard.findViewById(R.id.yammer_feed_list_view);
		assertEquals(3, feed.getAdapter().getCount());
		assertEquals("Corner Market asks for a second display.", ((Feed) feed.getAdapter().getItem(0)).getText());
		assertEquals("Where are the new shelf labels?", ((Feed) feed.getAdapter().getItem(1)).getText());
		assertEquals("Maria Pappa", ((Feed) feed.getAdapter().getItem(2)).getUser().getFull_name());
		Spinner groups = dashboard.findViewById(R.id.yammer_group_list);
		assertEquals(3, groups.getAdapter().getCount());
		assertEquals("Sales team", ((Group) groups.getSelectedItem()).getFull_name());
		for (Map<String, String> request : YammerStubServer.getRequests())
			assertEquals(request.get("path"), "Bearer " + TOKEN, request.get("authorization"));

		// a message to the group
		dashboard.findViewById(R.id.yammer_create_message_button).performClick();
		TestSalesman.idleUntil(() -> dashboard.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment dialog = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("dialog");
		((EditText) dialog.getDialog().findViewById(R.id.edit_dialog_message_editText)).setText("Displays delivered.");
		dialog.getDialog().findViewById(R.id.edit_ok).performClick();
		TestSalesman.idleUntil(() -> !YammerStubServer.getPosts().isEmpty());
		List<String> posts = YammerStubServer.getPosts();
		assertEquals("{\"group_id\":\"5001\",\"body\":\"Displays delivered.\"}", posts.get(0));
		// the group's feed, refreshed, begins with it
		dashboard.findViewById(R.id.yammer_refresh_button).performClick();
		TestSalesman.idleUntil(() -> feed.getAdapter().getCount() == 4);
		assertEquals("Displays delivered.", ((Feed) feed.getAdapter().getItem(0)).getText());
		// a group of one message shows it
		groups.setSelection(2);
		dashboard.findViewById(R.id.yammer_refresh_button).performClick();
		TestSalesman.idleUntil(() -> feed.getAdapter().getCount() == 1);
		assertEquals("The ferry takes the island orders on Tuesdays.", ((Feed) feed.getAdapter().getItem(0)).getText());
		controller.pause().stop().destroy();
	}

	@Test
	public void loginAgainAfterTokenExpired() throws Exception {
		ActivityController<DashboardActivity> controller = openYammerCell();
		DashboardActivity dashboard = controller.get();
		try {
			// a token that Yammer no longer takes sends the feed back to the login; the next login shows the feed
			logInThroughWebView(controller, "expired-token");
			logInThroughWebView(controller, TOKEN);
			TestSalesman.idleUntil(() -> {
				ListView feed = dashboard.findViewById(R.id.yammer_feed_list_view);
				return feed != null && feed.getAdapter() != null;
			});
			controller.pause().stop().destroy();
		} finally {
			// the stand-in afresh, without the requests of the refused token
			YammerStubServer.start(0, TOKEN, Files.createTempDirectory("yammer").toFile());
			YammerStubServer.useAsProxy();
		}
	}

	/** The dashboard of one Yammer cell for the dashboard's group. */
	private static ActivityController<DashboardActivity> openYammerCell() throws Exception {
		TestSalesman.logIn();
		SessionParamsProvider.provide().setStartDayCheck(1);
		Configuration.newInstance().setDashboardXml("<Androidlayout><Grid showdrawer=\"false\">"
				+ "<Item position=\"1\" type=\"yammer\" widthSpan=\"6\" heightSpan=\"4\" src=\"\" target=\"\" title=\"Yammer\" network=\"demo.example\" group=\"5001\"/>"
				+ "</Grid></Androidlayout>");
		return Robolectric.buildActivity(DashboardActivity.class).setup();
	}

	/** Taps login, lets the web view get Yammer's redirect with the token, and hands its result back. */
	private static YammerWebViewActivity logInThroughWebView(ActivityController<DashboardActivity> controller, String token) throws Exception {
		DashboardActivity dashboard = controller.get();
		TestSalesman.idleUntil(() -> dashboard.findViewById(R.id.yammer_login_button) != null);
		dashboard.findViewById(R.id.yammer_login_button).performClick();
		ShadowActivity.IntentForResult login = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(YammerWebViewActivity.class.getName(), login.intent.getComponent().getClassName());
		controller.pause();
		YammerWebViewActivity webView = Robolectric.buildActivity(YammerWebViewActivity.class, login.intent).setup().get();
		WebView view = findWebView(webView);
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://www.yammer.com/#access_token=" + token + "&token_type=bearer", null);
		shadowOf(dashboard).receiveResult(login.intent, Activity.RESULT_OK, null);
		controller.resume();
		return webView;
	}

	private static WebView findWebView(Activity activity) {
		android.view.View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) content;
	}
}
