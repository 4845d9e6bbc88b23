/*
 * Drives the app's connect flow and mouse control against a DesktopServer listening on port 1978
 * on the loopback address. The flow covers listing a computer on the main screen, typing an
 * address, asking for a password, reporting a lost connection and sending input. Each test starts
 * a server, opens MainActivity or controlActivity through Robolectric, and waits with waitFor
 * until a background socket reply changes the UI. It then feeds synthetic touches, key events or
 * clicks and checks the exact protocol line the server receives with await. The FreshApp rule,
 * setUp and tearDown wrap every test, and tearDown stops the server a test started.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.activity.SetupActivity;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.material.MainActivity;
import com.melverix.wifimousefree.material.controlActivity;
import com.melverix.wifimousefree.util.ConnectionErrorSheet;
import com.melverix.wifimousefree.util.sharedData;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DesktopServer;

/** Finding a computer, connecting to it (password, error sheet) and driving its mouse. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Applied to every test before setUp runs.
     */
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Stays null in tests that never call startServer, which is why tearDown checks it.
     */
    private DesktopServer server;

    /**
     * Runs before each test, after the FreshApp rule.
     */
    @Before
    public void setUp() throws Exception {
        // Android creates the providers that the manifest declares; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Stops the server so the next test can listen on port 1978 again.
     */
    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Saves the server in the field so tearDown can stop it; a null password gives a server that
     * asks for none, as the tests without a password dialog show.
     */
    private DesktopServer startServer(String password) throws Exception {
        // The last argument is null here; ControlPagesTest passes a folder in that place for its
        // files page.
        server = new DesktopServer(1978, "Test PC", "windows", password, null);
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 6 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time, because replies come from socket threads and not from the
        // paused Robolectric clock.
        long end = System.currentTimeMillis() + 6000;
        // The condition is checked before the deadline, so a condition that holds on the last pass
        // still succeeds.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's fake clock by 50 ms so posted callbacks and delayed
            // runnables fire, then sleeps 20 ms of real time so background threads can deliver
            // their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * setup() runs create, start, resume and a first layout, so views can be looked up at once.
     */
    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Both checks are needed: the socket alone is set before a password is accepted, while
     * viewpager stays null until touches are wired, as the password test confirms.
     */
    private static boolean touchReady(controlActivity a) {
        // setTouchEvent runs once connected (and the password, if asked, is right).
        return ((rmapplication) a.getApplication()).getSocket() != null && a.viewpager != null;
    }

    /** Opens the control screen on the stand-in, as a tapped computer does, once it takes touches. */
    private static controlActivity openControl() throws InterruptedException {
        // Uses the same extra keys that MainActivity puts on the intent when a listed computer is
        // tapped.
        Intent intent = new Intent().putExtra("serverIP", "127.0.0.1").putExtra("serverName", "Test PC");
        controlActivity ctl = Robolectric.buildActivity(controlActivity.class, intent).setup().get();
        waitFor(() -> touchReady(ctl));
        return ctl;
    }

    /**
     * Builds a MotionEvent with one pointer per point, pointer ids 0, 1, 2 and so on in order,
     * precision 1 and every other flag zero.
     */
    private static MotionEvent event(long down, long time, int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        // Points are {x, y} pairs; a call with three points makes a three-finger event.
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // The action carries no pointer index, so a second finger shows up only as a higher
        // pointer count on an ACTION_MOVE, and no ACTION_POINTER_DOWN is sent.
        return MotionEvent.obtain(down, time, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void touch(View v, long down, long time, int action, float[]... points) {
        // Dispatches through the view's own touch handling, as a real touch would, rather than
        // calling the listener directly.
        v.dispatchTouchEvent(event(down, time, action, points));
    }

    @Test
    public void discoveryListsTheComputerAndATapConnects() throws Exception {
        // Starts a server with no password, so tapping the listed computer goes straight to the
        // control screen.
        startServer(null);
        MainActivity main = startMain();
        RecyclerView rv = main.findViewById(R.id.rv_devices);
        // The first wait covers the server answering; the second covers the RecyclerView laying
        // out its first row.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        waitFor(() -> rv.getChildCount() > 0);
        View item = rv.getChildAt(0);
        assertEquals("Test PC", ((TextView) item.findViewById(R.id.title)).getText().toString());

        // Clicks the row's ll_all view, the part that takes the tap, rather than the row itself.
        item.findViewById(R.id.ll_all).performClick();
        // Lets the click's posted work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity starts the control screen for a result, so the plain started-activity queue
        // would miss it.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(controlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("127.0.0.1", started.getStringExtra("serverIP"));
        assertEquals("Test PC", started.getStringExtra("serverName"));

        // Starts the control screen with the exact intent MainActivity built, so the extras under
        // test are the ones used.
        controlActivity ctl = Robolectric.buildActivity(controlActivity.class, started).setup().get();
        waitFor(() -> touchReady(ctl));
        // Volume keys go to the computer.
        ctl.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // await returns the line if the server gets it within 3000 ms; a null fails the test.
        assertNotNull(server.await("VOLUMEUP", 3000));
    }

    @Test
    public void typedAddressConnectsABadOneShowsItsToastAndNoComputerShowsTheCover() throws Exception {
        // No server runs in this test, so discovery finds nothing and the cover appears later.
        MainActivity main = startMain();
        EditText ip = main.findViewById(R.id.edt_input_ip);

        // An address with three parts and a part over 255 is refused before any screen starts.
        ip.setText("300.1.2");
        ip.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the bad address started nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The toast uses a custom layout, so its text is read from the toast_content view and not
        // from a plain toast message.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(main.getString(R.string.scan_invalid_ip), ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString());

        // A well-formed loopback address starts the control screen even with no server behind it.
        ip.setText("127.0.0.1");
        ip.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("127.0.0.1", started.getStringExtra("serverIP"));
        // Checks that the GO action started exactly one screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // With no computer found in 4 s, the cover shows and opens the set-up guide.
        View cover = main.findViewById(R.id.ll_cover);
        // Advances only the fake clock by 4 s; no real waiting is needed because nothing answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        // The set-up guide starts without a result, unlike the control screen.
        assertEquals(SetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordServerRefusesTheWrongPasswordAndTakesTheRightOne() throws Exception {
        // The password for this server is "secret".
        startServer("secret");
        Intent intent = new Intent().putExtra("serverIP", "127.0.0.1").putExtra("serverName", "Test PC");
        ActivityController<controlActivity> c = Robolectric.buildActivity(controlActivity.class, intent).setup();
        // The password dialog appears only after the socket exchange, hence the wait rather than a
        // single idle.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.edt_dialog_input_password)).setText("wrong");
        first.findViewById(R.id.btn_dialog_ok).performClick();
        // Refused: the dialog asks again.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() != null);
        // A refused password leaves touch handling unset.
        assertEquals(null, c.get().viewpager);

        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.edt_dialog_input_password)).setText("secret");
        second.findViewById(R.id.btn_dialog_ok).performClick();
        // After the right password, the socket and viewpager are both set.
        waitFor(() -> touchReady(c.get()));
        View left = c.get().findViewById(R.id.iv_mouse_left);
        // The down and up events share one down time, and the up comes 50 ms later, so the pair
        // forms a single tap.
        long t = SystemClock.uptimeMillis();
        touch(left, t, t, MotionEvent.ACTION_DOWN, new float[]{10, 10});
        touch(left, t, t + 50, MotionEvent.ACTION_UP, new float[]{10, 10});
        // Only the release line is awaited; that line stands for the left button's tap.
        assertNotNull(server.await("mos  5R l u", 3000));
    }

    @Test
    public void touchpadMovesClicksAndScrolls() throws Exception {
        // Each check below starts a new gesture with a new down time from SystemClock.
        startServer(null);
        controlActivity ctl = openControl();
        View pad = ctl.findViewById(R.id.mac_touchpad_view);

        // A quick tap clicks.
        long t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        touch(pad, t, t + 40, MotionEvent.ACTION_UP, new float[]{100, 100});
        // A down and an up 40 ms apart at the same point count as a tap.
        assertNotNull(server.await("mos  1c", 3000));

        // One finger moves the pointer: Windows moves go by UDP, scaled by the speed (60: 110/100).
        t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        touch(pad, t, t + 20, MotionEvent.ACTION_MOVE, new float[]{120, 90});
        touch(pad, t, t + 300, MotionEvent.ACTION_UP, new float[]{120, 90});
        // The move is (+20, -10); times 110/100 that is (+22, -11), the two numbers in the line.
        assertNotNull(server.await("mos m 22 -11", 3000));

        // Two fingers moving down together scroll.
        t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        // The second finger joins at the same height, so only the following move carries vertical
        // motion: 30 px down for both fingers.
        touch(pad, t, t + 10, MotionEvent.ACTION_MOVE, new float[]{100, 100}, new float[]{200, 100});
        touch(pad, t, t + 20, MotionEvent.ACTION_MOVE, new float[]{100, 130}, new float[]{200, 130});
        // The up lists one point; the lift ends the gesture whatever the earlier pointer count
        // was.
        touch(pad, t, t + 300, MotionEvent.ACTION_UP, new float[]{100, 130});
        assertNotNull(server.await("mos  4w ", 3000));
    }

    @Test
    public void fastTwoFingerScrollCoastsAndALeftDragGoesAsFarAsARightOne() throws Exception {
        startServer(null);
        controlActivity ctl = openControl();
        View pad = ctl.findViewById(R.id.mac_touchpad_view);

        // Moves 10 ms apart, 40 px each (sent as "w 37"), build momentum that scrolls on after the lift.
        long t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        // Seven moves at t+10 to t+70 take both fingers from y=100 to y=340; the first move only
        // sets the two-finger start.
        for (int i = 0; i <= 6; i++) {
            touch(pad, t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, new float[]{100, 100 + 40 * i}, new float[]{200, 100 + 40 * i});
        }
        // Lifting 30 ms after the last move leaves the gesture's speed in place, and the coasting
        // produces the line awaited next.
        touch(pad, t, t + 100, MotionEvent.ACTION_UP, new float[]{100, 340});
        assertNotNull(server.await("mos  4w 13", 3000));

        // Three fingers drag: 8 px to the right gives 19, so 8 px to the left gives -19.
        t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        // The first three-finger move sets the start point; the next moves all three fingers 8 px
        // right, and the one after brings them back.
        touch(pad, t, t + 10, MotionEvent.ACTION_MOVE, new float[]{100, 100}, new float[]{160, 100}, new float[]{220, 100});
        touch(pad, t, t + 20, MotionEvent.ACTION_MOVE, new float[]{108, 100}, new float[]{168, 100}, new float[]{228, 100});
        touch(pad, t, t + 30, MotionEvent.ACTION_MOVE, new float[]{100, 100}, new float[]{160, 100}, new float[]{220, 100});
        touch(pad, t, t + 40, MotionEvent.ACTION_UP, new float[]{100, 100});
        assertNotNull(server.await("drag 19 0", 3000));
        // Both lines must arrive, so a leftward drag cannot be rounded or clamped differently from
        // a rightward one.
        assertNotNull(server.await("drag -19 0", 3000));
    }

    @Test
    public void gesturesEndCleanlyWhateverModeTheyEndIn() throws Exception {
        startServer(null);
        controlActivity ctl = openControl();
        View pad = ctl.findViewById(R.id.mac_touchpad_view);

        // Held past 500 ms the left button goes down; a second finger makes it a scroll, and lifting releases it.
        long t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        // One move at t+600, past the 500 ms hold, is enough to put the button down before a
        // second finger joins.
        touch(pad, t, t + 600, MotionEvent.ACTION_MOVE, new float[]{110, 100});
        assertNotNull(server.await("mos  5R l d", 3000));
        touch(pad, t, t + 620, MotionEvent.ACTION_MOVE, new float[]{110, 100}, new float[]{200, 100});
        // The lift happens while the gesture is a two-finger scroll, yet the button that went down
        // while held must still be released.
        touch(pad, t, t + 700, MotionEvent.ACTION_UP, new float[]{110, 100});
        assertNotNull(server.await("mos  5R l u", 3000));

        // A parent taking the touch over cancels it: the button is released and the markers hide.
        server.received.clear();
        t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        touch(pad, t, t + 600, MotionEvent.ACTION_MOVE, new float[]{110, 100});
        assertNotNull(server.await("mos  5R l d", 3000));
        // The release must come from ACTION_CANCEL alone, since no up event is sent.
        touch(pad, t, t + 650, MotionEvent.ACTION_CANCEL, new float[]{110, 100});
        assertNotNull(server.await("mos  5R l u", 3000));
        // iv_1 is one of the finger markers; GONE after the cancel shows that the cancel also
        // resets the markers.
        assertEquals(View.GONE, ctl.findViewById(R.id.iv_1).getVisibility());

        // A four-finger slide down is sent as the fingers lift; a later slide with no vertical motion sends none.
        server.received.clear();
        // Four points on one row; the low row is the same points 100 px further down.
        float[][] top = {{100, 100}, {160, 100}, {220, 100}, {280, 100}};
        float[][] low = {{100, 200}, {160, 200}, {220, 200}, {280, 200}};
        // The first pass ends 100 px lower and the second ends where it began, so only the first
        // counts as a downward slide.
        for (float[][] end : new float[][][]{low, top}) {
            t = SystemClock.uptimeMillis();
            touch(pad, t, t, MotionEvent.ACTION_DOWN, top[0]);
            touch(pad, t, t + 10, MotionEvent.ACTION_MOVE, top);
            touch(pad, t, t + 20, MotionEvent.ACTION_MOVE, end);
            touch(pad, t, t + 30, MotionEvent.ACTION_UP, end[0]);
        }
        // Copies the received log before counting, so the stream reads a fixed list while the
        // server may still be adding lines; both gestures must report their end before the count
        // below is checked.
        waitFor(() -> java.util.List.copyOf(server.received).stream().filter("slide end"::equals).count() == 2);
        // Exactly one slidedown: the pass with no vertical motion must not send one.
        assertEquals(1, java.util.List.copyOf(server.received).stream().filter("slidedown"::equals).count());
    }

    @Test
    public void buttonsScrollBarPasteAndScreenCapture() throws Exception {
        startServer(null);
        // Saved before the control screen opens, so the scroll bar is visible when the screen is
        // built.
        sharedData.getDefault(RuntimeEnvironment.getApplication()).saveBoolean("scrollbar", true);
        controlActivity ctl = openControl();

        // One timestamp serves both buttons; each button gets its own down and up pair.
        long t = SystemClock.uptimeMillis();
        View right = ctl.findViewById(R.id.iv_mouse_right);
        touch(right, t, t, MotionEvent.ACTION_DOWN, new float[]{10, 10});
        touch(right, t, t + 50, MotionEvent.ACTION_UP, new float[]{10, 10});
        assertNotNull(server.await("mos  5R r u", 3000));
        View middle = ctl.findViewById(R.id.iv_mouse_middle);
        touch(middle, t, t, MotionEvent.ACTION_DOWN, new float[]{10, 10});
        touch(middle, t, t + 50, MotionEvent.ACTION_UP, new float[]{10, 10});
        assertNotNull(server.await("mos  5R m u", 3000));

        View bar = ctl.findViewById(R.id.scrollbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        touch(bar, t, t, MotionEvent.ACTION_DOWN, new float[]{10, 100});
        // A 30 px move up the bar produces a negative scroll amount.
        touch(bar, t, t + 20, MotionEvent.ACTION_MOVE, new float[]{10, 70});
        assertNotNull(server.await("mos  5w -22", 3000));

        ctl.findViewById(R.id.screenCapture).performClick();
        assertNotNull(server.await("screenCapture", 3000));

        // Windows takes pasted text as utf8text, with new lines written as \n.
        ClipboardManager cm = (ClipboardManager) ctl.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds a real newline; the positive answer sends it as a backslash and n.
        cm.setPrimaryClip(ClipData.newPlainText("t", "hi\nyou"));
        ctl.findViewById(R.id.iv_paste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.await("utf8text    7hi\\nyou", 3000));
        ctl.findViewById(R.id.iv_paste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.await("browser openurl https://contextai.vendor.example/?q=hi%0Ayou", 3000));
    }

    @Test
    public void stoppingTheServerShowsTheErrorSheetWhoseRetryConnectsAgain() throws Exception {
        // Connects through a typed address, so MainActivity is the one that receives the control
        // screen's result.
        startServer(null);
        MainActivity main = startMain();
        EditText ip = main.findViewById(R.id.edt_input_ip);
        ip.setText("127.0.0.1");
        ip.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<controlActivity> c = Robolectric.buildActivity(controlActivity.class, started).setup();
        waitFor(() -> touchReady(c.get()));

        // Stopping the server drops the connection that the control screen holds.
        server.stop();
        // Back on the screen, the ping finds the computer gone and connecting again fails.
        c.pause().resume();
        waitFor(() -> c.get().isFinishing());
        // The control screen ends with result code 100 for a lost connection.
        assertEquals(100, shadowOf(c.get()).getResultCode());

        // Hands the result back to MainActivity by hand, since Robolectric does not route results
        // between activities built separately.
        shadowOf(main).receiveResult(started, 100, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by its fragment tag "ErrorSheet".
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ErrorSheet");
        assertTrue(sheet instanceof ConnectionErrorSheet);
        // requireView fails if the sheet has no view yet, so the idle above must have shown it.
        sheet.requireView().findViewById(R.id.bt_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry starts the control screen again, for a result and with the same address.
        assertEquals("127.0.0.1", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("serverIP"));
    }
}
