package gr.mivilin.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/**
 * Messages (drawer → Messages): the salesman's messages of the server (exec mobgetmessages), the new
 * ones the polling service brings through its refresh broadcast, and a message marked read when opened.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		StubServer.start(0, mFolder.newFolder("server"));
		TestSalesman.storeSyncSettings();
		TestSalesman.logIn();
		Configuration.newInstance().setPushNotifications(false);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void theServersMessagesShowAndTheOneOpenedIsMarkedRead() throws Exception {
		Activity drawerHost = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(NavigationUtils.OptionsCode.MESSAGES, drawerHost);
		Intent intent = shadowOf(drawerHost).getNextStartedActivity();
		assertEquals(MessagesActivity.class.getName(), intent.getComponent().getClassName());

		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
		TestSalesman.idleUntil(() -> messages.getListAdapter() != null);
		// messages to all (msgto 0) and to salesman 1, none unread yet
		assertEquals(List.of("Welcome", "Your targets", "Old news"), titles(messages.getListAdapter()));
		assertEquals(View.INVISIBLE, item(messages, "Your targets").getIconVisibility());

		// the service's first poll finds the messages the list already had: none of them is new
		ServiceController<MerchandizeService> service = Robolectric.buildService(MerchandizeService.class).create().startCommand(0, 1);
		try {
			TestSalesman.idleUntil(() -> StubServer.query("SELECT * FROM srRequests WHERE Parameters LIKE '%mobgetmessages%'").size() == 2);
			// a new message on the server: the next poll brings it as unread
			StubServer.execute("INSERT INTO tblMessages (msgid, msgtitle, msgtext, msgto, canceled) VALUES (4, ?, ?, 1, 0)",
					"Price list", "New prices from <b>Monday</b>.");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) Configuration.newInstance().getServerPollMinutes()));
			TestSalesman.idleUntil(() -> messages.getListAdapter().getCount() == 4);
		} finally {
			service.destroy();
		}
		assertEquals(1, SessionParamsProvider.provide().getUnreadMessages());
		assertEquals(View.VISIBLE, item(messages, "Price list").getIconVisibility());
		assertEquals(View.INVISIBLE, item(messages, "Your targets").getIconVisibility());

		int position = titles(messages.getListAdapter()).indexOf("Price list");
		shadowOf(messages.getListView()).performItemClick(position);

		assertEquals("New prices from Monday.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.INVISIBLE, item(messages, "Price list").getIconVisibility());
		assertEquals(0, SessionParamsProvider.provide().getUnreadMessages());
	}

	@Test
	public void aNewMessageThatComesWhileTheListIsLoadingShowsUnreadWithIt() throws Exception {
		ServiceController<MerchandizeService> service = Robolectric.buildService(MerchandizeService.class).create().startCommand(0, 1);
		MessagesActivity messages;
		try {
			TestSalesman.idleUntil(() -> StubServer.query("SELECT * FROM srRequests WHERE Parameters LIKE '%mobgetmessages%'").size() == 1);
			StubServer.execute("INSERT INTO tblMessages (msgid, msgtitle, msgtext, msgto, canceled) VALUES (4, ?, ?, 1, 0)",
					"Price list", "New prices from <b>Monday</b>.");
			// the list's fetch waits while the service's next poll brings the new message
			PausedExecutorService fetch = new PausedExecutorService();
			ShadowPausedAsyncTask.overrideExecutor(fetch);
			Activity drawerHost = Robolectric.buildActivity(Activity.class).setup().get();
			NavigationUtils.startActivity(NavigationUtils.OptionsCode.MESSAGES, drawerHost);
			messages = Robolectric.buildActivity(MessagesActivity.class, shadowOf(drawerHost).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) Configuration.newInstance().getServerPollMinutes()));
			TestSalesman.idleUntil(() -> SessionParamsProvider.provide().getUnreadMessages() == 1);
			fetch.runAll();
			TestSalesman.idleUntil(() -> messages.getListAdapter() != null);
		} finally {
			service.destroy();
		}
		assertEquals(List.of("Welcome", "Your targets", "Old news", "Price list"), titles(messages.getListAdapter()));
		assertEquals(View.VISIBLE, item(messages, "Price list").getIconVisibility());
	}

	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((Message) adapter.getItem(i)).getMsgTitle());
		return titles;
	}

	private static Message item(MessagesActivity messages, String title) {
		ListAdapter adapter = messages.getListAdapter();
		return (Message) adapter.getItem(titles(adapter).indexOf(title));
	}
}
