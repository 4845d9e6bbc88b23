/*
 * A background job that polls a message server once per run, records a game-state flag, and posts
 * at most one new notification. onStartJob hands the work to a single-thread executor and returns
 * true. The task's finally block calls jobFinished and shuts the executor down, and onStopJob can
 * cut the task short. getUpdateInfo fetches the JSON text and getBitmapfromUrl the optional
 * picture, both on the worker thread. The last posted message ID is kept in sharedData so the same
 * message is not shown twice.
 */
package com.melverix.wifimousefree.util;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class messageService extends JobService {
    private ExecutorService executorService;
    private Context mContext;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // A new executor is made on every start, and onStopJob acts on whichever one this field
        // holds last.
        executorService = Executors.newFixedThreadPool(1);
        mContext = getApplicationContext();

        executorService.submit(() -> {
            String lang = Locale.getDefault().getLanguage();
            Log.i("message language", lang);

            // Only the device's language code is sent, for example "en".
            @SuppressLint("DefaultLocale") String getmessageurl = String.format("https://messages.example/getmessage.php?lang=%s", lang);

            String response = "";
            JSONObject reader;

            try {
                response = getUpdateInfo(getmessageurl);
                reader = new JSONObject(response);

                String states = reader.getString("atgame");

                // Any value containing the character 1 counts as on, so "1" and "10" both store 1.
                if (states.contains("1"))
                    sharedData.getDefault(mContext).saveInt("atgame", 1);
                else
                    sharedData.getDefault(mContext).saveInt("atgame", 0);

                int msgID = Integer.parseInt(reader.getString("ID"));
                // An ID of 0 means there is no message. Returning here still runs the finally
                // block, so the job is marked finished.
                if (msgID == 0)
                    return;

                String picurl = reader.getString("iconurl");
                String mtype = reader.getString("mtype");
                String mvalue = reader.getString("mvalue");
                String message = reader.getString("content");
                String title = reader.getString("title");

                // A message with the same ID as the last one posted is skipped.
                if ((msgID ==  sharedData.getDefault(mContext).getInt("messageID", 0)))
                    return;

                // The ID is saved before the notification is built, so if a later step throws, the
                // same message is not tried again on the next run.
                sharedData.getDefault(mContext).saveInt("messageID", msgID);

                Intent notificationIntent = new Intent(mContext, MainActivity.class);

                // MainActivity gets these extras when the notification is tapped. FLAG_ONE_SHOT
                // lets the pending intent be sent only once.
                notificationIntent.putExtra("mtype", mtype);
                notificationIntent.putExtra("mvalue", mvalue);

                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0,
                        notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "wifimouse")
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.small_notification)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendIntent);

                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel ID must match the "wifimouse" ID given to the builder. Creating a
                // channel that already exists with the same values does nothing.
                NotificationChannel channel = new NotificationChannel("wifimouse", "wifimouse", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);

                if (!picurl.isEmpty()) {
                    // getBitmapfromUrl returns null on failure, and the notification is still
                    // posted with that null picture.
                    Bitmap bitmap = getBitmapfromUrl(picurl);
                    NotificationCompat.BigPictureStyle bs = new NotificationCompat.BigPictureStyle();
                    bs.bigPicture(bitmap).bigLargeIcon(bitmap);
                    builder.setStyle(bs).setLargeIcon(bitmap);
                }

                // The notification ID is fixed at 0, so a new message replaces any earlier one
                // still showing.
                notificationManager.notify(0, builder.build());
            } catch (Exception e) {
            } finally {
                // Runs after success, an early return or any swallowed exception (network, JSON,
                // missing key, non-numeric ID). Passing false means the job is not rescheduled.
                jobFinished(params, false);
                executorService.shutdown();
            }
        });

        // Returning true tells the scheduler the work goes on in another thread until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // shutdownNow interrupts the worker thread.
        if (!executorService.isShutdown())
            executorService.shutdownNow();

        // Return true if you want the job to be rescheduled
        return true;
    }

    /**
     * Downloads and decodes the image in one blocking call and returns null on any exception.
     */
    private Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            Log.e("awesome", "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Reads the whole body as UTF-8, one line at a time, adding a newline after each line.
     * Failures propagate to the caller, including HTTP error statuses, which make getInputStream
     * throw.
     */
    private String getUpdateInfo(final String updateURL) throws Exception {
        final StringBuilder strB = new StringBuilder();

        final URL url = new URL(updateURL);

        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        try {
            final BufferedInputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8192);

            String line;
            while ((line = bufferedReader.readLine()) != null)
                strB.append(line).append("\n");

            bufferedReader.close();
        } finally {
            // Disconnects even when reading fails.
            urlConnection.disconnect();
        }

        return strB.toString();
    }
}
