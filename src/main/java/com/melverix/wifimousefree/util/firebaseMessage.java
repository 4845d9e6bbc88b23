/*
 * Receives push messages through Firebase Cloud Messaging and turns those that carry a
 * notification part into a local notification. onMessageReceived logs the sender and payload, then
 * sendNotification builds a notification whose tap opens MainActivity with the message's mtype and
 * mvalue data as extras. If the notification names an image URL, getBitmapfromUrl downloads it
 * inline and shows it as the large icon and expanded picture. New registration tokens are only
 * logged.
 */
package com.melverix.wifimousefree.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class firebaseMessage extends FirebaseMessagingService {

    private static final String TAG = "firebase message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Compose and Show a Local Push Notification
        sendNotification(remoteMessage);
    }

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        // 僅含資料的訊息沒有通知內容
        if (remoteMessage.getNotification() == null) {
            // Data-only messages stop here, so they are logged but never shown.
            return;
        }
        // 下列資料可能為null
        Map<String, String> data = remoteMessage.getData();
        // A missing key gives a null extra, which the opened screen has to handle.
        String type = data.get("mtype");
        String value = data.get("mvalue");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("mtype", type);
        intent.putExtra("mvalue", value);
        // CLEAR_TOP reuses an existing MainActivity in the task and removes the screens above it;
        // ONE_SHOT lets the tap fire once, and FLAG_IMMUTABLE is required for pending intents on
        // recent Android versions.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "wifimouse";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setSmallIcon(R.drawable.small_notification)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel(channelId,
                "wifimouse",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel that already exists has no effect, so repeating this for each message
        // only keeps the channel present.
        notificationManager.createNotificationChannel(channel);

        Uri imageUrl =  remoteMessage.getNotification().getImageUrl();
        if (imageUrl != null) {
            // The download blocks this method until it finishes; a failed download gives null,
            // leaving the picture style without an image.
            Bitmap imageUrlBitmap = getBitmapfromUrl(imageUrl.toString());
            notificationBuilder
                    .setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(imageUrlBitmap)
                            .bigLargeIcon(imageUrlBitmap))
                    .setLargeIcon(imageUrlBitmap);
        }

        // A fixed id of 0 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {//用來取得網路圖片

       URL url = new URL(imageUrl);
      // The stream is closed by try-with-resources and the connection is disconnected in finally.
      // Any failure, including a malformed URL, is logged and returns null.
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      try (InputStream input = connection.getInputStream()) {
       return BitmapFactory.decodeStream(input);
      } finally {
       connection.disconnect();
      }
      } catch (Exception e) {
      Log.e("awesome", "Error in getting notification image: " + e.getLocalizedMessage());
       return null;
      }
    }

    private void scheduleJob() {
    }
}
