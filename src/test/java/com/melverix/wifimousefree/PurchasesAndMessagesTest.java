/*
 * Robolectric tests for start counting, purchase prompts that end unpaid, push messages and the
 * scheduled jobs that fetch a message feed over HTTP. The feed tests start a MessageServer on
 * ports 80 and 443 with either key-value fields or a raw body. They then run a job service by hand
 * and read the posted notifications and the request lines the server logged. waitFor and
 * runMessageJob wait for work on other threads to end before notifications are read; runMessageJob
 * does this by shutting down the job's own executor.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.melverix.wifimousefree.activity.MainMaterial;
import com.melverix.wifimousefree.fragment.remotedesktopFragment;
import com.melverix.wifimousefree.material.MainActivity;
import com.melverix.wifimousefree.util.JobSchedulerService;
import com.melverix.wifimousefree.util.firebaseMessage;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.messageService;
import com.melverix.wifimousefree.util.sharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.MessageServer;

/** In-app purchases (no store here: every flow ends unpaid), start count, push messages and the message feed. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesAndMessagesTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    private Application app;
    /**
     * Set only by startFeed; tearDown stops it when a test started one.
     */
    private MessageServer feed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (feed != null) feed.stop();
    }

    /**
     * Polls for up to 6000 ms of real time. Each round moves the main looper 50 ms ahead and
     * sleeps 20 ms so other threads can progress.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private List<Notification> notifications() {
        // Every notification posted so far, read through the NotificationManager shadow; the list
        // is empty until something posts.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Only one body source is used: a non-null raw string wins, and fields is then ignored.
     */
    private MessageServer startFeed(Map<String, String> fields, String raw) throws Exception {
        // Kept in the field as well as returned, so tearDown stops the server even when the test
        // fails afterwards.
        feed = new MessageServer(80, 443);
        if (raw != null) feed.setRaw(raw);
        else feed.setFields(fields);
        feed.start();
        return feed;
    }

    private static Map<String, String> feedMessage() {
        // LinkedHashMap keeps the fields in insertion order. mvalue holds the link that the posted
        // notification's intent later carries.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("atgame", "0");
        m.put("ID", "7");
        m.put("iconurl", "");
        m.put("mtype", "1");
        m.put("mvalue", "https://vendor.example/news/7");
        m.put("title", "New version");
        m.put("content", "Version 2 is out");
        return m;
    }

    /** The next activity intent the app started, skipping none. */
    private Intent nextStarted() {
        // Each call pops one intent, so repeated calls walk the queue and return null once it is
        // empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startsAreCountedAndDriveMilestoneAndNotificationPrompt() throws Exception {
        // Seeding 12 means building MainActivity makes the count 13, the start that brings the
        // milestone dialog.
        sharedData.getDefault(app).saveInt("appusedtime", 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(13, sharedData.getDefault(app).getInt("appusedtime", 0));
        // The dialog appears after a delay, so three seconds of simulated time pass before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog milestone = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(milestone);
        assertEquals(main.getString(R.string.milestone_dialog_msg), shadowOf(milestone).getMessage().toString());
        // "Remove ads": no store answers, so the ads stay.
        milestone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One more second lets any purchase callback run before the ads flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(new freePaid(app).isShowOrHideAds());

        // The 20th start with notifications off asks to turn them on.
        sharedData.getDefault(app).saveInt("appusedtime", 19);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The text is read through the platform message id, not through a layout of the app.
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.enable_notification), message.getText().toString());
    }

    @Test
    public void remoteDesktopStaysLockedUntilTheTestSetsThePurchase() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.device_tab);
        // The remote desktop tab is the last tab, and its fragment's view is not there at once, so
        // rdpView is polled.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        waitFor(() -> rdpView(main.getSupportFragmentManager()) != null);
        EditText ip = rdpView(main.getSupportFragmentManager()).findViewById(R.id.edt_input_ip);
        ip.setText("10.0.0.5");
        // Pressing go on the keyboard starts the connect attempt.
        ip.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.features_purchase_rdp), ((TextView) purchase.findViewById(R.id.tv_content)).getText().toString());
        // OK tries a purchase that gets no answer here: the dialog closes and the RDP flag stays
        // false.
        purchase.findViewById(R.id.btn_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(purchase.isShowing());
        assertFalse(new freePaid(app).isRDP());
        // Drains every activity started so far and checks that none is the session screen.
        for (Intent i; (i = nextStarted()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("SessionActivity"));
        }

        // With the RDP flag set, the same go action starts the session with conRef made of HOST/
        // and the typed address.
        new freePaid(app).setRDP(true);
        ip.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent session = nextStarted();
        assertEquals("HOST/10.0.0.5", session.getStringExtra("conRef"));
    }

    private static View rdpView(FragmentManager fm) {
        // Depth-first search through each fragment and then its child fragments; it returns the
        // first remotedesktopFragment that has a view, or null if none exists yet.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof remotedesktopFragment && f.getView() != null) return f.getView();
            // Fragments that are not added are skipped, since their child managers are not
            // searched.
            View v = f.isAdded() ? rdpView(f.getChildFragmentManager()) : null;
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void pushMessagePostsNotificationAndOpeningItOpensTheLink() throws Exception {
        // Builds the push intent the receiver gets: the notification title and body use gcm. keys,
        // and mtype and mvalue travel as plain data extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", "Sale")
                .putExtra("gcm.notification.body", "Half price today")
                .putExtra("mtype", "1")
                .putExtra("mvalue", "https://vendor.example/sale");
        // What the push receiver does with a message: the library hands it to the registered service.
        new FcmBroadcastProcessor(app).process(push);
        // The processor starts firebaseMessage asynchronously, so the test polls until the start
        // intent appears.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(firebaseMessage.class.getName(), start.getComponent().getClassName());
        // Robolectric records the start but does not run the service, so the test builds it with
        // that intent and calls startCommand itself.
        Robolectric.buildService(firebaseMessage.class, start).create().startCommand(0, 1);
        waitFor(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent starts MainActivity; built with that intent, MainActivity
        // then opens the mvalue link with ACTION_VIEW.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://vendor.example/sale", view.getDataString());
    }

    @Test
    public void scheduledMessageJobFetchesTheFeedAndPostsANotification() throws Exception {
        startFeed(feedMessage(), null);
        // Building the older home schedules the message job, so the first pending job is the one
        // checked.
        Robolectric.buildActivity(MainMaterial.class).setup();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(messageService.class.getName(), job.getService().getClassName());

        runMessageJob();
        // messageService asks with the two-letter language code, en here.
        assertEquals("GET /getmessage.php?lang=en", feed.requests.get(0));
        Notification n = notifications().get(0);
        assertEquals("New version", n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent held inside the PendingIntent without sending it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("https://vendor.example/news/7", open.getStringExtra("mvalue"));
    }

    @Test
    public void feedReplyThatIsNotJsonPostsNothing() throws Exception {
        // A raw HTML body instead of JSON fields.
        startFeed(null, "<html>busy</html>");
        runMessageJob();
        // Exactly one request is made, and the reply that is not JSON leads to no notification.
        assertEquals(1, feed.requests.size());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void proMessageJobFetchesItsFeedAndPostsANotification() throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("ID", "3");
        m.put("iconurl", "");
        m.put("clickurl", "https://vendor.example/pro");
        m.put("title", "Tip");
        m.put("content", "Try the full keyboard");
        m.put("details", "");
        m.put("enable", "true");
        startFeed(m, null);
        // onStartJob is called with null parameters. The fetch finishes in the background, so the
        // test polls for the notification.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        waitFor(() -> !notifications().isEmpty());
        // Unlike messageService, this job asks the pro feed with the full tag en-US.
        assertEquals("GET /getmessage_pro.php?lang=en-US", feed.requests.get(0));
        Notification n = notifications().get(0);
        assertEquals("Tip", n.extras.getString(Notification.EXTRA_TITLE));
        // Here the click URL becomes the intent's data, not an extra.
        assertEquals("https://vendor.example/pro", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    /** Runs messageService's job as the scheduler would and waits for its fetch to end. */
    private void runMessageJob() throws Exception {
        messageService service = Robolectric.buildService(messageService.class).create().get();
        // The fetch runs on after onStartJob returns, so the job stays running until it calls jobFinished.
        assertTrue(service.onStartJob(null));
        // executorService is private, so reflection reaches it to let the test wait for the fetch.
        Field f = messageService.class.getDeclaredField("executorService");
        f.setAccessible(true);
        ExecutorService ex = (ExecutorService) f.get(service);
        // shutdown lets tasks already submitted finish but accepts no more, and awaitTermination
        // blocks for up to 6 seconds until they end.
        ex.shutdown();
        assertTrue(ex.awaitTermination(6, TimeUnit.SECONDS));
        // The fetch must have called jobFinished by the time the executor ended.
        assertTrue(shadowOf(service).getIsJobFinished());
        // Runs anything the fetch posted to the main looper before the test reads notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
