/*
 * Robolectric tests that drive the older MainMaterial home and the screens it reaches by clicking
 * views, then reading the intents started, the values saved through sharedData, and the dialogs or
 * toasts shown. Each test builds its own activities. idle runs the main looper's queued work, and
 * waitFor polls a condition while moving simulated time forward for work done on other threads,
 * such as the device search against a DesktopServer. The home controller and the server are kept
 * in fields so that tearDown can stop both after every test, whether it passed or failed.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.melverix.wifimousefree.activity.FAQActivity;
import com.melverix.wifimousefree.activity.GeneralActivity;
import com.melverix.wifimousefree.activity.HandwritingActivity;
import com.melverix.wifimousefree.activity.LuckyActivity;
import com.melverix.wifimousefree.activity.MainMaterial;
import com.melverix.wifimousefree.activity.NewsActivity;
import com.melverix.wifimousefree.activity.OurAdActivity;
import com.melverix.wifimousefree.activity.SettingsActivity;
import com.melverix.wifimousefree.activity.SetupActivity;
import com.melverix.wifimousefree.activity.bonusActivity;
import com.melverix.wifimousefree.activity.cloudID;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.material.controlActivity;
import com.melverix.wifimousefree.material.mainFragment;
import com.melverix.wifimousefree.util.ConnectionErrorSheet;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DesktopServer;

/** The older home (MainMaterial), its settings screens, news, house ad, the daily spin and the extra screens. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Fetched anew in setUp because Robolectric gives each test its own application instance.
     */
    private Application app;
    /**
     * Set only by the test that needs a listening computer; it stays null elsewhere, which
     * tearDown checks.
     */
    private DesktopServer server;
    /**
     * Held so tearDown can take the home through pause, stop and destroy; tests that build only
     * other activities leave it null.
     */
    private ActivityController<MainMaterial> home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Leaves no home running: its computer search would go on into the next test.
        if (home != null) home.pause().stop().destroy();
        // Only the connection test sets a server, so the null check lets every other test skip
        // this.
        if (server != null) server.stop();
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock; delayed
     * posts stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // With a 20 ms sleep per round, the 6000 ms real-time limit allows about 300 rounds, so
        // simulated time can run up to roughly 15 seconds ahead.
        long end = System.currentTimeMillis() + 6000;
        while (!done.getAsBoolean()) {
            // The check comes before each round, so a condition already true on entry returns at
            // once, and a condition that never holds fails with "timed out" instead of looping
            // forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Pops the next started intent, so each call consumes one. It returns the target class name
     * for an explicit intent, the action for an implicit one, and null once nothing more was
     * started.
     */
    private static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    @Test
    public void oldHomeShowsTheCurrentTabsAndItsDrawerOpensItsScreens() {
        // Marks the setup guide as done so the home does not start SetupActivity, which the
        // assertNull below relies on.
        sharedData.getDefault(app).saveBoolean("setupguide", true);
        home = Robolectric.buildActivity(MainMaterial.class).setup();
        // Lets posted fragment transactions finish before the fragment container is read.
        idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof mainFragment);
        assertNull(nextStarted(home.get()));

        // Opens the drawer first. Each item click below is paired with an assert that pops exactly
        // the intent that click started, so clicks and asserts must stay in step.
        home.get().findViewById(R.id.bt_main_menu).performClick();
        idle();
        home.get().findViewById(R.id.ll_cloud).performClick();
        assertEquals(cloudID.class.getName(), nextStarted(home.get()));
        home.get().findViewById(R.id.ll_settings).performClick();
        assertEquals(GeneralActivity.class.getName(), nextStarted(home.get()));
        home.get().findViewById(R.id.ll_handwriting).performClick();
        assertEquals(HandwritingActivity.class.getName(), nextStarted(home.get()));
        home.get().findViewById(R.id.ll_guide).performClick();
        assertEquals(SetupActivity.class.getName(), nextStarted(home.get()));
        // The Wi-Fi button starts an implicit intent, so nextStarted returns its action rather
        // than a class name.
        home.get().findViewById(R.id.bt_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(home.get()));
    }

    @Test
    public void oldHomeRunsTheGuideOnceKeepsTheThemeAndTakesAutoConnect() {
        // The auto-connect action is combined with an explicit target class. Starting with this
        // intent saves autoconnectlast as true, as the assert below checks.
        Intent auto = new Intent("android.intent.action.auto_connect");
        auto.setClass(app, MainMaterial.class);
        home = Robolectric.buildActivity(MainMaterial.class, auto).setup();
        idle();
        // This test saves no setupguide flag, so the first start opens the guide.
        assertEquals(SetupActivity.class.getName(), nextStarted(home.get()));
        assertTrue(sharedData.getDefault(app).getBoolean("autoconnectlast", false));

        // Picking green both saves the theme name and repaints ll_theme, and the two asserts check
        // those in that order.
        home.get().findViewById(R.id.theme_green).performClick();
        assertEquals("green", sharedData.getDefault(app).getString("theme", ""));
        assertEquals(0xFF0D5302, ((ColorDrawable) home.get().findViewById(R.id.ll_theme).getBackground()).getColor());
    }

    @Test
    public void aTappedComputerConnectsAndASwitchSetInGeneralChangesTheControlScreen() throws Exception {
        // Starts a local DesktopServer named Test PC on port 1978, so the home's search has one
        // computer to list.
        server = new DesktopServer(1978, "Test PC", "windows", null, null);
        server.start();
        sharedData.getDefault(app).saveBoolean("setupguide", true);
        // Registers Picasso's content provider, which Picasso takes its context from, before the
        // home is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        home = Robolectric.buildActivity(MainMaterial.class).setup();
        RecyclerView rv = home.get().findViewById(R.id.rv_devices);
        // The search finishes off the main thread, so the list is polled until the first computer
        // row appears.
        waitFor(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.ll_all).performClick();
        idle();
        // The click starts controlActivity for a result. That same intent builds the control
        // screen here and, at the end, carries a result back to the home.
        Intent connect = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        ActivityController<controlActivity> control = Robolectric.buildActivity(controlActivity.class, connect).setup();
        // Waits until the application holds a socket and the control screen has its scrollbar
        // view.
        waitFor(() -> ((rmapplication) app).getSocket() != null && control.get().findViewById(R.id.scrollbar) != null);
        // Pausing and resuming makes the control screen apply its settings again; with the
        // scrollbar setting off, the scrollbar is hidden.
        control.pause().resume();
        assertEquals(View.GONE, control.get().findViewById(R.id.scrollbar).getVisibility());

        // GeneralActivity saves into the same sharedData store, so a resume of the control screen
        // is enough to pick up the change.
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        general.findViewById(R.id.rl_scrollbar).performClick();
        assertTrue(((CheckBox) general.findViewById(R.id.cb_scrollbar)).isChecked());
        ((SeekBar) general.findViewById(R.id.sb_mouse)).setProgress(80);
        // Moving the seek bar saves the new value under progress at once, 80 here.
        assertEquals(80, sharedData.getDefault(app).getInt("progress", 0));

        // Resumes again so the scrollbar setting that was just turned on is applied.
        control.pause().resume();
        assertEquals(View.VISIBLE, control.get().findViewById(R.id.scrollbar).getVisibility());

        // Delivering result code 100 for the connect request makes the home show a
        // ConnectionErrorSheet under the tag ErrorSheet.
        shadowOf(home.get()).receiveResult(connect, 100, null);
        idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("ErrorSheet") instanceof ConnectionErrorSheet);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndRestoreStaysUnpaid() {
        // Each row click below is followed by popping its intent, so the pairs depend on their
        // order.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_faq).performClick();
        assertEquals(FAQActivity.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.rl_facebook).performClick();
        assertEquals(bonusActivity.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.rl_general).performClick();
        assertEquals(GeneralActivity.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.rl_message).performClick();
        // The message row opens news with startmode set to settings, which changes where back
        // leads, as the news test checks.
        Intent news = shadowOf(settings).getNextStartedActivity();
        assertEquals("settings", news.getStringExtra("startmode"));
        settings.findViewById(R.id.rl_invite).performClick();
        // The invite row is started for a result, so it is read through
        // getNextStartedActivityForResult rather than nextStarted.
        assertEquals(20015, shadowOf(settings).getNextStartedActivityForResult().requestCode);

        // Neither remove ads nor restore gets a purchase here; restore still shows its success
        // toast while every paid flag stays off.
        settings.findViewById(R.id.rl_removeads).performClick();
        settings.findViewById(R.id.rl_restore).performClick();
        assertEquals(app.getString(R.string.setting_restore_ok), ShadowToast.getTextOfLatestToast());
        // A new freePaid reads the stored purchase flags, so it sees whatever the clicks above
        // saved.
        freePaid fp = new freePaid(app);
        assertTrue(fp.isShowOrHideAds());
        assertFalse(fp.isPaidVersion() || fp.isFileExplorer() || fp.isMediaController());
    }

    @Test
    public void newsFromANotificationReturnsToTheHome() {
        // Built with no startmode extra; back then starts the home and finishes this screen.
        NewsActivity fromNotification = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Calls onKeyDown directly, so the activity's own back handling runs without system key
        // dispatch.
        fromNotification.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainMaterial.class.getName(), nextStarted(fromNotification));
        assertTrue(fromNotification.isFinishing());

        // With startmode set to settings, back only finishes and starts nothing.
        Intent i = new Intent(app, NewsActivity.class).putExtra("startmode", "settings");
        NewsActivity fromSettings = Robolectric.buildActivity(NewsActivity.class, i).setup().get();
        fromSettings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(nextStarted(fromSettings));
        assertTrue(fromSettings.isFinishing());
    }

    @Test
    public void houseAdShowsItsAppAndOpensItsStorePage() {
        // The info extra is split on the pipe character. The test checks the first field as the
        // title, the fifth as the store package and the sixth as the app name; the middle fields
        // are not checked.
        Intent i = new Intent(app, OurAdActivity.class).putExtra("info", "Try this|a|b|c|com.example.app|Example App");
        OurAdActivity ad = Robolectric.buildActivity(OurAdActivity.class, i).setup().get();
        assertEquals("Try this", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Example App", ((TextView) ad.findViewById(R.id.tv_appname)).getText().toString());
        // Showing the ad raises the ouradshown count from its default of 0 to 1.
        assertEquals(1, sharedData.getDefault(app).getInt("ouradshown", 0));
        ad.findViewById(R.id.bt_download).performClick();
        // The download opens a market URI built from the fifth field, com.example.app.
        assertEquals("market://details?id=com.example.app", shadowOf(ad).getNextStartedActivity().getDataString());
        ad.findViewById(R.id.bt_close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void houseAdDownloadWithNoStoreAppKeepsTheAdOpen() {
        Intent i = new Intent(app, OurAdActivity.class).putExtra("info", "Try this|a|b|c|com.example.app|Example App");
        OurAdActivity ad = Robolectric.buildActivity(OurAdActivity.class, i).setup().get();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity can handle, as on a phone with no store app.
        shadowOf(app).checkActivities(true);   // no app on this phone opens store links
        ad.findViewById(R.id.bt_download).performClick();
        // The click raised no error and the ad stays open, so the missing store is handled inside
        // the click.
        assertFalse(ad.isFinishing());
    }

    private static String dialogTitle() {
        // Reads the title of the latest dialog, which must contain tv_prize_title.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize_title)).getText().toString();
    }

    @Test
    public void theSpinRunsOnceADayAndItsPrizeUnlocksTheFeature() throws Exception {
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        // The spin is started first, and prizeIndex is replaced before any time passes, so the
        // wheel stops on the value set here.
        lucky.findViewById(R.id.bt_go).performClick();
        // The wheel lands where the drawn prize is: make it land on the media remote.
        Field prize = LuckyActivity.class.getDeclaredField("prizeIndex");
        // prizeIndex is private, so reflection opens it; renaming that field breaks this test.
        prize.setAccessible(true);
        prize.setInt(lucky, 31);
        // Four seconds of simulated time let the wheel finish and its prize dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(app.getString(R.string.lucky_congratulations), dialogTitle());
        // The prize is saved at once, so a new freePaid already sees it.
        assertTrue(new freePaid(app).isMediaController());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_prize_close).performClick();

        // A second spin in the same test is refused: the sorry dialog shows the no-times message
        // instead of a prize.
        lucky.findViewById(R.id.bt_go).performClick();
        idle();
        assertEquals(app.getString(R.string.lucky_sorry), dialogTitle());
        assertEquals(app.getString(R.string.lucky_no_times),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize_message)).getText().toString());
    }

    @Test
    public void unpaidFeatureOnTheWheelPageStaysUnpaid() {
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        // Tapping the keyboard and game items grants nothing; both flags stay off.
        lucky.findViewById(R.id.ll_keyboard).performClick();
        lucky.findViewById(R.id.ll_game).performClick();
        freePaid fp = new freePaid(app);
        assertFalse(fp.isfullkeyboard() || fp.isJoystick());
    }

    @Test
    public void extraScreensShowTheirContent() {
        // remotelist holds names separated by semicolons, and the cloud screen shows one name per
        // line.
        sharedData.getDefault(app).saveString("remotelist", "office;home");
        cloudID cloud = Robolectric.buildActivity(cloudID.class).setup().get();
        assertEquals("office\nhome", ((TextView) cloud.findViewById(R.id.tv_cloud_ids)).getText().toString());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The WebView shadow records the last URL loaded, which is the help page.
        assertEquals("https://vendor.example/manager/help/faq.html",
                shadowOf((WebView) faq.findViewById(R.id.wv_faq)).getLastLoadedUrl());

        bonusActivity bonus = Robolectric.buildActivity(bonusActivity.class).setup().get();
        bonus.findViewById(R.id.bt_facebook).performClick();
        assertEquals("https://www.facebook.com/vendorpage", shadowOf(bonus).getNextStartedActivity().getDataString());

        HandwritingActivity hw = Robolectric.buildActivity(HandwritingActivity.class).setup().get();
        // The back button of the handwriting screen finishes it.
        hw.findViewById(R.id.bt_media_back).performClick();
        assertTrue(hw.isFinishing());
    }
}
