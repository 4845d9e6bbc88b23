package com.melverix.wifimousefree.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.IConsumerIrService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The start's session: one Robolectric run driven by the steps on standard input (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartSession {
    private static final String PKG = "com.melverix.wifimousefree";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final File out = new File(System.getenv().getOrDefault("START_OUT", "target/start"));
    private Application app;
    private Toast lastToast;
    private ShadowActivity.PermissionsRequest answered;
    private boolean overlaySettings; // the app opened the "draw over other apps" setting
    private int step;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        out.mkdirs();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new PrintingIr());
        // the phone has a camera (filming the image of -Dstandin.camera.image), which the user allowed
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // Robolectric creates no provider that the manifest declares: set them up as a phone would
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers != null ? providers : new ProviderInfo[0]) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(p.name);
            Robolectric.setupContentProvider(cls, p.authority);
        }
        String joined = System.getProperty("start.args", "");
        List<String> args = joined.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(joined.split("\u0001")));
        if (args.isEmpty() || args.get(0).contains("=")) args.add(0, PKG + ".material.MainActivity");
        String kind = args.remove("--service") ? "service" : args.remove("--broadcast") ? "broadcast" : "start";
        args.replaceAll(x -> x.contains(" ") ? '"' + x + '"' : x); // an argument with spaces stays one word of the step
        perform(kind + " " + String.join(" ", args));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            perform(line);
        }
    }

    private void perform(String line) throws Exception {
        step++;
        System.out.println("== step " + step + ": " + line);
        try {
            doStep(line);
        } catch (Exception | AssertionError e) {
            System.out.println("!! " + e);
        }
        settle(400);
        printScreen();
    }

    private void doStep(String line) throws Exception {
        List<String> w = words(line);
        String cmd = w.get(0);
        List<String> a = w.subList(1, w.size());
        switch (cmd) {
            case "start":
                startActivity(intentFor(a), -1);
                break;
            case "service":
                startService(intentFor(a));
                break;
            case "broadcast": {
                Intent i = intentFor(a);
                app.sendBroadcast(i);
                if (i.getComponent() != null) deliverToManifestReceiver(i);
                break;
            }
            case "tap": {
                // a text may have spaces ("tap Log off"); a last word that is a number picks the n-th match
                boolean nth = a.size() > 1 && a.get(a.size() - 1).matches("\\d+");
                find(String.join(" ", nth ? a.subList(0, a.size() - 1) : a), nth ? Integer.parseInt(a.get(a.size() - 1)) : 0).performClick();
                break;
            }
            case "longpress":
                find(String.join(" ", a), 0).performLongClick();
                break;
            case "allow":
            case "deny":
                answerPermission(cmd.equals("allow"));
                break;
            case "item":
                tapItem(a);
                break;
            case "type": {
                EditText e = (EditText) find(a.get(0), 0);
                e.requestFocus();
                e.getText().append(String.join(" ", a.subList(1, a.size())));
                break;
            }
            case "clear":
                ((EditText) find(a.get(0), 0)).setText("");
                break;
            case "ime": {
                String act = a.size() > 1 ? a.get(1) : "go";
                int code = act.equals("done") ? EditorInfo.IME_ACTION_DONE : act.equals("send") ? EditorInfo.IME_ACTION_SEND
                        : act.equals("search") ? EditorInfo.IME_ACTION_SEARCH : EditorInfo.IME_ACTION_GO;
                ((TextView) find(a.get(0), 0)).onEditorAction(code);
                break;
            }
            case "back":
                key("back");
                break;
            case "key":
                key(a.get(0));
                break;
            case "seek":
                seek((SeekBar) find(a.get(0), 0), Integer.parseInt(a.get(1)));
                break;
            case "menu":
                menu(String.join(" ", a));
                break;
            case "touch":
                touch(find(a.get(0), 0), a.subList(1, a.size()));
                break;
            case "click": {
                View v = find(a.get(0), 0);
                touch(v, Arrays.asList("down", a.get(1), a.get(2)));
                touch(v, Arrays.asList("up", a.get(1), a.get(2)));
                break;
            }
            case "drag":
                drag(find(a.get(0), 0), a.subList(1, a.size()), 1);
                break;
            case "drag2":
                drag(find(a.get(0), 0), a.subList(1, a.size()), 2);
                break;
            case "wait":
                settle(Long.parseLong(a.get(0)));
                break;
            case "notifications":
                break;
            case "notification":
                openNotification(Integer.parseInt(a.get(0)));
                break;
            case "jobs":
                runJobs();
                break;
            case "print":
                break;
            default:
                System.out.println("!! unknown step: " + cmd
                        + " (start service broadcast tap longpress allow deny item type clear ime back key seek menu touch click drag drag2 wait notifications notification jobs print quit)");
        }
    }

    // ---- components ----

    private Intent intentFor(List<String> a) throws Exception {
        Intent i = new Intent();
        String target = a.isEmpty() ? PKG + ".material.MainActivity" : a.get(0);
        if (target.startsWith(".")) target = PKG + target;
        if (classExists(target)) {
            i.setComponent(new ComponentName(app, target));
        } else {
            i.setAction(target);
        }
        for (String kv : a.subList(Math.min(1, a.size()), a.size())) {
            int eq = kv.indexOf('=');
            String k = kv.substring(0, eq), v = kv.substring(eq + 1);
            if (k.endsWith(":int")) i.putExtra(k.substring(0, k.length() - 4), Integer.parseInt(v));
            else if (k.endsWith(":long")) i.putExtra(k.substring(0, k.length() - 5), Long.parseLong(v));
            else if (k.endsWith(":bool")) i.putExtra(k.substring(0, k.length() - 5), Boolean.parseBoolean(v));
            else i.putExtra(k, v);
        }
        return i;
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        c.setup();
        System.out.println("-> started activity " + cls.getName());
    }

    private void startService(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        if (FirebaseMessagingService.class.isAssignableFrom(cls) && intent.getAction() == null) {
            // a push message arrives as the push receiver gets it; the library hands it to the service
            new FcmBroadcastProcessor(app).process(new Intent(intent).setComponent(null)
                    .setAction("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
            System.out.println("-> push message delivered");
            return;
        }
        Service s = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
        services.add(s);
        System.out.println("-> started service " + cls.getName());
    }

    private void deliverToManifestReceiver(Intent i) throws Exception {
        Object r = Class.forName(i.getComponent().getClassName()).getDeclaredConstructor().newInstance();
        if (r instanceof android.content.BroadcastReceiver) ((android.content.BroadcastReceiver) r).onReceive(app, i);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Follows what the app started, finished or stopped since the last look. */
    private void follow() throws Exception {
        for (int guard = 0; guard < 20; guard++) {
            Activity top = top();
            Intent started = shadowOf(app).getNextStartedActivity();
            ShadowActivity.IntentForResult next = top != null ? shadowOf(top).peekNextStartedActivityForResult() : null;
            if (next != null && started != null && next.intent.filterEquals(started)) shadowOf(top).getNextStartedActivityForResult();
            else next = null;
            if (started != null) {
                ComponentName cn = started.getComponent();
                if (cn == null && started.getAction() != null) {
                    overlaySettings |= started.getAction().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    System.out.println("-> intent " + started.getAction() + (started.getData() != null ? " " + started.getData() : "")
                            + extrasText(started));
                } else if (cn != null && cn.getPackageName().equals(PKG) || cn != null && classExists(cn.getClassName())) {
                    startActivity(started, next != null ? next.requestCode : -1);
                } else {
                    System.out.println("-> intent for " + cn);
                }
                continue;
            }
            Intent svc = shadowOf(app).getNextStartedService();
            if (svc != null) {
                if (svc.getComponent() != null && classExists(svc.getComponent().getClassName())) startService(svc);
                continue;
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                for (Service s : new ArrayList<>(services)) {
                    if (stopped.getComponent() != null && s.getClass().getName().equals(stopped.getComponent().getClassName())) {
                        s.onDestroy();
                        services.remove(s);
                        System.out.println("-> stopped service " + s.getClass().getName());
                    }
                }
                continue;
            }
            if (top != null && top.isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                int rc = requestCodes.remove(requestCodes.size() - 1);
                int resultCode = shadowOf(top).getResultCode();
                Intent data = shadowOf(top).getResultIntent();
                c.pause().stop().destroy();
                System.out.println("-> finished " + top.getClass().getName());
                Activity below = top();
                if (below != null) {
                    if (rc >= 0) shadowOf(below).receiveResult(new Intent(top.getIntent()), resultCode, data);
                    stack.get(stack.size() - 1).restart().resume();
                }
                continue;
            }
            break;
        }
    }

    // ---- views ----

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        roots.addAll(overlays());
        return roots;
    }

    /** Windows the app floats over other apps (the number pad), which need the overlay permission. */
    private List<View> overlays() {
        List<View> views = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) views.add(v);
        return views;
    }

    private View find(String key, int nth) {
        List<View> hits = new ArrayList<>();
        for (View root : roots()) collect(root, key, hits);
        if (hits.size() <= nth) throw new IllegalArgumentException("no view '" + key + "' on the screen");
        return hits.get(nth);
    }

    private void collect(View v, String key, List<View> hits) {
        if (!v.isShown()) return;
        String name = idName(v);
        boolean textHit = v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(key);
        if (key.equals(name) || textHit) {
            View target = v;
            while (textHit && !target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            hits.add(target.isClickable() ? target : v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), key, hits);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void tapItem(List<String> a) {
        View list = a.size() > 1 ? find(a.get(0), 0) : firstList();
        int pos = Integer.parseInt(a.get(a.size() - 1));
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            if (h == null) {
                rv.scrollToPosition(pos);
                settle(100);
                h = rv.findViewHolderForAdapterPosition(pos);
            }
            if (!clickable(h.itemView)) h.itemView.performClick();
        } else {
            AdapterView<?> av = (AdapterView<?>) list;
            View child = av.getChildAt(pos - av.getFirstVisiblePosition());
            av.performItemClick(child, pos, av.getItemIdAtPosition(pos));
        }
    }

    /** Clicks the first view of an item, itself or within, that has a click listener. */
    private static boolean clickable(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickable(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private View firstList() {
        for (View root : roots()) {
            View l = firstList(root);
            if (l != null) return l;
        }
        throw new IllegalArgumentException("no list on the screen");
    }

    private View firstList(View v) {
        if (!v.isShown()) return null;
        if (v instanceof RecyclerView || v instanceof AdapterView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private void key(String name) {
        int code;
        switch (name.toLowerCase(Locale.ROOT)) {
            case "back": code = KeyEvent.KEYCODE_BACK; break;
            case "volume_up": case "volumeup": code = KeyEvent.KEYCODE_VOLUME_UP; break;
            case "volume_down": case "volumedown": code = KeyEvent.KEYCODE_VOLUME_DOWN; break;
            case "enter": code = KeyEvent.KEYCODE_ENTER; break;
            case "del": case "backspace": code = KeyEvent.KEYCODE_DEL; break;
            case "menu": code = KeyEvent.KEYCODE_MENU; break;
            default: code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase(Locale.ROOT));
        }
        // a key goes down and up to the dialog or the activity's window, as on a phone (Back too)
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code), up = new KeyEvent(KeyEvent.ACTION_UP, code);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
            return;
        }
        Activity top = top();
        View focus = top.getCurrentFocus();
        if (focus != null && (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DEL)) {
            focus.dispatchKeyEvent(down);
            focus.dispatchKeyEvent(up);
        } else {
            top.dispatchKeyEvent(down);
            top.dispatchKeyEvent(up);
        }
    }

    /** Answers the permission prompt of the screen as the user would: the permission is given or refused. */
    private void answerPermission(boolean allow) {
        Activity top = top();
        if (overlaySettings) { // the user turns the setting on or leaves it off, and comes back
            overlaySettings = false;
            ShadowSettings.setCanDrawOverlays(allow);
            return;
        }
        ShadowActivity.PermissionsRequest r = shadowOf(top).getLastRequestedPermission();
        if (r == null || r == answered) throw new IllegalStateException("no permission prompt");
        answered = r;
        if (allow) shadowOf(app).grantPermissions(r.requestedPermissions);
        else shadowOf(app).denyPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    private void seek(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        if (l != null) l.onStartTrackingTouch(bar);
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                ReflectionHelpers.ClassParameter.from(int.class, progress),
                ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        if (l != null) l.onStopTrackingTouch(bar);
    }

    private void menu(String key) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = findItem(popup.getMenu(), key);
            popup.dismiss();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            return;
        }
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        if (window != null && window.isShowing()) {
            ListView list = (ListView) firstList(window.getContentView());
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object it = list.getAdapter().getItem(i);
                if (it instanceof MenuItem && menuItemIs((MenuItem) it, key)) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    return;
                }
            }
        }
        Activity top = top();
        Menu menu = shadowOf(top).getOptionsMenu();
        if (menu == null) {
            top.openOptionsMenu();
            menu = shadowOf(top).getOptionsMenu();
        }
        MenuItem item = findItem(menu, key);
        top.onOptionsItemSelected(item);
    }

    private MenuItem findItem(Menu menu, String key) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menuItemIs(menu.getItem(i), key)) return menu.getItem(i);
        }
        throw new IllegalArgumentException("no menu item '" + key + "'");
    }

    private boolean menuItemIs(MenuItem it, String key) {
        String name = it.getItemId() > 0 ? app.getResources().getResourceEntryName(it.getItemId()) : "";
        return key.equals(name) || key.equalsIgnoreCase(String.valueOf(it.getTitle()));
    }

    private void touch(View v, List<String> a) {
        int action = a.get(0).equals("down") ? MotionEvent.ACTION_DOWN : a.get(0).equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(a.get(1)), Float.parseFloat(a.get(2)), 0));
    }

    /** drag V x1 y1 x2 y2 [steps]: fingers down at (x1,y1), moved to (x2,y2), up; two fingers side by side for drag2. */
    private void drag(View v, List<String> a, int fingers) {
        float x1 = Float.parseFloat(a.get(0)), y1 = Float.parseFloat(a.get(1)), x2 = Float.parseFloat(a.get(2)), y2 = Float.parseFloat(a.get(3));
        int steps = a.size() > 4 ? Integer.parseInt(a.get(4)) : 10;
        long t0 = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(t0, t0, MotionEvent.ACTION_DOWN, 1, x1, y1));
        if (fingers == 2) v.dispatchTouchEvent(event(t0, t0 + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x1, y1));
        for (int s = 1; s <= steps; s++) {
            settle(20);
            float x = x1 + (x2 - x1) * s / steps, y = y1 + (y2 - y1) * s / steps;
            v.dispatchTouchEvent(event(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fingers, x, y));
        }
        if (fingers == 2) v.dispatchTouchEvent(event(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x2, y2));
        v.dispatchTouchEvent(event(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, x2, y2));
    }

    private static MotionEvent event(long down, long time, int action, int fingers, float x, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int f = 0; f < fingers; f++) {
            props[f] = new MotionEvent.PointerProperties();
            props[f].id = f;
            props[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[f] = new MotionEvent.PointerCoords();
            coords[f].x = x + f * 60;
            coords[f].y = y;
            coords[f].pressure = 1;
            coords[f].size = 1;
        }
        return MotionEvent.obtain(down, time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The phone's infrared emitter (a device): prints each pattern it is asked to send. */
    static class PrintingIr extends Binder implements IConsumerIrService {
        PrintingIr() {
            attachInterface(this, "android.hardware.IConsumerIrService");
        }

        @Override public boolean hasIrEmitter() { return true; }
        @Override public void transmit(String pkg, int carrier, int[] pattern) {
            System.out.println("ir: " + carrier + " Hz " + Arrays.toString(pattern));
        }
        @Override public int[] getCarrierFrequencies() { return new int[]{30000, 60000}; }
        @Override public IBinder asBinder() { return this; }
    }

    // ---- notifications and jobs ----

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void openNotification(int n) throws Exception {
        PendingIntent pi = notifications().get(n).contentIntent;
        pi.send();
    }

    private void runJobs() throws Exception {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : js.getAllPendingJobs()) {
            @SuppressWarnings("unchecked")
            Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            JobService service = Robolectric.buildService(cls).create().get();
            Constructor<?> widest = null;
            for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
                if (widest == null || c.getParameterCount() > widest.getParameterCount()) widest = c;
            }
            Object[] values = new Object[widest.getParameterCount()];
            Class<?>[] types = widest.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                values[i] = types[i] == int.class ? (Object) (i == 2 ? job.getId() : 0) : types[i] == boolean.class ? (Object) false
                        : types[i] == long.class ? (Object) 0L : types[i] == android.os.PersistableBundle.class ? job.getExtras() : null;
            }
            widest.setAccessible(true);
            System.out.println("-> job " + job.getId() + " " + cls.getName() + " onStartJob=" + service.onStartJob((JobParameters) widest.newInstance(values)));
        }
    }

    // ---- the screen ----

    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                follow();
                Thread.sleep(20);
            } catch (Exception e) {
                System.out.println("!! " + e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void printScreen() throws Exception {
        Activity top = top();
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            lastToast = t;
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("toast: " + (text == null && t.getView() != null ? texts(t.getView()) : text));
        }
        List<Notification> ns = notifications();
        for (int i = 0; i < ns.size(); i++) {
            Notification n = ns.get(i);
            System.out.println("notification " + i + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            StringBuilder b = new StringBuilder("popup menu:");
            for (int i = 0; i < popup.getMenu().size(); i++) b.append(" [").append(popup.getMenu().getItem(i).getTitle()).append(']');
            System.out.println(b);
        }
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        if (window != null && window.isShowing()) {
            StringBuilder b = new StringBuilder("popup menu:");
            View list = firstList(window.getContentView());
            for (int i = 0; list instanceof ListView && i < ((ListView) list).getAdapter().getCount(); i++) {
                Object it = ((ListView) list).getAdapter().getItem(i);
                b.append(" [").append(it instanceof MenuItem ? ((MenuItem) it).getTitle() : it).append(']');
            }
            System.out.println(b);
        }
        if (top == null) return;
        System.out.println("-- screen: " + top.getClass().getName());
        ShadowActivity.PermissionsRequest r = shadowOf(top).getLastRequestedPermission();
        if (r != null && r != answered) System.out.println("-- permission prompt: " + String.join(", ", r.requestedPermissions) + " (allow | deny)");
        if (overlaySettings) System.out.println("-- settings: draw over other apps (allow | deny)");
        Dialog d = ShadowDialog.getLatestDialog();
        View root = top.getWindow().getDecorView();
        print(root, "  ");
        boolean dialog = d != null && d.isShowing() && d.getWindow() != null;
        if (dialog) {
            System.out.println("-- dialog: " + d.getClass().getName());
            print(d.getWindow().getDecorView(), "  ");
        }
        for (View v : overlays()) {
            System.out.println("-- floating window:");
            print(v, "  ");
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        root.draw(c);
        if (dialog) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x66000000);
            c.save();
            c.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
            dv.draw(c);
            c.restore();
        }
        for (View v : overlays()) { // placed by its gravity, as the window manager places it
            Rect at = new Rect();
            Gravity.apply(((WindowManager.LayoutParams) v.getLayoutParams()).gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, w, h), at);
            c.save();
            c.translate(at.left, at.top);
            v.draw(c);
            c.restore();
        }
        File f = new File(out, String.format(Locale.ROOT, "step-%03d.png", step));
        try (FileOutputStream o = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("-- png: " + f.getPath());
    }

    private void print(View v, String indent) {
        if (!v.isShown()) return;
        String id = idName(v);
        String label = null;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) text = "(" + tv.getHint() + ")";
            if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " [on]" : " [off]";
            if (!text.isEmpty()) label = text.replace('\n', ' ');
        } else if (v instanceof SeekBar) {
            label = "seek " + ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax();
        } else if (v instanceof ImageView && id != null && v.isClickable()) {
            label = "(image)";
        }
        if (label != null) System.out.println(indent + (id != null ? "[" + id + "] " : "") + label);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean list = v instanceof RecyclerView || v instanceof AdapterView;
            if (list) System.out.println(indent + (id != null ? "[" + id + "] " : "") + "list:");
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                if (list) {
                    int pos = v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(child)
                            : ((AdapterView<?>) v).getPositionForView(child);
                    System.out.println(indent + "  #" + pos);
                }
                print(child, indent + (list ? "    " : ""));
            }
        }
    }

    /** The texts of a view that is not on a window (a toast's own view). */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(' ').append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString().trim();
    }

    private static String extrasText(Intent i) {
        if (i.getExtras() == null) return "";
        StringBuilder b = new StringBuilder();
        for (String k : i.getExtras().keySet()) b.append(' ').append(k).append('=').append(i.getExtras().get(k));
        return b.toString();
    }

    private static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char ch : line.toCharArray()) {
            if (ch == '"') quoted = !quoted;
            else if (ch == ' ' && !quoted) {
                if (cur.length() > 0) w.add(cur.toString());
                cur.setLength(0);
            } else cur.append(ch);
        }
        if (cur.length() > 0) w.add(cur.toString());
        return w;
    }
}
