/*
 * Connects controlActivity to a local DesktopServer before each test and exercises each page of
 * its feature bar. The pages covered are keyboard, media, applications, files, web, power, remote
 * desktop and combination keys. connect() builds a small folder tree for the server to share,
 * picks the "mac" or "windows" system from the test's name, and waits until the pager exists.
 * Tests open a page with tab, reach the page's views through page or list and row, then check the
 * protocol lines the server receives with expect. Paid features are switched on through freePaid
 * before use; the media and remote desktop tests first check the purchase gate. Every helper
 * advances the main looper in 20 ms steps with pump, so background replies need real sleeps
 * between steps.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.material.comkeys.comkeyActivity;
import com.melverix.wifimousefree.material.computerMediaRoundMenuView;
import com.melverix.wifimousefree.material.controlActivity;
import com.melverix.wifimousefree.util.TypeEditText;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.CombineButton;
import com.melverix.wifimousefree.widget.purchaseDialog;
import com.freerdp.freerdpcore.presentation.SessionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.DesktopServer;

/** controlActivity's feature bar and its pages, connected to the desktop-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlPagesTest {
    /**
     * Applied to every test before connect runs.
     */
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * A new folder per test, deleted afterwards, so file listings always start from the same three
     * entries.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the running test's method name for connect to read.
     */
    @Rule
    public TestName name = new TestName();

    private DesktopServer server;
    /**
     * Kept so tests can pause and resume the control screen.
     */
    private ActivityController<controlActivity> controller;
    private controlActivity activity;

    @Before
    public void connect() throws Exception {
        // The tree is share/Docs/notes.txt and share/readme.txt; the files test relies on it.
        File root = tmp.newFolder("share");
        new File(root, "Docs").mkdir();
        Files.writeString(new File(root, "Docs/notes.txt").toPath(), "notes");
        Files.writeString(new File(root, "readme.txt").toPath(), "readme");
        // Tests named mac... talk to a Mac.
        String system = name.getMethodName().startsWith("mac") ? "mac" : "windows";
        // No password, so the control screen connects without a dialog.
        server = new DesktopServer(1978, "Desk", system, null, root);
        server.start();
        // As MainActivity starts it for a chosen computer.
        Intent intent = new Intent().putExtra("serverIP", "127.0.0.1").putExtra("serverName", "Desk");
        controller = Robolectric.buildActivity(controlActivity.class, intent).setup();
        activity = controller.get();
        // A non-null viewpager means the connection is up and the feature bar can be used.
        waitFor(() -> activity.viewpager != null);
    }

    @After
    public void stop() {
        // Stops the server so the next test can listen on port 1978 again.
        server.stop();
    }

    private void pump() {
        // Moves only the Robolectric clock; background threads need the real sleeps that the
        // callers add.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The page reads one report a poll (every 100 ms): lets it take the first before the next comes. */
    private void takeFirstReport() throws InterruptedException {
        // Fifteen rounds advance the looper 300 ms and take at least 300 ms of real time, about
        // three polls.
        for (int i = 0; i < 15; i++) {
            pump();
            Thread.sleep(20);
        }
    }

    private void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            // Unlike ConnectTest's version, the deadline is checked before the condition, and the
            // limit is 8 s.
            if (System.currentTimeMillis() > end) fail("timed out");
            pump();
            Thread.sleep(20);
        }
    }

    private void expect(String line) throws InterruptedException {
        // Gives up after 5000 ms; a null or different line fails with the expected text shown.
        assertEquals(line, server.await(line, 5000));
    }

    private void tab(int id) {
        // Tabs are looked up on the activity because the feature bar sits outside the pager.
        activity.findViewById(id).performClick();
        // Two pumps give 40 ms of looper time for the click and any work it posts.
        pump();
        pump();
    }

    /** A view of the page on show (ids such as bt_back and bt_close are on more than one screen). */
    private <T extends View> T page(int id) {
        // Child 0 of the pager is the RecyclerView that holds the pages;
        // findViewHolderForAdapterPosition returns null, and this call throws, if the current page
        // is not bound.
        RecyclerView pages = (RecyclerView) activity.viewpager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(activity.viewpager.getCurrentItem()).itemView.findViewById(id);
    }

    private void click(int id) {
        // Looks the view up on the current page, so a tab must be open first.
        page(id).performClick();
        pump();
    }

    private RecyclerView list(int id) throws InterruptedException {
        RecyclerView rv = activity.findViewById(id);
        // Waits until the list has laid out at least one row.
        waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    private View row(RecyclerView rv, int position) throws InterruptedException {
        // Waits until the row at that position is bound and attached.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A single-finger tap: down and up at the same point, 50 ms apart.
     */
    private void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pump();
    }

    private boolean purchaseDialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a purchaseDialog that is still showing counts.
        return d instanceof purchaseDialog && d.isShowing();
    }

    @Test
    public void keyboardPageTypesEntersAndDeletes() throws Exception {
        tab(R.id.keyboard1);
        assertEquals(View.VISIBLE, activity.viewpager.getVisibility());
        TypeEditText et = activity.findViewById(R.id.et_input);
        // Talks to the input connection the way a soft keyboard does, rather than through key
        // events on the view.
        InputConnection ic = et.onCreateInputConnection(new EditorInfo());
        ic.commitText("hi", 1);
        // Committed text is sent at once as a utf8 line.
        expect("utf8 hi");
        ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
        expect("key  3RTN");
        // An Enter key from the keyboard is Enter too, not a new line.
        server.received.clear();
        // Cleared first so the next expect needs a new Enter line and not the one from the send
        // action.
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        expect("key  3RTN");
        // The Enter key must leave the text unchanged, without adding a newline.
        assertEquals("hi", et.getText().toString());
        // Deleting one character before the cursor sends a backspace.
        ic.deleteSurroundingText(1, 0);
        expect("key  3BAS");
        // The same tab again hides the pager.
        tab(R.id.keyboard1);
        assertEquals(View.GONE, activity.viewpager.getVisibility());
    }

    @Test
    public void mediaPageIsGatedThenFollowsTheReportedApp() throws Exception {
        tab(R.id.player);
        // A fresh install has the media controller unpaid, so the button opens the purchase
        // dialog.
        click(R.id.bt_mute);
        assertTrue(purchaseDialogShowing());
        // A short 300 ms wait is enough to show that nothing was sent.
        assertNull(server.await("MUTE", 300));
        // Buying: no store answers here, so it stays unpaid.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        pump();
        // A new freePaid reads the stored flag, so this checks saved state and not a cached value.
        assertFalse(new freePaid(activity).isMediaController());

        // Turning the flag on makes the open page start asking the server for the front app.
        new freePaid(activity).setMediaController(true);
        expect("reportCurrentApp");
        // Lets the page read the first report before the launch changes it, so the change shows up
        // in a later poll.
        takeFirstReport();
        // VLC comes to the front on the computer, and the page follows the report.
        try (Socket other = new Socket("127.0.0.1", 1978)) {
            other.getOutputStream().write("launch vlc.exe\n".getBytes());
            expect("launch vlc.exe");
        }
        ImageView app = activity.findViewById(R.id.iv_app);
        // The app icon shows once a report names a known player.
        waitFor(() -> app.getVisibility() == View.VISIBLE);
        // The round menu is the first child of ll_directions.
        computerMediaRoundMenuView menu = (computerMediaRoundMenuView) ((ViewGroup) activity.findViewById(R.id.ll_directions)).getChildAt(0);
        // Half the width serves as both x and y, which assumes the menu is about as tall as it is
        // wide.
        float c = menu.getWidth() / 2f;
        touch(menu, c, c);
        expect("media play");
        // VLC's next is its own key; right of the core.
        touch(menu, menu.getWidth() - 4, c);
        expect("key  7[R] n d");
        // Four pixels from the top lands on the upper segment.
        touch(menu, c, 4);
        expect("VOLUMEUP");
        click(R.id.bt_mute);
        expect("MUTE");
        click(R.id.bt_fullscreen);
        expect("window maximize");
        click(R.id.bt_close);
        expect("window close");
    }

    @Test
    public void macPlayerCommandsCarryThePlayerNumber() throws Exception {
        // The flag is set before the tab opens, so the page asks for a report as soon as it opens.
        new freePaid(activity).setMediaController(true);
        tab(R.id.player);
        expect("reportCurrentApp");
        takeFirstReport();
        // The launch names the player by a package-style id, the form this "mac" server reports.
        try (Socket other = new Socket("127.0.0.1", 1978)) {
            other.getOutputStream().write("launch org.videolan.vlc\n".getBytes());
            expect("launch org.videolan.vlc");
        }
        ImageView app = activity.findViewById(R.id.iv_app);
        waitFor(() -> app.getVisibility() == View.VISIBLE);
        computerMediaRoundMenuView menu = (computerMediaRoundMenuView) ((ViewGroup) activity.findViewById(R.id.ll_directions)).getChildAt(0);
        float c = menu.getWidth() / 2f;
        touch(menu, c, c);
        expect("player play 1");
        // Four pixels from the left edge lands on the left segment.
        touch(menu, 4, c);
        expect("player prev 1");
        click(R.id.bt_fullscreen);
        expect("player max 1");
    }

    @Test
    public void mediaPageKeepsTheReportedPlayerWhenItsViewIsBuiltAgain() throws Exception {
        // The launch goes in before the page opens, so the first report already names the player.
        new freePaid(activity).setMediaController(true);
        try (Socket other = new Socket("127.0.0.1", 1978)) {
            other.getOutputStream().write("launch vlc.exe\n".getBytes());
            expect("launch vlc.exe");
        }
        tab(R.id.player);
        // page() is used rather than findViewById so the icon belongs to the page that is showing.
        ImageView app = page(R.id.iv_app);
        waitFor(() -> app.getVisibility() == View.VISIBLE);
        // Three other pages push the media page out of the pager; coming back builds its view again.
        tab(R.id.web);
        tab(R.id.shutdown);
        tab(R.id.rdp);
        tab(R.id.player);
        // A different ImageView proves the page view was rebuilt.
        assertTrue(page(R.id.iv_app) != app);
        takeFirstReport();
        // Cleared so "media play" must be sent by the rebuilt page and not found among earlier
        // lines.
        server.received.clear();
        computerMediaRoundMenuView menu = (computerMediaRoundMenuView) ((ViewGroup) page(R.id.ll_directions)).getChildAt(0);
        float c = menu.getWidth() / 2f;
        touch(menu, c, c);
        expect("media play");
    }

    @Test
    public void applicationsGridShowsIconsAndLaunches() throws Exception {
        tab(R.id.apps);
        // Opening the page asks the server for its app list.
        expect("get_dock_info");
        RecyclerView rv = list(R.id.rv_apps);
        // The server lists three apps by default.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        View first = row(rv, 0);
        ImageView icon = first.findViewById(R.id.iv_app_icon);
        // Decoded icon bytes show as a BitmapDrawable with a bitmap.
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertEquals("Browser", ((TextView) first.findViewById(R.id.tv_app_name)).getText().toString());
        first.performClick();
        expect("launch com.example.browser");
    }

    @Test
    public void applicationsPageLeftAndReopenedWhileReadingAnIconFillsTheGridOnce() throws Exception {
        // A large icon keeps the page reading while the user leaves the page and comes back.
        server.apps.put("com.example.big", "Big");
        // Arrays.copyOf pads the browser icon with zeros to 4,000,000 bytes, so reading it takes
        // long enough to leave the page midway.
        server.icons.put("com.example.big", Arrays.copyOf(server.icons.get("com.example.browser"), 4_000_000));
        tab(R.id.web);
        tab(R.id.apps);
        // The icon request shows the page is reading Big's icon while the tabs change.
        assertNotNull(server.await("get_icon com.example.big", 5000));
        // Leaves and reopens the page while that read is still running.
        tab(R.id.web);
        tab(R.id.apps);
        RecyclerView rv = list(R.id.rv_apps);
        // Done when the grid ends with Big again, as the page asks for the icons in the list's order.
        waitFor(() -> {
            RecyclerView.ViewHolder last = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
            return rv.getAdapter().getItemCount() >= 4 && last != null
                    && "Big".equals(((TextView) last.itemView.findViewById(R.id.tv_app_name)).getText().toString());
        });
        // Exactly four: a second fill from the first read would add rows beyond the server's four
        // apps.
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    @Test
    public void filesPageBrowsesGoesUpAndOpens() throws Exception {
        tab(R.id.fileExplorer);
        // The root is requested as "/".
        expect("fileexplorer /");
        RecyclerView rv = list(R.id.rv_files);
        // The root shows three rows: row 1 is Docs, row 2 is readme.txt, and row 0 leads back up,
        // as its later click shows.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        View docs = row(rv, 1);
        assertEquals("Docs", ((TextView) docs.findViewById(R.id.title)).getText().toString());
        docs.performClick();
        expect("fileexplorer /Docs");
        // Inside Docs: the up row and notes.txt.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View notes = row(rv, 1);
        assertEquals("notes.txt", ((TextView) notes.findViewById(R.id.title)).getText().toString());
        notes.performClick();
        expect("openfile /Docs/notes.txt");
        // Cleared so the following expect needs a new "fileexplorer /" line and not the one from
        // the first opening.
        server.received.clear();
        row(rv, 0).performClick();
        expect("fileexplorer /");
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, 2).performClick();
        expect("openfile /readme.txt");
    }

    @Test
    public void webPageSendsBrowserCommandsAndKeepsBookmarks() throws Exception {
        tab(R.id.web);
        click(R.id.bt_back);
        expect("browser back");
        click(R.id.bt_refresh);
        expect("browser refresh");
        click(R.id.bt_newpage);
        expect("browser newtab");
        // The button labelled "Zoom in" sends Ctrl and +.
        assertEquals(activity.getString(R.string.web_zoomin), page(R.id.bt_zoomout).getContentDescription().toString());
        click(R.id.bt_zoomout);
        expect("key  8CTRL[+]+");
        click(R.id.bt_openremote);
        Dialog open = ShadowDialog.getLatestDialog();
        ((EditText) open.findViewById(R.id.edt_dialog_input)).setText("https://a.example");
        open.findViewById(R.id.btn_dialog_ok).performClick();
        expect("browser openurl https://a.example");

        RecyclerView rv = list(R.id.rv_web_grid);
        // Counts the saved bookmarks; the last row carries the add button.
        int seeded = rv.getAdapter().getItemCount();
        row(rv, seeded - 1).findViewById(R.id.iv_add_item).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_dialog_input)).setText("https://b.example");
        add.findViewById(R.id.btn_dialog_ok).performClick();
        pump();
        // No name: refused.
        assertEquals(seeded, rv.getAdapter().getItemCount());
        row(rv, seeded - 1).findViewById(R.id.iv_add_item).performClick();
        add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_dialog_input_name)).setText("Bee");
        ((EditText) add.findViewById(R.id.edt_dialog_input)).setText("https://b.example");
        add.findViewById(R.id.btn_dialog_ok).performClick();
        pump();
        // Adding needs both a name and an address.
        assertEquals(seeded + 1, rv.getAdapter().getItemCount());
        // New bookmarks go first: the name list in settings starts with "Bee;", and row 0 is the
        // new bookmark.
        assertTrue(sharedData.getDefault(activity).getString("urlnames", "").startsWith("Bee;"));
        row(rv, 0).findViewById(R.id.btn_function).performClick();
        expect("browser openurl https://b.example");
        // A long click shows the delete control on the row.
        row(rv, 0).findViewById(R.id.btn_function).performLongClick();
        row(rv, 0).findViewById(R.id.iv_function_delete).performClick();
        pump();
        assertEquals(seeded, rv.getAdapter().getItemCount());
        // Deleting also removes the name from the stored list.
        assertFalse(sharedData.getDefault(activity).getString("urlnames", "").contains("Bee"));
    }

    @Test
    public void powerPageSendsPowerCommands() throws Exception {
        tab(R.id.shutdown);
        click(R.id.ll_sleep);
        expect("sleep");
        click(R.id.ll_restart);
        expect("reboot");
        click(R.id.ll_logout);
        expect("logoff");
        click(R.id.ll_shutdown);
        expect("poweroff");
    }

    @Test
    public void rdpStartIsGatedThenOpensTheSession() throws Exception {
        tab(R.id.rdp);
        // Tapping the port label sets the stored rdpmode from 0 to 1.
        click(R.id.tv_port);
        assertEquals(1, sharedData.getDefault(activity).getInt("rdpmode", 0));
        click(R.id.bt_startRDP);
        assertTrue(purchaseDialogShowing());
        // The gated button starts no session.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new freePaid(activity).isRDP());
        // Dismissed so the next check finds no purchase dialog left over.
        ShadowDialog.getLatestDialog().dismiss();

        new freePaid(activity).setRDP(true);
        click(R.id.bt_startRDP);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), started.getComponent().getClassName());
        // The session screen built from the started intent shows a text view whose text contains
        // the host address.
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, started).setup().get();
        TextView shown = (TextView) ((ViewGroup) session.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("HOST/127.0.0.1"));
    }

    @Test
    public void comboKeyIsCreatedSentAndDeleted() throws Exception {
        // The bar starts with only its add row, at position 0.
        RecyclerView bar = list(R.id.rv_comkeys);
        row(bar, 0).findViewById(R.id.iv_add_item).performClick();
        // The add button opens comkeyActivity, read from the started intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<comkeyActivity> cc = Robolectric.buildActivity(comkeyActivity.class, started).setup();
        comkeyActivity ck = cc.get();
        RecyclerView first = ck.findViewById(R.id.rv_comfirstkeys);
        RecyclerView second = ck.findViewById(R.id.rv_comsecondkeys);
        row(first, 0).performClick(); // Ctrl
        row(second, 5).performClick(); // c
        ck.findViewById(R.id.bt_ok).performClick();
        // No name: refused.
        assertFalse(ck.isFinishing());
        assertEquals("", sharedData.getDefault(ck).getString("comkeys", ""));
        ((EditText) ck.findViewById(R.id.et_name)).setText("Copy");
        ck.findViewById(R.id.bt_ok).performClick();
        assertTrue(ck.isFinishing());

        // Pausing and resuming the control screen makes it read the saved keys again.
        controller.pause().resume();
        pump();
        RecyclerView bar2 = list(R.id.rv_comkeys);
        // The saved key plus the add row.
        waitFor(() -> bar2.getAdapter().getItemCount() == 2);
        // The new key is at position 0, ahead of the add row.
        CombineButton copy = (CombineButton) row(bar2, 0);
        copy.findViewById(R.id.btn_function).performClick();
        // A tap sends four key lines, the CTRL lines around the c lines.
        expect("key 10[R] CTRL d");
        expect("key  7[R] c d");
        expect("key  7[R] c u");
        expect("key 10[R] CTRL u");
        // A long click shows the delete control on the key.
        copy.findViewById(R.id.btn_function).performLongClick();
        copy.findViewById(R.id.iv_function_delete).performClick();
        pump();
        assertEquals(1, bar2.getAdapter().getItemCount());
        // Deleting the only key leaves the stored combination list empty.
        assertEquals("", sharedData.getDefault(activity).getString("comkeys", ""));
    }
}
