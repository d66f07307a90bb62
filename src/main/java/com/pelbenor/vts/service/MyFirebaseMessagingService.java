/*
 * Handles incoming Firebase Cloud Messaging data messages. A message carrying a "message" entry is
 * first saved to the local notification store with a seconds timestamp, and then shown as a system
 * notification. Tapping the notification opens the first "http:" link found in the text in a
 * viewer, or otherwise opens DashboardActivity with a notification flag. On Android O and later,
 * the channel is created or refreshed before posting. Every notification uses id 0, so a newer one
 * replaces the one before it.
 */
package com.pelbenor.vts.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.db.NotificationDataSource;
import com.pelbenor.vts.pojo.PushNotificationDB;
import com.pelbenor.vts.utils.Constants;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.toString());
        Log.d(TAG, "Notification Message Body:" + remoteMessage.getData().get("message"));

        // Integer division drops the milliseconds, so the stored date is whole seconds: 5999 ms
        // becomes "5".
        long timestamp = System.currentTimeMillis() / 1000;

        // Check if the data payload holds a message.
        if (remoteMessage.getData().get("message") != null) {
            // The row is written before the notification is built, so the message is in the local
            // store even if the user dismisses the notification.
            NotificationDataSource notificationDataSource = new NotificationDataSource(MyFirebaseMessagingService.this);
            PushNotificationDB pushNotificationDB = new PushNotificationDB();

            pushNotificationDB.setMessage(remoteMessage.getData().get("message"));
            pushNotificationDB.setDate(timestamp+"");
            notificationDataSource.addNotification(pushNotificationDB);
            sendNotification(remoteMessage.getData().get("message"));
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent;
        PendingIntent pendingIntent;
        if (messageBody.contains("http:")){
            intent = new Intent(Intent.ACTION_VIEW);
            // Takes the text from the first "http:" onward and keeps only the part before the
            // first whitespace; for "Open http:abc now" the intent data is "http:abc".
            intent.setData(Uri.parse(messageBody.substring(messageBody.indexOf("http:")).split("\\s")[0]));
            // NEW_TASK is needed because the activity is launched from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }else {
            intent = new Intent(this, DashboardActivity.class);
            // The boolean extra lets DashboardActivity tell a launch from a notification apart
            // from a normal start.
            intent.putExtra(Constants.intent_NOTIFICATION, true);
            // With CLEAR_TOP plus SINGLE_TOP, a running DashboardActivity is brought forward and
            // handed the intent instead of being stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    0);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The app name doubles as the channel id; it must match CHANNEL_ID below for the
        // notification to land in that channel on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setLights(Color.GREEN, 300, 100)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel whose id already
        // exists does not make a second one; it updates the name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.app_name);// The id of the channel.
            CharSequence name = getString(R.string.app_name);// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.setDescription(messageBody);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        // The fixed id 0 means each new message replaces the previous notification rather than
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
