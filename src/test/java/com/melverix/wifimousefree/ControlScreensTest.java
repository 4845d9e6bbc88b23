/*
 * Robolectric tests drive the control screen and the screens it starts against a local
 * DesktopServer on port 1978, checking the exact text lines that server receives. Each test calls
 * connect() to start the server and get a connected controlActivity, clicks a control, then calls
 * open() to build the activity that the click recorded as started. Input is built by touch, swipe,
 * press and pressSecond, which dispatch MotionEvents at computed view coordinates, and await
 * blocks up to 3 s for one expected line. Scan tests set the standin.camera.image system property
 * to PNGs made by picture(), and tearDown stops the server and clears that property.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melverix.wifimousefree.activity.GameActivity;
import com.melverix.wifimousefree.activity.GameKeys;
import com.melverix.wifimousefree.material.MaterialFullKeyboardActivity;
import com.melverix.wifimousefree.material.ScanActivity;
import com.melverix.wifimousefree.material.controlActivity;
import com.melverix.wifimousefree.material.settingsActivity;
import com.melverix.wifimousefree.util.ScanHistoryManager;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.purchaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.DesktopServer;

/** Screens opened from the control screen: full keyboard, game pad, settings, scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class ControlScreensTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Holds the PNG files written by picture(); JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance per test, so each test gets its own server on port 1978 with the
     * name "testpc" and the os string "mac". scanHistoryEntryIsSentAgainAsTextToWindows swaps in a
     * "windows" server before connecting, and tearDown then stops the replacement.
     */
    private DesktopServer server = new DesktopServer(1978, "testpc", "mac", null, null);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test, including sliderLetGoWithoutMovingKeepsItsOwnValue, which never
        // starts the server.
        server.stop();
        // System properties are JVM-wide, so a camera picture set by one scan test would otherwise
        // still be set in the next test.
        System.clearProperty("standin.camera.image");
    }

    @Test
    public void fullKeyboardUnpaidOpensPurchaseDialogAndStaysUnpaid() throws Exception {
        controlActivity c = connect().get();
        // Without a purchase, keyboard2 shows a purchaseDialog instead of starting the keyboard
        // screen.
        c.findViewById(R.id.keyboard2).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof purchaseDialog && dialog.isShowing());
        // Pressing OK must not unlock anything by itself: all three freePaid flags stay false and
        // no activity start is recorded.
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        idle();
        freePaid fp = new freePaid(c);
        assertFalse(fp.isfullkeyboard() || fp.isPaidVersion() || fp.isLuminatifullkeyboard());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void fullKeyboardSendsKeysAndMouseAndSwitchesLayouts() throws Exception {
        // Set before connect(), so it is in place while the control screen connects; in this test
        // keyboard2 then starts MaterialFullKeyboardActivity instead of showing the purchase
        // dialog.
        server.luminate = true;
        controlActivity c = connect().get();
        c.findViewById(R.id.keyboard2).performClick();
        MaterialFullKeyboardActivity k = open(c, MaterialFullKeyboardActivity.class).get();

        // ESC is at 50..200 x 120..244 of the keyboard's 1920x1080 design, scaled to the screen
        View keyboard = k.findViewById(R.id.iv_touch_keyboard);
        int[] at = new int[2];
        keyboard.getLocationOnScreen(at);
        // (125, 182) is the centre of the ESC box: (50+200)/2 and (120+244)/2. The scaling uses
        // int arithmetic before the sum becomes float, so a 640x360 screen gives 125*640/1920 = 41
        // and 182*360/1080 = 60, each truncated.
        float x = at[0] + 125 * ScreenUtil.getScreenWidth(k) / 1920, y = at[1] + 182 * ScreenUtil.getScreenHeight(k) / 1080;
        // A down and an up at the same point make one key tap; the server should get a press line
        // ending in "d" and then a release line ending in "u".
        touch(keyboard, MotionEvent.ACTION_DOWN, x, y);
        touch(keyboard, MotionEvent.ACTION_UP, x, y);
        await("key  9[R] ESC d");
        await("key  9[R] ESC u");

        TextView russian = k.findViewById(R.id.bt_russian), english = k.findViewById(R.id.bt_english);
        russian.performClick();
        assertEquals(Color.WHITE, russian.getCurrentTextColor());
        assertEquals(Color.parseColor("#606060"), english.getCurrentTextColor());

        // Hiding the keyboard makes the mouse buttons and the touch area usable, and both are
        // tested below.
        k.findViewById(R.id.bt_hide).performClick();
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        assertEquals(View.VISIBLE, k.findViewById(R.id.ll_mousebuttons).getVisibility());
        View left = k.findViewById(R.id.iv_mouse_left);
        // The event is dispatched straight to the button, so (5, 5) is in the button's own
        // coordinates, near its top-left corner.
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        await("mos  5R l d");
        await("mos  5R l u");
        swipe(k.findViewById(R.id.al_vtouch));
        await("mos  6m 22 0");
    }

    @Test
    public void gamePadSendsKeysAndGameKeysChangesWhatAButtonSends() throws Exception {
        controlActivity c = connect().get();
        c.findViewById(R.id.game).performClick();
        ActivityController<GameActivity> gc = open(c, GameActivity.class);
        press(gc.get(), R.id.bt_up, MotionEvent.ACTION_DOWN);
        press(gc.get(), R.id.bt_up, MotionEvent.ACTION_UP);
        await("key  8[R] UP d");
        await("key  8[R] UP u");

        // The key config screen edits which key bt_up sends: bt_cus_up chooses the up slot, and
        // bt_a assigns A to it.
        gc.get().findViewById(R.id.bt_keyconfig).performClick();
        GameKeys keys = open(gc.get(), GameKeys.class).get();
        keys.findViewById(R.id.bt_cus_up).performClick();
        keys.findViewById(R.id.bt_a).performClick();
        keys.finish();
        // The new mapping is only expected to apply once GameActivity goes through pause and
        // resume, which the controller drives here; the same bt_up press then sends "a" instead of
        // UP.
        gc.pause().resume();
        press(gc.get(), R.id.bt_up, MotionEvent.ACTION_DOWN);
        press(gc.get(), R.id.bt_up, MotionEvent.ACTION_UP);
        await("key  7[R] a d");
        await("key  7[R] a u");
    }

    @Test
    public void gamePadSecondFingerPressesAndReleasesItsOwnButton() throws Exception {
        controlActivity c = connect().get();
        c.findViewById(R.id.game).performClick();
        GameActivity g = open(c, GameActivity.class).get();
        press(g, R.id.bt_up, MotionEvent.ACTION_DOWN);
        // POINTER_DOWN with pointer index 1 in the index bits means the second finger, over
        // bt_right, has just gone down while the first finger stays on bt_up.
        pressSecond(g, R.id.bt_up, R.id.bt_right, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        // Index 1 again, so only the second finger lifts, and RT must be released while UP stays
        // held.
        pressSecond(g, R.id.bt_up, R.id.bt_right, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        await("key  8[R] RT u");
        press(g, R.id.bt_up, MotionEvent.ACTION_UP);
        await("key  8[R] UP u");
        // Only lines starting with "key" are compared, so mouse or other traffic cannot break the
        // order check of press, press, release, release.
        assertEquals(List.of("key  8[R] UP d", "key  8[R] RT d", "key  8[R] RT u", "key  8[R] UP u"),
                server.received.stream().filter(l -> l.startsWith("key")).collect(Collectors.toList()));
    }

    @Test
    public void gamePadFirstFingerLiftedFirstReleasesItsOwnButton() throws Exception {
        controlActivity c = connect().get();
        c.findViewById(R.id.game).performClick();
        GameActivity g = open(c, GameActivity.class).get();
        press(g, R.id.bt_up, MotionEvent.ACTION_DOWN);
        pressSecond(g, R.id.bt_up, R.id.bt_right, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        // No index bits means pointer index 0: the first finger, over bt_up, lifts while the
        // second stays on bt_right, so UP is released first.
        pressSecond(g, R.id.bt_up, R.id.bt_right, MotionEvent.ACTION_POINTER_UP);
        await("key  8[R] UP u");
        // The remaining finger now lifts as a plain one-pointer ACTION_UP at the centre of
        // bt_right.
        press(g, R.id.bt_right, MotionEvent.ACTION_UP);
        await("key  8[R] RT u");
        assertEquals(List.of("key  8[R] UP d", "key  8[R] RT d", "key  8[R] UP u", "key  8[R] RT u"),
                server.received.stream().filter(l -> l.startsWith("key")).collect(Collectors.toList()));
    }

    @Test
    public void settingsAreSavedAndChangeTheControlScreen() throws Exception {
        ActivityController<controlActivity> cc = connect();
        cc.get().findViewById(R.id.iv_menu).performClick();
        settingsActivity s = open(cc.get(), settingsActivity.class).get();
        // Each row click toggles its switch, turning on left-handed mode and the scroll bar.
        s.findViewById(R.id.rl_lefthanded).performClick();
        s.findViewById(R.id.rl_scrollbar).performClick();
        assertTrue(((SwitchMaterial) s.findViewById(R.id.cb_general_lefthanded)).isChecked());
        SeekBar speed = s.findViewById(R.id.sb_mouse);
        speed.setProgress(100);
        // setProgress called from code does not call onStopTrackingTouch, so the listener is
        // called directly to reach the code that runs when a drag ends.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        s.finish();
        // Pause and resume bring the control screen back after settings closes, and the new values
        // must take effect then.
        cc.pause().resume();

        controlActivity c = cc.get();
        assertEquals(View.VISIBLE, c.findViewById(R.id.scrollbar).getVisibility());
        // left-handed: the left button clicks right
        View left = c.findViewById(R.id.iv_mouse_left);
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        await("mos  5R r d");
        await("mos  5R r u");
        // A 100 ms wait returning null shows that no left-press line arrived alongside the right
        // one.
        assertNull(server.await("mos  5R l d", 100));
        // speed 100 moves 20 px by 150/100
        swipe(c.findViewById(R.id.mac_touchpad_view));
        // With speed 100 the 20 px swipe becomes 20 * 150 / 100 = 30.
        await("mos  6m 30 0");
    }

    @Test
    public void sliderLetGoWithoutMovingKeepsItsOwnValue() {
        // Settings is built on its own, with no server and no control screen.
        settingsActivity s = Robolectric.buildActivity(settingsActivity.class).setup().get();
        SeekBar speed = s.findViewById(R.id.sb_mouse), scroll = s.findViewById(R.id.sb_scroll);
        speed.setProgress(100);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        // The scroll bar is let go without moving; it must save its own progress (60), not the 100
        // just set on the speed bar.
        shadowOf(scroll).getOnSeekBarChangeListener().onStopTrackingTouch(scroll);
        assertEquals(100, sharedData.getDefault(s).getInt("progress", 0));
        assertEquals(60, sharedData.getDefault(s).getInt("scroll", 0));
    }

    @Test
    public void backgroundChosenInSettingsIsTheTouchpadBackground() throws Exception {
        ActivityController<controlActivity> cc = connect();
        cc.get().findViewById(R.id.iv_menu).performClick();
        settingsActivity s = open(cc.get(), settingsActivity.class).get();
        RecyclerView grid = s.findViewById(R.id.cv_list);
        // Grid position 1 is stored as lastbg 1, and after resume the touchpad background is
        // touchbg_blue.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, sharedData.getDefault(s).getInt("lastbg", 0));
        s.finish();
        cc.pause().resume();
        assertEquals(R.drawable.touchbg_blue,
                shadowOf(((android.widget.ImageView) cc.get().findViewById(R.id.all_bg)).getDrawable()).getCreatedFromResId());

        // the last item is a custom image, picked from the documents
        cc.get().findViewById(R.id.iv_menu).performClick();
        s = open(cc.get(), settingsActivity.class).get();
        grid = s.findViewById(R.id.cv_list);
        // Position 3 asks for a document with startActivityForResult instead of choosing a
        // built-in background.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // An all-white picture with no code is enough here; only its file Uri matters.
        Uri image = Uri.fromFile(picture(null, 0, 0, 0));
        // Delivers RESULT_OK with the picked Uri to settings as the result of the pick request.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        // The Uri is stored as its string form, and lastbg moves to 3.
        assertEquals(image.toString(), sharedData.getDefault(s).getString("custouchpadbg", ""));
        assertEquals(3, sharedData.getDefault(s).getInt("lastbg", 0));
    }

    @Test
    public void scanSendsTheTextOfACodeAndNothingForAPictureWithout() throws Exception {
        // The first picture has no code in it.
        System.setProperty("standin.camera.image", picture(null, 0, 0, 0).getPath());
        ScanActivity scan = openScan();
        // One second of looper time lets the scan run on the plain picture; nothing may be sent or
        // added to the history.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ScanHistoryManager.getHistory(scan).isEmpty());

        // The code spans x 200..439 and y 120..359, so its centre (320, 240) is the centre of the
        // 640x480 picture.
        System.setProperty("standin.camera.image", picture("hello scan", 200, 120, 240).getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await("utf8 hello scan");
        await("key  3RTN");
        // The code must be sent once even though the scan keeps running over the same picture.
        assertEquals(1, server.received.stream().filter(l -> l.startsWith("utf8")).count());
        assertEquals("hello scan", ScanHistoryManager.getHistory(scan).get(0));
    }

    @Test
    public void scanIgnoresACodeOutsideTheMiddleOfThePicture() throws Exception {
        // The code fills only x 0..119 and y 0..119, the top-left corner, far from the centre
        // (320, 240).
        System.setProperty("standin.camera.image", picture("corner", 0, 0, 120).getPath());
        ScanActivity scan = openScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ScanHistoryManager.getHistory(scan).isEmpty());
        assertNull(server.await("utf8", 200));
    }

    @Test
    public void scanHistoryEntryIsSentAgainAsTextToWindows() throws Exception {
        // Replaces the field before openScan connects, so the control screen talks to a server
        // reporting "windows".
        server = new DesktopServer(1978, "testpc", "windows", null, null);
        ScanActivity scan = openScan();
        ScanHistoryManager.saveResult(scan, "line1\nline2");
        ScanHistoryManager.saveResult(scan, "second");
        // Saving the same text again does not add a second entry: the list below holds 2 items,
        // and the repeated text is item 0.
        ScanHistoryManager.saveResult(scan, "line1\nline2");
        scan.findViewById(R.id.historyBtn).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.historyListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("line1\nline2", list.getAdapter().getItem(0));
        // Clicking the entry sends its text again, with no new scan.
        list.performItemClick(null, 0, 0);
        // Windows takes the text with its line breaks written as \n
        await("utf8text   12line1\\nline2");
        await("key  3RTN");
        // Sending from the history also closes the sheet.
        assertFalse(sheet.isShowing());
    }

    private ScanActivity openScan() throws Exception {
        // The camera feature and the camera permission are set before the scan screen opens.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controlActivity c = connect().get();
        c.findViewById(R.id.iv_scan).performClick();
        ScanActivity scan = open(c, ScanActivity.class).get();
        // Flushes work the scan screen posted during setup, so its history button and scanning are
        // ready.
        idle();
        return scan;
    }

    /** Starts the desktop-server stand-in and the control screen, and waits until it is connected. */
    private ActivityController<controlActivity> connect() throws Exception {
        server.start();
        Intent intent = new Intent(app, controlActivity.class)
                .putExtra("serverIP", "127.0.0.1").putExtra("serverName", "testpc");
        ActivityController<controlActivity> cc = Robolectric.buildActivity(controlActivity.class, intent).setup();
        // Polls the private isConnected field by reflection up to 200 times, sleeping 20 ms and
        // idling the main looper each round so posted connection callbacks can run; that is about
        // 4 s at most.
        for (int i = 0; i < 200 && !(Boolean) ReflectionHelpers.getField(cc.get(), "isConnected"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("connected", ReflectionHelpers.getField(cc.get(), "isConnected"));
        return cc;
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        idle();
        // Takes the next recorded start intent and checks it targets the expected class before
        // building that screen with it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private void await(String line) throws InterruptedException {
        // server.await returns null on timeout, as the assertNull checks elsewhere rely on; the
        // message lists every received line for diagnosis.
        assertNotNull(line + " in " + server.received, server.await(line, 3000));
    }

    private static void idle() {
        // Runs only tasks due now on the main looper, without moving its clock; idleFor is used
        // where delayed work must run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down time and event time both now, at view-local
        // coordinates, since it is dispatched straight to the view.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One finger moves 20 px to the right. */
    private static void swipe(View pad) {
        long t = SystemClock.uptimeMillis();
        // Each step is {action, x, time offset}: down at x 100 at t, move to 120 at t+50, up at
        // 120 at t+60, with y fixed at 100, for a net 20 px right.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100, 0}, {MotionEvent.ACTION_MOVE, 120, 50}, {MotionEvent.ACTION_UP, 120, 60}}) {
            MotionEvent e = MotionEvent.obtain(t, t + step[2], step[0], step[1], 100, 0);
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A touch on the game pad at the middle of a button (the pad's touch layer lies over them). */
    private static void press(Activity game, int button, int action) {
        View layer = game.findViewById(R.id.iv_touch), b = game.findViewById(button);
        int[] l = new int[2], p = new int[2];
        layer.getLocationOnScreen(l);
        b.getLocationOnScreen(p);
        // Turns the button's screen position into the layer's coordinates and adds half its size.
        // For example, a layer at (0, 100) and an 80x60 button at (40, 160) give (80, 190).
        touch(layer, action, p[0] - l[0] + b.getWidth() / 2f, p[1] - l[1] + b.getHeight() / 2f);
    }

    /** The first finger stays on one button while the second goes down or up on another. */
    private static void pressSecond(Activity game, int first, int second, int action) {
        View layer = game.findViewById(R.id.iv_touch);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        int[] l = new int[2];
        layer.getLocationOnScreen(l);
        int i = 0;
        for (int id : new int[]{first, second}) {
            View b = game.findViewById(id);
            int[] p = new int[2];
            b.getLocationOnScreen(p);
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order first, second, so id 1 and pointer index 1 are the
            // second button.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p[0] - l[0] + b.getWidth() / 2f;
            coords[i].y = p[1] - l[1] + b.getHeight() / 2f;
            i++;
        }
        long t = SystemClock.uptimeMillis();
        // Both pointers are always listed, since a pointer-up event still carries the lifting
        // pointer; the arguments are pointer count 2, x and y precision 1, and 0 for all other
        // fields.
        MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        layer.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A white 640x480 picture, with a QR code of text, size x size at left, top, when text is given. */
    private File picture(String text, int left, int top, int size) throws Exception {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // ZXing's encode renders the code into a size x size matrix; a null text leaves qr null
        // and the picture plain white.
        BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // A pixel is black only inside the square and where the matrix bit is set. With
                // left 200, top 120 and size 240, pixel (320, 240) reads matrix cell (120, 120).
                boolean black = qr != null && x >= left && x < left + size && y >= top && y < top + size && qr.get(x - left, y - top);
                img.setRGB(x, y, black ? 0 : 0xffffff);
            }
        }
        // Each call writes a new file in the temporary folder, so earlier pictures remain valid
        // while a property still names them.
        File f = tmp.newFile();
        ImageIO.write(img, "png", f);
        return f;
    }
}
