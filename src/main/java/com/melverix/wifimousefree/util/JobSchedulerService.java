/*
 * A scheduled job that fetches a server message on a background thread and, if the message is
 * enabled and not yet seen, records it in sharedData and posts it as a notification. onStartJob
 * only starts the thread. The thread builds the query from the device locale, reads the reply
 * through getUpdateInfo, parses it as JSON and compares its ID with the last stored one. Any
 * exception along the way ends the thread without posting anything.
 */
package com.melverix.wifimousefree.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melverix.wifimousefree.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    private JobParameters mJobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {

        mJobParameters = params;
        new getMessagekConnected().start();

        // Returning false tells the scheduler that no callbacks are pending for this job, while
        // the fetch thread runs on its own.
        return false;
    }

    // Fetches the current server message and posts it as a notification
    private class getMessagekConnected extends Thread {
        private boolean isStop = false;
        private String adsURL = "http://www.server.example/getmessage_pro.php?";

        public getMessagekConnected() {
        }

        public void setStop() {
            isStop = true;
        }

        @Override
        public void run() {

            // 地区信息
            String lang = Locale.getDefault().getLanguage();
            String area = Locale.getDefault().getCountry();
            Log.i("language", lang + "-" + area);

            // The locale is sent as language-country, so "en" and "US" append lang=en-US to the
            // base query string.
            String queryURL = adsURL + "lang=" + lang + "-" + area;

            try {
                String messageString = getUpdateInfo(queryURL);

                JSONObject object = new JSONObject(messageString);
                String iconurl = object.getString("iconurl");
                String clickurl = object.getString("clickurl");
                String contentString = object.getString("content");
                String titleString = object.getString("title");
                String enableString = object.getString("enable");
                String detailsString = object.getString("details");
                // getString throws if any of these keys is missing, and parseInt throws on a
                // non-numeric ID; either case lands in the empty catch below.
                int messageID = Integer.parseInt(object.getString("ID"));

                if(titleString.length() > 0){
                    // Stored in whole hours since the epoch, so 7,200,000 ms becomes 2. It is
                    // saved whenever a title is present, before the enable and ID checks.
                    sharedData.getDefault(getApplicationContext()).saveLong("lastmessagetime", System.currentTimeMillis()/1000/60/60);
                }

                // Empty fields become the literal text "null", so every slot in the pipe-joined
                // strings below is non-empty.
                iconurl = iconurl.length() == 0 ? "null" : iconurl;

                clickurl = clickurl.length() == 0 ? "null" : clickurl;

                contentString = contentString.length() == 0 ? "null" : contentString;

                titleString = titleString.length() == 0 ? "null" : titleString;

                detailsString = detailsString.length() == 0 ? "null" : detailsString;

                // Only the exact text "false" stops the message; any other value lets it through.
                if(enableString.equals("false")){
                    return;
                }

                String messageInfo = titleString
                        + "|" + iconurl + "|" + clickurl + "|" + contentString + "|" + detailsString;

                    // A message whose ID equals the stored one (0 when none is stored) was already
                    // handled and is dropped, so repeated job runs do not notify it again.
                    if(messageID == sharedData.getDefault(getApplicationContext()).getInt("messageID", 0)){
                        return;
                    }

                    sharedData.getDefault(getApplicationContext()).saveInt("messageID", messageID);

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(System.currentTimeMillis());
                    String curTime = formatter.format(curDate);

                    // Saved as title|clickurl|content|date, with the date in year-month-day form,
                    // and then flagged as unread.
                    sharedData.getDefault(getApplicationContext()).saveString("newmessage", titleString + "|" + clickurl + "|" + contentString + "|" + curTime);

                    sharedData.getDefault(getApplicationContext()).saveBoolean("unreadmessage", true);

                Intent clickIntent = new Intent(Intent.ACTION_VIEW);
                clickIntent.setData(Uri.parse(clickurl));
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, clickIntent, PendingIntent.FLAG_IMMUTABLE);

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
                // Content longer than 90 characters is cut to 90 characters plus "...", so a
                // 100-character text shows its first 90 and the ellipsis.
                remoteViews.setTextViewText(R.id.tv_content, contentString.length() > 90 ? contentString.substring(0, 90) + "..." : contentString);
                remoteViews.setTextViewText(R.id.tv_title, titleString);
                remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "wifimouse")
                        .setSmallIcon(R.drawable.small_notification)
                        .setAutoCancel(true)
                        .setContentTitle(titleString)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentString))
                        .setContentIntent(pendingIntent);

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                // The channel is created before notify so that versions requiring channels accept
                // the notification; creating an existing channel ID again has no effect.
                notificationManagerCompat.createNotificationChannel(new NotificationChannelCompat.Builder("wifimouse", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("wifimouse").build());
                // With the fixed ID 1, each new message replaces the previous notification instead
                // of stacking.
                notificationManagerCompat.notify(1, builder.build());

            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads the whole response body of url as UTF-8 through an 8 KB buffer, appending a newline
     * after each line. Connection and read errors are thrown to the caller, and the finally block
     * disconnects either way.
     */
    public String getUpdateInfo(String url) throws Exception {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection conn = (HttpURLConnection) new URL(url)
                .openConnection();

        try {
            BufferedInputStream in = new BufferedInputStream(
                    conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in, "UTF-8"), 8 * 1024);
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            reader.close();
        } finally {
            conn.disconnect();
        }

        return builder.toString();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule the job when it is stopped.
        return false;
    }
}
