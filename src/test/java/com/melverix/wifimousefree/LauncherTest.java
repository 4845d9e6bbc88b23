/*
 * Robolectric tests for MainActivity's three tabs and the screens reached from them: the devices
 * menu, TV remote, remote desktop, discovery cards, account language, promo code and computer
 * discovery. AdsServer and PromoServer listen on port 443, and DesktopServer instances listen from
 * 1978, all in this JVM. waitFor polls for up to 8 s, moving the main looper 50 ms and sleeping 20
 * ms each round so server and network threads can progress. page and row build on it to wait for
 * ViewPager2 fragments and RecyclerView rows, while chooseFromPopup and nextStarted drive menus
 * and check started intents. FakeIr is registered as the consumer IR service to record
 * transmissions. tearDown stops ads and promo servers when a test made them; DesktopServers are
 * stopped in each test's finally block.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.melverix.wifimousefree.activity.AboutActivity;
import com.melverix.wifimousefree.activity.SetupActivity;
import com.melverix.wifimousefree.material.MainActivity;
import com.melverix.wifimousefree.material.promotion;
import com.melverix.wifimousefree.material.tcl;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.purchaseDialog;
import com.freerdp.freerdpcore.presentation.SessionActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AdsServer;
import standin.DesktopServer;
import standin.PromoServer;

/**
 * The launcher's tabs and menus: TV remote, remote desktop, discovery, account, promo code, guide.
 * Conscrypt is off: the HTTPS stand-ins run in this JVM, and JSSE's server fails with Conscrypt first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LauncherTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Holds list.json, the cards file that the ads server serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Both stay null unless a test creates them, which is why tearDown checks before stopping.
     */
    private AdsServer ads;
    private PromoServer promo;


    @After
    public void tearDown() {
        if (ads != null) ads.stop();
        if (promo != null) promo.stop();
    }

    /** Runs the main looper until the condition holds, for at most 8 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because the looper clock below is moved by hand.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 8 s of real time pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the looper clock 50 ms, running delayed main-thread tasks due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives other threads, such as servers and network calls, time to
            // deliver results.
            Thread.sleep(20);
        }
    }

    private static MainActivity startMain() {
        // setup() takes the launcher through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The fragment ViewPager2 shows at position i ("f" + i), once its view exists. */
    /** Serves these discovery cards from the ads stand-in and opens the launcher's discovery tab. */
    private MainActivity openDiscovery(String cards) throws Exception {
        // The cards are written to a file for AdsServer to serve on port 443.
        File list = tmp.newFile("list.json");
        Files.write(list.toPath(), cards.getBytes(StandardCharsets.UTF_8));
        ads = new AdsServer(list, 443);
        ads.start();
        // the system creates the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.melverix.wifimousefree.com.squareup.picasso");
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.bnv_bottom)).setSelectedItemId(R.id.item_tab2);
        return main;
    }

    private static Fragment page(androidx.fragment.app.FragmentManager fm, int i) throws InterruptedException {
        // The view is waited for as well, because callers use requireView(), which throws before
        // the fragment's view exists.
        waitFor(() -> fm.findFragmentByTag("f" + i) != null && fm.findFragmentByTag("f" + i).getView() != null);
        return fm.findFragmentByTag("f" + i);
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // RecyclerView only has holders for bound, laid-out rows, so this waits until that
        // position is bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search that returns the first ListView under v, or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Taps the menu item with this title in the popup that is showing. */
    private static void chooseFromPopup(String title) {
        // The popup menu is the latest PopupWindow known to the application's shadow.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(w.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are MenuItems; their titles are CharSequences, so String.valueOf turns them
            // into strings for the comparison.
            if (title.equals(String.valueOf(((android.view.MenuItem) adapter.getItem(i)).getTitle()))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // No matching title fails the test instead of going on without a click.
        throw new AssertionError("no menu item " + title);
    }

    private static Intent nextStarted(FragmentActivity a, Class<?> expected) {
        // Takes the next recorded start intent, so a second call sees only later starts.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void launcherShowsItsThreeTabs() {
        MainActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        BottomNavigationView nav = main.findViewById(R.id.bnv_bottom);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, nav.getMenu().size());
        // item_tab3 is the third menu item and moves the pager to position 2.
        nav.setSelectedItemId(R.id.item_tab3);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void menuOpensAboutWithNameAndVersionAndTheGuideIsRemembered() throws Exception {
        MainActivity main = startMain();
        Fragment devices = page(main.getSupportFragmentManager(), 0);
        // the menu is wired 400 ms after the tab is made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View menu = devices.requireView().findViewById(R.id.iv_menu);
        menu.performClick();
        // Picking About starts AboutActivity, which is built from the recorded intent to check its
        // texts.
        chooseFromPopup("About");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(main, AboutActivity.class)).setup().get();
        assertEquals("Desktop Remote", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        menu.performClick();
        chooseFromPopup("Set-up guide");
        SetupActivity guide = Robolectric.buildActivity(SetupActivity.class, nextStarted(main, SetupActivity.class)).setup().get();
        ViewPager2 pages = guide.findViewById(R.id.viewPager);
        assertEquals(4, pages.getAdapter().getItemCount());
        // The guide flag is still false while the guide is only being viewed.
        assertFalse(sharedData.getDefault(guide).getBoolean("setupguide", false));
        // Jumps without a smooth scroll, so the last page is ready at once.
        pages.setCurrentItem(3, false);
        // ViewPager2's first child is its inner RecyclerView, and row 3 is the last guide page
        // with the exit button.
        row((RecyclerView) pages.getChildAt(0), 3).findViewById(R.id.bt_setup_exit).performClick();
        assertTrue(guide.isFinishing());
        // Exiting both finishes the guide and stores the flag as true.
        assertTrue(sharedData.getDefault(guide).getBoolean("setupguide", false));
    }

    /** A stand-in for the phone's infrared emitter: records what is transmitted. */
    static class FakeIr extends Binder implements IConsumerIrService {
        final List<String> sent = new ArrayList<>();

        FakeIr() {
            // With the interface attached, queryLocalInterface returns this object, so calls reach
            // it in-process without parceling.
            attachInterface(this, "android.hardware.IConsumerIrService");
        }

        @Override public boolean hasIrEmitter() { return true; }
        /**
         * Each transmission is recorded as the carrier, a space and the pattern in Arrays.toString
         * form.
         */
        @Override public void transmit(String pkg, int carrier, int[] pattern) { sent.add(carrier + " " + Arrays.toString(pattern)); }
        @Override public int[] getCarrierFrequencies() { return new int[]{30000, 60000}; }
        @Override public IBinder asBinder() { return this; }
    }

    /**
     * Expected patterns for the mute button and for a tap on the centre of the direction pad,
     * compared whole as text.
     */
    private static final int[] MUTE = {3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,2532,844,2532,844,2532,844,
            2532,844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,844,844,844,844,844,844,844,844,6000};
    private static final int[] OK = {3376,3376,844,2532,844,2532,844,2532,844,2532,844,2532,844,2532,844,2532,844,2532,844,844,844,2532,844,844,844,
            844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,2532,844,844,844,2532,844,2532,844,6000};

    @Test
    public void tvRemoteKeysReachTheInfraredEmitter() throws Exception {
        FakeIr ir = new FakeIr();
        // Registered before the launcher starts, so the consumer IR service lookup finds this
        // fake.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, ir);
        MainActivity main = startMain();
        Fragment devices = page(main.getSupportFragmentManager(), 0);
        TabLayout tabs = devices.requireView().findViewById(R.id.device_tab);
        assertEquals("TV", String.valueOf(tabs.getTabAt(1).getText()));
        ((ViewPager2) devices.requireView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        page(devices.getChildFragmentManager(), 1).requireView().findViewById(R.id.ll_tcl).performClick();

        tcl remote = Robolectric.buildActivity(tcl.class, nextStarted(main, tcl.class)).setup().get();
        remote.findViewById(R.id.bt_mute).performClick();
        View pad = ((ViewGroup) remote.findViewById(R.id.ll_directions)).getChildAt(0);
        // The pad needs a laid-out width to find its centre.
        waitFor(() -> pad.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        float c = pad.getWidth() / 2f;
        // A down and an up 50 ms apart at the same point make a tap.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c, c, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, c, c, 0));
        // Exactly two transmissions, in order: first the mute button, then the pad tap.
        assertEquals(Arrays.asList("38400 " + Arrays.toString(MUTE), "38400 " + Arrays.toString(OK)), ir.sent);
    }

    @Test
    public void remoteDesktopGoIsGatedThenOpensTheSessionAndKeepsTheHost() throws Exception {
        MainActivity main = startMain();
        Fragment devices = page(main.getSupportFragmentManager(), 0);
        ((ViewPager2) devices.requireView().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        View rdp = page(devices.getChildFragmentManager(), 2).requireView();
        EditText host = rdp.findViewById(R.id.edt_input_ip);
        host.setText("192.168.1.20");
        // onEditorAction with IME_ACTION_GO runs the field's editor action listener, as the
        // keyboard's Go key would.
        host.onEditorAction(EditorInfo.IME_ACTION_GO);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Unpaid, Go only shows a purchaseDialog: no session starts and the RDP flag stays false.
        assertTrue(shown instanceof purchaseDialog && shown.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new freePaid(main).isRDP());

        new freePaid(main).setRDP(true); // the purchase, set by the test's own call
        // A host that is not an address starts nothing, even when paid.
        host.setText("no host here");
        host.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(shadowOf(main).getNextStartedActivity());
        host.setText("192.168.1.20");
        host.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent session = nextStarted(main, SessionActivity.class);
        // The session intent carries the host as "HOST/" followed by the address.
        assertEquals("HOST/192.168.1.20", session.getStringExtra("conRef"));

        // A second launcher shows whether the host was kept past the first one.
        MainActivity again = startMain();
        Fragment devices2 = page(again.getSupportFragmentManager(), 0);
        ((ViewPager2) devices2.requireView().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        RecyclerView hosts = page(devices2.getChildFragmentManager(), 2).requireView().findViewById(R.id.cv_list);
        View kept = row(hosts, 0);
        assertEquals("192.168.1.20", ((TextView) kept.findViewById(R.id.tv_add_item)).getText().toString());
        kept.performClick();
        assertEquals("HOST/192.168.1.20", nextStarted(again, SessionActivity.class).getStringExtra("conRef"));
        // Deleting the only host leaves rdplist as an empty string, not missing; the null default
        // would show a missing key.
        kept.findViewById(R.id.bt_del).performClick();
        assertEquals("", sharedData.getDefault(again).getString("rdplist", null));
    }

    @Test
    public void discoveryShowsTheServedCardsAndOpensALink() throws Exception {
        // The first card's link is percent-encoded, and the test expects the VIEW intent to carry
        // it decoded.
        MainActivity main = openDiscovery("[{\"title\":\"Notes\",\"smallTitle\":\"A notes app\",\"content\":\"Keeps notes.\",\"type\":\"2\","
                + "\"link\":\"https%3A%2F%2Fwww.example.com%2Fnotes\",\"icon\":\"i.png\",\"picture\":\"p.png\"},"
                + "{\"title\":\"Player\",\"smallTitle\":\"A player\",\"content\":\"Plays.\",\"type\":\"1\","
                + "\"link\":\"com.example.player\",\"icon\":\"i.png\",\"picture\":\"p.png\"}]");
        RecyclerView cards = page(main.getSupportFragmentManager(), 1).requireView().findViewById(R.id.rv_ads);
        // two cards, and the ad slot after the first one (unpaid)
        waitFor(() -> cards.getAdapter().getItemCount() == 3);
        // The first request the ads server logged is the English cards request.
        assertEquals("GET /manager/getTodayAds.php?lang=en", ads.requests.get(0));
        View first = row(cards, 0);
        assertEquals("Notes", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The second card is at position 2 because the ad slot takes position 1.
        assertEquals("Player", ((TextView) row(cards, 2).findViewById(R.id.title)).getText().toString());
        TextView link = first.findViewById(R.id.tv_link);
        assertEquals("Learn more", link.getText().toString());
        link.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.com/notes", open.getDataString());
    }

    @Test
    public void discoveryStoreLinkOnAPhoneWithoutAStoreKeepsTheAppRunning() throws Exception {
        MainActivity main = openDiscovery("[{\"title\":\"Player\",\"smallTitle\":\"A player\",\"content\":\"Plays.\",\"type\":\"1\","
                + "\"link\":\"com.example.player\",\"icon\":\"i.png\",\"picture\":\"p.png\"}]");
        RecyclerView cards = page(main.getSupportFragmentManager(), 1).requireView().findViewById(R.id.rv_ads);
        waitFor(() -> cards.getAdapter().getItemCount() == 2);
        // no app on this phone opens market:// links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(cards, 0).findViewById(R.id.tv_link).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void accountLanguageRowChangesTheAppLanguage() throws Exception {
        try {
            MainActivity main = startMain();
            ((BottomNavigationView) main.findViewById(R.id.bnv_bottom)).setSelectedItemId(R.id.item_tab3);
            RecyclerView rows = page(main.getSupportFragmentManager(), 2).requireView().findViewById(R.id.rv_account_main_menus);
            // settings, language, FAQ, privacy, and remove ads while unpaid
            assertEquals(5, rows.getAdapter().getItemCount());
            // Row 1 is the language row, which opens a list dialog.
            row(rows, 1).performClick();
            ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int de = -1;
            for (int i = 0; i < languages.getAdapter().getCount(); i++) {
                if ("Deutsch".equals(String.valueOf(languages.getAdapter().getItem(i)))) de = i;
            }
            languages.performItemClick(null, de, de);
            // Choosing Deutsch sets the application locales to "de".
            assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        } finally {
            // Resets the locales even when an assertion fails, so German does not carry into later
            // tests.
            AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList());
        }
    }

    @Test
    public void promoCodeIsRefusedAndAnEmptyCodeIsSentAsIs() throws Exception {
        promo = new PromoServer(443);
        promo.start();
        promotion screen = Robolectric.buildActivity(promotion.class).setup().get();
        EditText code = screen.findViewById(R.id.et_code);
        // An empty code is sent too; each attempt is confirmed by a toast counted below.
        code.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        code.setText("FREE-2024");
        code.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // The empty code goes out as "code=" with nothing after it, and both requests are logged
        // in order.
        assertEquals(Arrays.asList("GET /setpromocode.php?code=", "GET /setpromocode.php?code=FREE-2024"), promo.requests);
        // The toast uses a custom view, so its message is read from toast_content.
        assertEquals("The promo code is not valid",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
        assertFalse(new freePaid(screen).isPaidVersion());
        // The refused code is not saved, and the app stays unpaid.
        assertEquals("", sharedData.getDefault(screen).getString("promocode", ""));
    }

    @Test
    public void aThirdComputerFoundIsInsertedIntoTheGrid() throws Exception {
        List<DesktopServer> servers = new ArrayList<>();
        try {
            for (int i = 0; i < 3; i++) {
                // Three servers on ports 1978, 1979 and 1980, named PC0 to PC2.
                servers.add(new DesktopServer(1978 + i, "PC" + i, "windows", null, null));
                servers.get(i).start();
            }
            Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.melverix.wifimousefree.com.squareup.picasso");
            MainActivity main = startMain();
            RecyclerView rv = main.findViewById(R.id.rv_devices);
            List<Integer> inserted = new ArrayList<>();
            rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // The observer only hears changes made after it is registered, and it records
                // where each insertion starts.
                @Override public void onItemRangeInserted(int start, int count) { inserted.add(start); }
            });
            waitFor(() -> rv.getAdapter().getItemCount() == 3);
            // Exactly one insertion is heard, starting at position 2, the third computer.
            assertEquals(List.of(2), inserted);
        } finally {
            for (DesktopServer s : servers) s.stop();
        }
    }

    @Test
    public void discoveryStopsOnPauseAfterAQuickPauseAndResume() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        page(mc.get().getSupportFragmentManager(), 0);
        // 400 ms of looper time lets the devices tab finish its delayed setup before the quick
        // pause and resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        mc.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // After 700 ms resumed, the final pause should stop discovery.
        mc.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        DesktopServer server = new DesktopServer(1978, "Late PC", "windows", null, null);
        try {
            server.start();
            // A real 2.5 s wait gives any discovery still running time to find this late server.
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
            // The device grid must still be empty, so no discovery ran after the pause.
            assertEquals(0, ((RecyclerView) mc.get().findViewById(R.id.rv_devices)).getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }
}
