/*
 * Robolectric tests that open a real socket to a local DesktopServer through connectThread, store
 * it on rmapplication, then build one of the older control screens and check the exact lines the
 * server records after the screen is driven by taps, strokes, key events, sensor readings or a
 * fake billing service. Most tests call connect before building the activity, because the screens
 * send over the socket held by the application. Each check first takes a mark on server.received
 * and then reads only what arrived after it, so earlier traffic such as the handshake is ignored.
 * waitFor alternates main-looper idling with real sleeps, since replies arrive on background
 * threads while UI updates are posted to the main looper.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimousefree.activity.Applications;
import com.melverix.wifimousefree.activity.FileActivity;
import com.melverix.wifimousefree.activity.FullMouseActivity;
import com.melverix.wifimousefree.activity.KeyBoard;
import com.melverix.wifimousefree.activity.KeyBoardEditSend;
import com.melverix.wifimousefree.activity.MediaPlayer;
import com.melverix.wifimousefree.activity.Presentation;
import com.melverix.wifimousefree.activity.RussianActivity;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.material.Constants;
import com.melverix.wifimousefree.util.TypeEditText;
import com.melverix.wifimousefree.util.connectThread;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.MediaCombineButton;
import com.melverix.wifimousefree.widget.numpad;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DesktopServer;

/**
 * The older screens in activity/ that drive the computer, each started by name after connecting
 * to the desktop-server stand-in as controlActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class OldControlScreensTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Gives each file test its own share folder, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null in tests that never call connect, hence the check in tearDown.
     */
    private DesktopServer server;
    /**
     * Set by connect, or directly by the dock test; stays null in the test that runs without any
     * connection.
     */
    private rmapplication app;


    @After
    public void tearDown() throws Exception {
        // Closes the client socket before stopping the server; both steps are skipped when the
        // test never got that far.
        if (app != null && app.getSocket() != null) app.getSocket().close();
        if (server != null) server.stop();
    }

    /** Starts the stand-in and connects through connectThread, handing the socket over as controlActivity does. */
    private void connect(String system, File folder) throws Exception {
        server = new DesktopServer(1978, "Desk", system, null, folder);
        server.start();
        app = (rmapplication) RuntimeEnvironment.getApplication();
        connectThread ct = new connectThread("127.0.0.1");
        ct.registerListener(new connectThread.Listener() {
            @Override
            public void connectResult(boolean ok, Socket socket, String sys) {
                assertTrue(ok);
                app.setSocket(socket);
                app.setComputerIP("127.0.0.1");
                // Maps the reported system name: "mac" and "linux" get their own constants, and
                // any other value, null included, falls back to Windows.
                app.setComputerSystem("mac".equals(sys) ? Constants.SERVER_TYPE_MAC
                        : "linux".equals(sys) ? Constants.SERVER_TYPE_LINUX : Constants.SERVER_TYPE_WINDOWS);
            }
            @Override public void verifyresult(boolean result) { }
            @Override public void needpassword(boolean need) { }
            @Override public void luminate(boolean ok) { }
        });
        ct.start();
        // join returns after at most 5000 ms even if the thread is still running.
        ct.join(5000);
        // The assertion inside the listener runs on connectThread's own thread, so this check on
        // the test thread is what fails the test when no socket was handed over, including after a
        // join timeout.
        assertNotNull(app.getSocket());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, six seconds from the first call.
        long end = System.currentTimeMillis() + 6000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the paused main looper by 50 ms and runs whatever is due, while the
            // real sleep gives socket threads time to work; each loop needs both kinds of
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Waits for the stand-in to have printed exactly these lines, in order, after the first `from` lines. */
    private List<String> receivedAfter(int from, int count) throws InterruptedException {
        // Returns once at least from + count lines exist, counting from the start of the list.
        waitFor(() -> server.received.size() >= from + count);
        // The extra 100 ms lets any surplus line arrive, so the returned tail can be longer than
        // count and an exact assertEquals then catches extra output; with from 10 and count 2, a
        // third line would make the list three long.
        Thread.sleep(100);
        // Copies the tail while holding the list's lock and returns a copy rather than a subList
        // view, so later appends don't change the result.
        synchronized (server.received) {
            return new ArrayList<>(server.received.subList(from, server.received.size()));
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, in the view's own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Runs the work posted by the up event, such as click handlers, before the caller reads
        // the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's stroke in 14 moves, a little off the straight line. */
    private static void stroke(View v, float x1, float y1, float x2, float y2) {
        // Every event shares down time t; moves come 20 ms apart up to t + 280 and the up at t +
        // 300. For the stroke (300,100) to (20,102), step 7 gives x = 300 - 280 * 7 / 14 = 160 and
        // y = 100 + 2 * 7 / 14 = 101.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 14; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 14, y1 + (y2 - y1) * i / 14, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
        // Idles a full second so handlers that run after the stroke, including delayed ones,
        // finish before the server is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void key(View v, int code) {
        // Sends the down and then the up event.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void keyboardSendsTheTypedDifferenceEnterDeleteTouchpadAndGestures() throws Exception {
        connect("windows", null);
        // setup takes the activity through create, start and resume.
        KeyBoard kb = Robolectric.buildActivity(KeyBoard.class).setup().get();
        TypeEditText input = kb.findViewById(R.id.et_input);
        int n = server.received.size();
        input.setText("moming");
        // The two words share "mo", and the old remainder "ming" has four characters, hence four
        // deletes before "rning".
        input.setText("morning");
        // A corrected word: the old tail is deleted from the first difference, the new one typed.
        assertEquals(List.of("utf8 moming", "key  3BAS", "key  3BAS", "key  3BAS", "key  3BAS", "utf8 rning"),
                receivedAfter(n, 6));

        // A fresh mark for each phase keeps the earlier lines out of the comparison.
        n = server.received.size();
        key(input, KeyEvent.KEYCODE_ENTER);
        key(input, KeyEvent.KEYCODE_DEL);
        // A single tap on the touchpad yields one click line.
        tap(kb.findViewById(R.id.mac_touchpad_view), 50, 50);
        assertEquals(List.of("key  3RTN", "key  3BAS", "mos  1c"), receivedAfter(n, 3));

        // Strokes to the left and up on the gesture overlay are the left and up arrow keys.
        kb.findViewById(R.id.bt_show_gesture).performClick();
        // The overlay is looked up only after the gesture button has been clicked, and must be
        // visible before strokes are sent.
        View overlay = kb.findViewById(R.id.gesture_overlay_view_test);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        n = server.received.size();
        // This stroke moves 280 to the left and only 2 down; the next moves 300 up and 2 to the
        // right, so each has one dominant direction.
        stroke(overlay, 300, 100, 20, 102);
        stroke(overlay, 150, 400, 152, 100);
        assertEquals(List.of("key  2LF", "key  2UP"), receivedAfter(n, 2));

        kb.findViewById(R.id.bt_editsend).performClick();
        // Robolectric records the started intent; the edit-send button opens the other screen
        // instead of sending anything.
        assertEquals(KeyBoardEditSend.class.getName(), shadowOf(kb).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editSendSendsLinesWithEnterBetweenThemAndOneForATrailingNewline() throws Exception {
        connect("windows", null);
        KeyBoardEditSend es = Robolectric.buildActivity(KeyBoardEditSend.class).setup().get();
        TypeEditText input = es.findViewById(R.id.et_input);
        int n = server.received.size();
        // Two newlines follow "cd", yet the expected output has a single Enter after it, and none
        // for the empty line between them.
        input.setText("ab\ncd\n\n");
        es.findViewById(R.id.bt_send).performClick();
        assertEquals(List.of("utf8 ab", "key  3RTN", "utf8 cd", "key  3RTN"), receivedAfter(n, 4));
        // The field is emptied once the text has been sent.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void applicationsGridFillsFromTheDockAndATapLaunches() throws Exception {
        connect("mac", null);
        Applications a = Robolectric.buildActivity(Applications.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.rv_app_grid);
        // The server's dock holds three entries here; the wait covers both the adapter count and
        // the three laid-out child views.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        // An icon request for one dock entry shows that icons are fetched for each app.
        assertNotNull(server.await("get_icon com.example.editor", 1000));

        int n = server.received.size();
        // Child 1 is the second dock entry, which the launch line names as com.example.player.
        grid.getChildAt(1).performClick();
        assertEquals(List.of("launch com.example.player"), receivedAfter(n, 1));
        // The server also records the launched bundle as running.
        assertTrue(server.running.contains("com.example.player"));
    }

    @Test
    public void filesListFromTheComputerAndAFileAtTheRootOpensWithOneSlash() throws Exception {
        File root = tmp.newFolder("share");
        new File(root, "docs").mkdir();
        Files.writeString(new File(root, "docs/b.txt").toPath(), "b");
        // The root lists two entries: a.txt, five bytes of "hello", at position 0 and the docs
        // folder at position 1.
        Files.writeString(new File(root, "a.txt").toPath(), "hello");
        connect("windows", root);
        FileActivity f = Robolectric.buildActivity(FileActivity.class).setup().get();
        ListView list = f.findViewById(R.id.lv_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The root folder is requested as "/".
        assertNotNull(server.await("fileexplorer /", 1000));

        list.performItemClick(null, 0, 0);   // a.txt
        // Root "/" joined with the name gives "/a.txt", with one slash.
        assertNotNull(server.await("openfile /a.txt", 3000));
        // The server resolves that path inside the share folder and reports the opened file with
        // its size of 5 bytes.
        assertNotNull(server.await("open " + new File(root, "a.txt").getPath() + " (5 bytes)", 3000));

        list.performItemClick(null, 1, 1);   // docs
        assertNotNull(server.await("fileexplorer /docs", 3000));
        // After entering docs, the list holds only b.txt.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The nested path is built from the current folder: "/docs/b.txt".
        assertNotNull(server.await("openfile /docs/b.txt", 3000));
    }

    @Test
    public void applicationsGridListChangesOnlyOnTheUiThread() throws Exception {
        connect("mac", null);
        Applications a = Robolectric.buildActivity(Applications.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.rv_app_grid);
        assertNotNull(server.await("get_icon com.example.editor", 3000));
        // Waits past the last icon request so the dock thread has finished reading before the
        // adapter is checked.
        Thread.sleep(300);
        // The dock thread has read every icon; the grid's list changes when the UI thread runs.
        assertEquals(0, grid.getAdapter().getItemCount());
        // Running the posted work applies the new list on the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void applicationsDockThreadEndsWhenTheComputerClosesDuringAnIcon() throws Exception {
        // Port 0 picks any free port; the test then plays the computer by hand instead of using
        // DesktopServer.
        try (java.net.ServerSocket computer = new java.net.ServerSocket(0)) {
            app = (rmapplication) RuntimeEnvironment.getApplication();
            app.setSocket(new Socket("127.0.0.1", computer.getLocalPort()));
            // The client socket connects first; the pending connection waits in the backlog until
            // accept takes it.
            Socket peer = computer.accept();
            Applications a = Robolectric.buildActivity(Applications.class).setup().get();
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(peer.getInputStream()));
            assertEquals("get_dock_info", in.readLine());
            // Answers with a one-entry dock, waits for that entry's icon request, then closes
            // without replying, so the dock thread's read ends mid-icon.
            peer.getOutputStream().write("dock_info[{\"BundleID\":\"b\",\"Name\":\"B\",\"Running\":false}]\n".getBytes());
            assertEquals("get_icon b", in.readLine());
            peer.close();
            // The dock thread is read from the private field gdinfo by reflection.
            Thread dock = org.robolectric.util.ReflectionHelpers.getField(a, "gdinfo");
            dock.join(3000);
            // The thread must have ended within three seconds of the close.
            assertFalse(dock.isAlive());
        }
    }

    @Test
    public void filesWithoutAConnectionEndTheFetchWithAnEmptyList() throws Exception {
        // No socket is set on the application in this test.
        FileActivity f = Robolectric.buildActivity(FileActivity.class).setup().get();
        ListView list = f.findViewById(R.id.lv_files);
        waitFor(() -> list.getAdapter() != null);
        // The fetch still installs an adapter, with no entries.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void filesAQuickDoubleTapOnAFolderOpensItOnce() throws Exception {
        File root = tmp.newFolder("share");
        // mkdirs creates docs and docs/inner, so the root shows one folder at position 0 and docs
        // has a folder of its own.
        new File(root, "docs/inner").mkdirs();
        connect("windows", root);
        FileActivity f = Robolectric.buildActivity(FileActivity.class).setup().get();
        ListView list = f.findViewById(R.id.lv_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        // Both clicks hit position 0 before the listing of /docs arrives.
        assertNotNull(server.await("fileexplorer /docs", 3000));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The path label shows /docs, one level down.
        assertEquals("Path: /docs", ((android.widget.TextView) f.findViewById(R.id.tv_path)).getText().toString());
        // A zero timeout checks that no request for /docs/docs was received, which handling
        // position 0 a second time after the path changed would produce.
        assertNull(server.await("fileexplorer /docs/docs", 0));
    }

    @Test
    public void mediaPlayerSendsEachPlayersKeysVolumeAndClose() throws Exception {
        connect("windows", null);
        MediaPlayer m = Robolectric.buildActivity(MediaPlayer.class).setup().get();
        int n = server.received.size();
        m.findViewById(R.id.bt_play).performClick();          // QuickTime, the default player
        MediaCombineButton youtube = m.findViewById(R.id.btn_youtube);
        // Switching to YouTube through its function button also changes which player the play
        // button drives.
        youtube.findViewById(R.id.btn_function).performClick();
        m.findViewById(R.id.bt_play).performClick();
        // onKeyDown is called directly, as the system would pass a hardware volume key.
        m.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        m.findViewById(R.id.bt_close).performClick();
        assertEquals(List.of("media play", "key  7[R] k d", "key  7[R] k u", "VOLUMEUP", "window close"),
                receivedAfter(n, 5));
        // Choosing YouTube clears the check on QuickTime.
        assertFalse(((MediaCombineButton) m.findViewById(R.id.btn_quicktime)).isCombineBtnChecked());
        // The choice is saved under "defaultplayer" in the shared preferences.
        assertEquals("YouTube", sharedData.getDefault(m).getString("defaultplayer", ""));
    }

    @Test
    public void mediaPlayerOnAMacNamesThePlayer() throws Exception {
        connect("mac", null);
        MediaPlayer m = Robolectric.buildActivity(MediaPlayer.class,
                new Intent().putExtra("whichapp", Constants.MEDIA_TYPE_SPOTIFY)).setup().get();
        int n = server.received.size();
        m.findViewById(R.id.bt_next).performClick();
        assertEquals(List.of("player next 2"), receivedAfter(n, 1));
    }

    @Test
    public void presentationTurnsPagesByButtonsAndVolumeKeysAndMovesTheMouseByGyro() throws Exception {
        connect("windows", null);
        // Reports a gyroscope so the presentation screen can offer the air mouse.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        Presentation p = Robolectric.buildActivity(Presentation.class).setup().get();
        int n = server.received.size();
        p.findViewById(R.id.bt_next).performClick();
        p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        p.findViewById(R.id.bt_play).performClick();
        // Raw down and up events without idling; the left-button lines are sent as the events are
        // handled.
        touch(p.findViewById(R.id.iv_mouse_left), MotionEvent.ACTION_DOWN, 5, 5);
        touch(p.findViewById(R.id.iv_mouse_left), MotionEvent.ACTION_UP, 5, 5);
        assertEquals(List.of("ppt pgdn", "ppt pgup", "ppt play", "mos  5R l d", "mos  5R l u"), receivedAfter(n, 5));

        // Turns on air-mouse mode before the sensor reading is delivered.
        p.findViewById(R.id.ll_airmouse).performClick();
        n = server.received.size();
        // A gyroscope reading, as the sensor manager hands it to the registered screen.
        p.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[]{0.1f, 0f, 0.1f}).build());
        // One gyroscope reading produces exactly one relative mouse move.
        assertEquals(List.of("mos m -3 -3"), receivedAfter(n, 1));
    }

    @Test
    public void presentationOnAMacSendsWpptForTheChosenApp() throws Exception {
        connect("mac", null);
        Presentation p = Robolectric.buildActivity(Presentation.class,
                new Intent().putExtra("whichapp", 0)).setup().get();   // Keynote
        int n = server.received.size();
        // On a Mac the volume-down key turns to the next page, sent as a wppt command naming the
        // app from whichapp.
        p.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        p.findViewById(R.id.bt_stop).performClick();
        assertEquals(List.of("wppt next 0", "wppt stop 0"), receivedAfter(n, 2));
    }

    @Test
    public void russianKeyboardSendsKeysByPositionAndTheNumpadTextOrKeys() throws Exception {
        connect("windows", null);
        RussianActivity r = Robolectric.buildActivity(RussianActivity.class).setup().get();
        View kb = r.findViewById(R.id.iv_touch_keyboard);
        // Screen size in pixels, used to scale the 1920x1080 grid; on a 960-wide screen x 125
        // becomes 62.5.
        int w = r.getWindowManager().getDefaultDisplay().getWidth();
        int h = r.getWindowManager().getDefaultDisplay().getHeight();
        int[] loc = new int[2];
        kb.getLocationOnScreen(loc);
        int n = server.received.size();
        // The middle of ESC on the 1920x1080 key grid, scaled to the screen.
        tap(kb, loc[0] + 125 * w / 1920f, loc[1] + 182 * h / 1080f);
        assertEquals(List.of("key  9[R] ESC d", "key  9[R] ESC u"), receivedAfter(n, 2));

        // Grants the draw-over-other-apps permission before the numpad is opened.
        ShadowSettings.setCanDrawOverlays(true);
        // The user taps the numpad button where it shows on the screen.
        View numpadButton = r.findViewById(R.id.bt_numpad);
        // Window coordinates of the button, so the tap on the decor view goes through normal
        // hit-testing to the button, as a real finger would.
        numpadButton.getLocationInWindow(loc);
        View screen = r.getWindow().getDecorView();
        float x = loc[0] + numpadButton.getWidth() / 2f, y = loc[1] + numpadButton.getHeight() / 2f;
        tap(screen, x, y);
        // The shared numpad instance for this activity.
        numpad pad = numpad.getDefault(r);
        assertTrue(pad.isShowing());
        n = server.received.size();
        pad.findViewWithTag("+").performClick();
        pad.findViewWithTag("7").performClick();
        pad.findViewWithTag("RTN").performClick();
        // The plus sign goes as text, while the digit and Enter go as key lines.
        assertEquals(List.of("utf8 +", "key  17", "key  3RTN"), receivedAfter(n, 3));
        // A second tap on the same button hides the numpad.
        tap(screen, x, y);
        assertFalse(pad.isShowing());
    }

    /** A billing service of the test's own, answering getBuyIntent with the given code. */
    private static class FakeBilling extends IInAppBillingService.Stub {
        /**
         * Every getBuyIntent call answers with this code.
         */
        final int response;
        /**
         * Records each product id that was requested, in order.
         */
        final List<String> asked = new ArrayList<>();

        FakeBilling(int response) { this.response = response; }

        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            asked.add(sku);
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", response);
            return b;
        }

        @Override
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            return new Bundle();
        }
    }

    private FullMouseActivity startFullMouse(FakeBilling billing) {
        // Robolectric serves this bind intent with the fake service under the given component.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), billing);
        FullMouseActivity fm = Robolectric.buildActivity(FullMouseActivity.class).setup().get();
        // Lets the service connection callback run before the test taps anything.
        shadowOf(Looper.getMainLooper()).idle();
        return fm;
    }

    /** Taps the middle of ESC (X 50-200, Y 120-244 on the 1920x1080 key grid), scaled to the screen. */
    private static void tapEsc(FullMouseActivity fm) {
        View kb = fm.findViewById(R.id.iv_touch_keyboard);
        int w = fm.getWindowManager().getDefaultDisplay().getWidth();
        int h = fm.getWindowManager().getDefaultDisplay().getHeight();
        // Unlike the Russian screen, no on-screen offset is added; for a 960x540 screen the tap
        // lands at 62.5, 91.
        tap(kb, 125 * w / 1920f, 182 * h / 1080f);
    }

    @Test
    public void fullMouseUnpaidAsksToBuyTheKeyboardAndSendsNoKey() throws Exception {
        connect("windows", null);
        FakeBilling store = new FakeBilling(1);   // the buyer cancels
        FullMouseActivity fm = startFullMouse(store);
        int n = server.received.size();
        tapEsc(fm);
        // One tap asks the store once, for "fullkeyboard".
        assertEquals(List.of("fullkeyboard"), store.asked);
        // The purchase state stays unpaid.
        assertFalse(new freePaid(fm).isfullkeyboard());
        // The touchpad works unpaid.
        tap(fm.findViewById(R.id.al_vtouch), 60, 60);
        // A tap at 60,60 on the touchpad gives one click line and no key lines.
        assertEquals(List.of("mos  1c"), receivedAfter(n, 1));
    }

    @Test
    public void fullMouseKeyboardSendsKeysOnceTheStoreSaysItIsOwned() throws Exception {
        connect("windows", null);
        FullMouseActivity fm = startFullMouse(new FakeBilling(7));   // already owned
        int n = server.received.size();
        tapEsc(fm);   // asks the store, which restores the purchase
        // Only this second tap sends keys; receivedAfter would expose any lines from the first.
        tapEsc(fm);
        // The purchase state is now recorded as owned.
        assertTrue(new freePaid(fm).isfullkeyboard());
        assertEquals(List.of("key  9[R] ESC d", "key  9[R] ESC u"), receivedAfter(n, 2));
    }
}
