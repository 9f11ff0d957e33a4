package gr.mivilin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.merchandize.MerchandiseApp;

/**
 * Push messages: a data message of Firebase is kept and notified; the notification and the drawer's
 * Messages (with push messages on) open the list of the kept messages.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagesTest {

	private static RemoteMessage dataMessage(String title, String text) {
		Bundle data = new Bundle();
		data.putString("from", "/topics/salesmen");
		data.putString("title", title);
		data.putString("text", text);
		return new RemoteMessage(data);
	}

	@Test
	public void aDataMessageIsKeptNotifiedAndShownInTheList() throws Exception {
		TestSalesman.logIn();
		Configuration.newInstance().setPushNotifications(true);
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

		service.onMessageReceived(dataMessage("Stock count", "Count the van stock before <b>18:00</b>."));

		NotificationManager notifications = (NotificationManager) MerchandiseApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Stock count", shadowOf(posted.get(0)).getContentTitle().toString());
		Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(FirebaseMessagesActivity.class.getName(), opened.getComponent().getClassName());

		FirebaseMessagesActivity list = Robolectric.buildActivity(FirebaseMessagesActivity.class, opened).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Stock count", ((Message) list.getListAdapter().getItem(0)).getMsgTitle());
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals("Count the van stock before 18:00.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the drawer's Messages opens the same list when push messages are on
		Activity drawerHost = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(NavigationUtils.OptionsCode.MESSAGES, drawerHost);
		assertEquals(FirebaseMessagesActivity.class.getName(), shadowOf(drawerHost).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withPushMessagesOffNothingIsKept() throws Exception {
		TestSalesman.logIn();
		Configuration.newInstance().setPushNotifications(false);
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

		service.onMessageReceived(dataMessage("Stock count", "Count the van stock."));

		NotificationManager notifications = (NotificationManager) MerchandiseApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(MessageData.loadFromJson().isEmpty());
	}
}
