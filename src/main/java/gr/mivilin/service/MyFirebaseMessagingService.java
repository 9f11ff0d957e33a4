/*
 * Receives Firebase push messages. Support and communication notifications go to
 * SupportAndCommunication and stop there. Other messages are dropped unless Configuration enables
 * push notifications; enabled ones are wrapped in MessageData, saved, and shown as a system
 * notification that opens FirebaseMessagesActivity. The delete, sent and send-error callbacks only
 * log.
 */
package gr.mivilin.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.communication.SupportAndCommunication;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG ="FirebaseService";

    private final SupportAndCommunication supportAndCommunication;
    private final Configuration mConfiguration;

    public MyFirebaseMessagingService() {
        // Both helpers are built in the constructor, so they exist before onCreate or any callback
        // runs.
        supportAndCommunication = new SupportAndCommunication();
        mConfiguration = Configuration.newInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG,"Firebase message recieved.");
        // This check comes before the push setting, so communication notifications are handled
        // even with push turned off.
        if(supportAndCommunication.isCommunicationNotification(message.getData())) {
            supportAndCommunication.handleFirebaseMessage(getApplication(),message.getData());
            return;
        }
        if(!mConfiguration.isPushNotifications()) {
            return;
        }

        MessageData messageData = new MessageData(message.getData());
        // The payload is saved before the notification is posted.
        messageData.saveToJson();

        int notificationId = getNotificationId();

        showNotification(messageData.getTitle(), messageData.getText(), notificationId);
    }

    public void showNotification(String title, String text, int notificationId) {

        // Request code 0 makes every notification share one PendingIntent, updated in place; it
        // opens the list of the kept push messages.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, FirebaseMessagesActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each message gets its own id from getNotificationId, so a later notification replaces an
        // earlier one only when both share an id.
        manager.notify(notificationId, notificationBuilder.getNotification());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.d(TAG,"onDeletedMessages");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Log.d(TAG,"onMessageSent"+ s);

    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Log.d(TAG,"onSendError"+ s +"  "+e);
    }

    /**
     * Seconds since the epoch, taken modulo Integer.MAX_VALUE so the value fits in an int.
     * Example: 5,000,123 ms gives id 5000; 3,000,000,000 s would wrap to 852,516,353. Two messages
     * in the same second get the same id, and the later notification replaces the earlier one.
     */
    private int getNotificationId() {
        return (int)(new Date().getTime()/1000L%Integer.MAX_VALUE);
    }

}
