/*
 * Receives Firebase Cloud Messaging messages and turns those with a notification part into a
 * system notification. onMessageReceived logs the data and notification parts, then passes the
 * whole message to sendNotification. sendNotification picks a tap target from the data keys mtype
 * and mvalue, creates the notification channel, optionally downloads a large image, and posts the
 * notification. Token refreshes are logged and handed to sendRegistrationToServer. Every
 * notification is posted with ID 0, so a new one replaces the one shown before.
 */
package com.melverix.wifimousefree.material;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class firebaseMessage extends FirebaseMessagingService{

    private static final String TAG = "firebase message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only a non-empty data map triggers scheduleJob, but the notification path below is
        // attempted for every message.
        if (!remoteMessage.getData().isEmpty() ){
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            scheduleJob();
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        sendNotification(remoteMessage);
    }

    private void scheduleJob() {
    }

    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "delete messages");
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        // data-only messages carry no notification to show
        if (remoteMessage.getNotification() == null) {
            return;
        }

        Map<String, String> data = remoteMessage.getData();

        // A link target needs both keys; if either is missing, the intent falls through to opening
        // MainActivity.
        String mtype = data.get("mtype");
        String mvalue = data.get("mvalue");


        Intent intent = new Intent();

        if (mtype != null && mvalue != null) {
            // Types "1" and "2" behave the same: mvalue is parsed as a URI and opened with
            // ACTION_VIEW, so a web address opens in a browser. Any other type leaves the action
            // null.
            if (mtype.equals("1")){
                //open url link
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mvalue));
            }
            else if (mtype.equals("2")){
                //open url link
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mvalue));
            }

        }
        // anything else opens the app
        if (intent.getAction() == null) intent.setClass(this, MainActivity.class);

        // When the app target is used, CLEAR_TOP brings an existing MainActivity to the top
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE keeps the receiving side from altering the wrapped intent, and
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder's channel ID "wifimouse" must match channelId below, so the notification is
        // routed to the channel created there.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "wifimouse")
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setSmallIcon(R.drawable.small_notification)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Create a Channel (Android 8)
        String channelId = "wifimouse";

        // Since android Oreo notification channel is needed.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose ID already exists does not make a duplicate, so repeating this
        // for each message keeps a single channel.
        NotificationChannel channel = new NotificationChannel(channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT);

        notificationManager.createNotificationChannel(channel);


        Uri imageUrl = remoteMessage.getNotification().getImageUrl();
        if (imageUrl != null) {
            // onMessageReceived runs off the main thread, so this blocking download does not stall
            // the UI. On failure, image is null.
            Bitmap image = getBitmapfromUrl(imageUrl.toString());
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .bigLargeIcon(image))
                    .setLargeIcon(image);
        }
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Opens the URL, decodes the response body with BitmapFactory and returns the bitmap. A
     * malformed URL, a network error or any other exception is logged and yields null, and
     * decodeStream returns null for bytes that are not an image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {

            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The try-with-resources closes the stream before finally disconnects, so the
            // connection is released on success and on a decode error alike.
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
}
