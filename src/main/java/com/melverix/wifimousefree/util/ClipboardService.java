/*
 * Keeps an ongoing low-importance notification whose four buttons each start this service again
 * with a command number. Every start re-posts the notification, which also refreshes the shown
 * computer name, and then runs the command if one came. A command reads the text of the first
 * clipboard item and builds a relay command addressed by MD5 hashes of the selected computer's
 * name and its stored password. It sends that on a remoteThread, and the result is shown as a
 * toast on the main thread.
 */
package com.melverix.wifimousefree.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Patterns;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.yaiToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The remote toolbar: a foreground service whose notification runs the remote tab's clipboard
 * commands (paste, translate, open URL, e-mail) on the picked computer ("selectremote") through
 * the relay, behind the same purchase check.
 */
public class ClipboardService extends Service {
    private static final String CHANNEL_ID = "remotetoolbar";
    private static final int NOTIFICATION_ID = 8002;
    public static final String EXTRA_PROMPT = "prompt";

    /**
     * The result callback posts through this handler, so the toast is shown on the main thread
     * whatever thread reports the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, not only the first, so the notification's computer name
        // follows the current "selectremote".
        ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        // The intent is null when the system restarts a sticky service. A missing or zero prompt
        // then only refreshes the notification.
        int prompt = intent == null ? 0 : intent.getIntExtra(EXTRA_PROMPT, 0);
        if (prompt != 0) smartClipboard(prompt);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    private Notification buildNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.remote_toolbar_message), NotificationManager.IMPORTANCE_LOW));
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_remote);
        views.setTextViewText(R.id.tv_notify_computer, sharedData.getDefault(this).getString("selectremote", ""));
        views.setOnClickPendingIntent(R.id.tv_notify_paste, commandIntent(1));
        views.setOnClickPendingIntent(R.id.tv_notify_translate, commandIntent(2));
        views.setOnClickPendingIntent(R.id.tv_notify_openurl, commandIntent(3));
        views.setOnClickPendingIntent(R.id.tv_notify_email, commandIntent(4));
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.small_notification)
                .setContentTitle(getString(R.string.remote_toolbar_message))
                .setCustomContentView(views)
                .setOngoing(true)
                .build();
    }

    /**
     * The command number doubles as the request code. PendingIntents that differ only in their
     * extras count as the same intent, so without distinct codes all four buttons would share one
     * intent, which FLAG_UPDATE_CURRENT would give the last extra.
     */
    private PendingIntent commandIntent(int prompt) {
        Intent intent = new Intent(this, ClipboardService.class).putExtra(EXTRA_PROMPT, prompt);
        return PendingIntent.getService(this, prompt, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** 1 paste, 2 translate, 3 open URL, 4 e-mail: the remote tab's commands. */
    private void smartClipboard(int prompt) {
        freePaid free = new freePaid(this);
        // The command goes ahead if either check passes; only when both fail is the purchase
        // message shown.
        if (!free.isPaidVersion() && !free.isFileExplorer()) {
            yaiToast.show(this, getString(R.string.remote_need_purchase));
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard == null ? null : clipboard.getPrimaryClip();
        // An empty clip, or a first item without text, yields null and ends with the no-text
        // message.
        CharSequence text = clipData == null || clipData.getItemCount() == 0 ? null : clipData.getItemAt(0).getText();
        if (text == null) {
            yaiToast.show(this, getString(R.string.notextonclipboard));
            return;
        }
        String selectRemote = sharedData.getDefault(this).getString("selectremote", "");
        // A computer's password is stored under its own name. With no selection or no stored
        // password, the command stops without any message.
        String password = selectRemote.isEmpty() ? "" : sharedData.getDefault(this).getString(selectRemote, "");
        if (password.isEmpty()) return;
        String pasteData = text.toString();
        String cmd;
        try {
            if (prompt == 1) {
                cmd = "utf8text " + Uri.encode(pasteData, "UTF-8");
            } else if (prompt == 2) {
                // Translate and e-mail use form encoding, so spaces become '+'. Paste uses
                // Uri.encode, which writes a space as %20.
                cmd = "openurl https://assistant.example/?q=" + URLEncoder.encode(pasteData, "UTF-8");
            } else if (prompt == 3) {
                // The whole clip text must match as one web URL; text with words around a URL is
                // refused with a message.
                if (!Patterns.WEB_URL.matcher(pasteData).matches()) {
                    yaiToast.show(this, getString(R.string.remote_not_url));
                    return;
                }
                cmd = "openurl " + pasteData;
            } else {
                cmd = "openurl https://assistant.example/?writemail=" + URLEncoder.encode(pasteData, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // The relay line has the form "control <md5 of name> <md5 of password> <command>".
        remoteThread thread = new remoteThread("control " + utils.md5(selectRemote) + " " + utils.md5(password) + " " + cmd);
        thread.registerListener(result -> mainHandler.post(() -> yaiToast.show(this,
                getString(result == 1 ? R.string.commandsuccess : R.string.commandfailed))));
        thread.start();
    }
}
