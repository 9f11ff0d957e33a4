package gr.mivilin.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Polls the company's web service for the salesman's messages every
 * Configuration.getServerPollMinutes() milliseconds while it runs (started by
 * UtilitiesCore.startService, stopped at logout). The messages of its first poll are the ones the
 * list already had; a later message it has not seen before goes to the
 * front of the session's unread list; then the unread count is updated, MessagesActivity is told
 * through the "gr.mivilin.action.REFRESH" broadcast, and a notification opens that list.
 */
public class MerchandizeService extends Service {

	public static final String REFRESH_ACTION = "gr.mivilin.action.REFRESH";
	private static final String CHANNEL_ID = "messages";
	private static final int NOTIFICATION_ID = 1;

	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	private final HashSet<Integer> mKnownMessageIds = new HashSet<Integer>();
	private boolean mHasPolled = false;
	private Handler mHandler;
	private boolean mIsPolling = false;

	/**
	 * Each poll runs the check on its own thread and schedules the next poll.
	 */
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			new Thread(checkForNewMessages).start();
			mHandler.postDelayed(this, (long) mConfiguration.getServerPollMinutes());
		}
	};

	private final Runnable checkForNewMessages = new Runnable() {
		@Override
		public void run() {
			Slm slm = mSessionParams.getCurrentSlm();
			// Nothing to ask for before a salesman has logged in.
			if (slm == null || slm.getSlmid() == null)
				return;

			SharedPreferencesManager storedValues = SharedPreferencesManager.getInstance();
			JSONArray result = WebServiceFunctions.communicationWithWebServiceForMessagesService(MerchandizeService.this,
					"exec mobgetmessages " + slm.getSlmid() + ",0,0,0", storedValues.getURL(),
					storedValues.getSyncUsername(), storedValues.getSyncPassword(), storedValues.getSyncCompanyID());

			final ArrayList<Message> newMessages = takeNewMessages(result);
			if (newMessages.isEmpty())
				return;

			// The session list is also read by MessagesActivity, so it changes on the main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(newMessages);
				}
			});
		}
	};

	private void deliver(ArrayList<Message> newMessages) {
		ArrayList<Message> unreadMessages = mSessionParams.getMessageList();
		unreadMessages.addAll(0, newMessages);
		mSessionParams.setMessageList(unreadMessages);
		mSessionParams.setUnreadMessages(unreadMessages.size());

		sendBroadcast(new Intent(REFRESH_ACTION).setPackage(getPackageName()));
		showNotification(newMessages.get(0), unreadMessages.size());
	}

	/**
	 * Reads [{success, description, data:[{msgid, msgtitle, msgtext, msgto, canceled}]}] like
	 * MessagesActivity does ("msgto" 0 is a public message). A failed call gives no messages; the
	 * next poll asks again.
	 */
	private synchronized ArrayList<Message> takeNewMessages(JSONArray result) {
		ArrayList<Message> newMessages = new ArrayList<Message>();
		try {
			JSONObject status = result.getJSONObject(0);
			if (!status.getBoolean("success") || status.isNull("data"))
				return newMessages;

			JSONArray data = status.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject row = data.getJSONObject(i);
				int msgId = row.getInt("msgid");
				if (!mKnownMessageIds.add(msgId) || !mHasPolled)
					continue;
				String scope = row.getInt("msgto") == 0 ? "public" : "private";
				newMessages.add(0, new Message(msgId, row.getString("msgtitle"), row.getString("msgtext"), scope,
						row.getString("canceled"), false));
			}
			mHasPolled = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newMessages;
	}

	private void showNotification(Message message, int unreadCount) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.MainMenuMessagesBtnText), NotificationManager.IMPORTANCE_DEFAULT));

		Intent messagesIntent = new Intent(this, MessagesActivity.class);
		messagesIntent.putExtra("service", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, messagesIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(message.getMsgTitle())
				.setContentText(getString(R.string.MainMenuMessagesBtnText) + ": " + unreadCount)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		manager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starting an already running service does not add a second polling loop.
		if (!mIsPolling) {
			mIsPolling = true;
			mHandler.post(poll);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(poll);
		mIsPolling = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
