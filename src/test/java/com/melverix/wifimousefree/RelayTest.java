/*
 * Robolectric tests for the remote tab of MainActivity, which lists computers reached through a
 * relay and sends them commands such as logoff, sleep, reboot and paste. setUp starts a
 * RelayServer on port 8002 with the account office and password secret. Tests check what the relay
 * logged in received and executed, plus the toasts, dialogs and saved values the app shows.
 * openRemoteTab and addComputer drive the UI as a user would. Commands are gated by the file
 * explorer flag, which tests set directly through freePaid. tearDown destroys the launcher, stops
 * the relay and puts back an infrared service with no emitter.
 */
package com.melverix.wifimousefree;

import com.melverix.wifimousefree.testing.FreshApp;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.melverix.wifimousefree.fragment.remoteSmartFragment;
import com.melverix.wifimousefree.material.MainActivity;
import com.melverix.wifimousefree.material.mainFragment;
import com.melverix.wifimousefree.util.ClipboardService;
import com.melverix.wifimousefree.util.SharedViewModel;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.RelayServer;

/** The remote tab: computers over the relay, its commands behind the purchase gate, the toolbar service. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Started in setUp before any activity, so the first status query already finds it.
     */
    private RelayServer relay;
    private Application app;
    /**
     * Held so tearDown can destroy the launcher; a test that destroys it itself sets it to null.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        relay = new RelayServer(8002);
        // Registers office with password secret, the pair most tests type into addComputer.
        relay.addAccount("office", "secret", true);
        relay.start();
    }

    @After
    public void tearDown() {
        // Leaves no launcher running: its computer search would go on into the next test.
        if (main != null) main.pause().stop().destroy();
        // Always stopped, as setUp always starts one.
        relay.stop();
        // An emitter that a test adds stays for the tests after it: none again.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new LauncherTest.FakeIr() {
            @Override public boolean hasIrEmitter() { return false; }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        // Unlike the other helpers, this wait never fails and only runs due tasks without moving
        // the clock. After 8000 ms it simply returns, and the caller's own assert reports the
        // failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // A final idle runs whatever the last round's background work posted.
        idle();
    }

    private static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when there is no toast or the toast has no custom view; only the app's
        // custom toast view contains toast_content.
        if (t == null || t.getView() == null) return null;
        return ((TextView) t.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** Starts the launcher and selects its "remote" tab, as a user does. */
    private remoteSmartFragment openRemoteTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        idle();
        // This local named main hides the field of the same name inside the method.
        mainFragment main = null;
        // If several mainFragment instances exist, the last one found is kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof mainFragment) main = (mainFragment) f;
        TabLayout tabs = main.requireView().findViewById(R.id.device_tab);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (app.getString(R.string.remote).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        idle();
        // The remote fragment is looked for only after the select, since selecting the tab is what
        // creates it.
        for (Fragment f : main.getChildFragmentManager().getFragments())
            if (f instanceof remoteSmartFragment) return (remoteSmartFragment) f;
        throw new AssertionError("no remote tab");
    }

    private static void addComputer(remoteSmartFragment tab, String name, String password) {
        // Opens the add dialog, fills in name and password, and confirms. The first test shows
        // that this saves the computer and selects it.
        tab.requireView().findViewById(R.id.iv_add_item).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_dialog_input_name)).setText(name);
        ((EditText) d.findViewById(R.id.edt_dialog_input)).setText(password);
        d.findViewById(R.id.btn_dialog_ok).performClick();
        idle();
    }

    private static int statusRes(View status) {
        // Returns the resource id the status background was created from, so online and offline
        // are told apart by drawable id.
        return shadowOf(status.getBackground()).getCreatedFromResId();
    }

    @Test
    public void addedComputerIsKeptAndShownOnlineWithoutPurchase() throws Exception {
        // With an infrared emitter the remote tab is the third page, not yet made when first opened.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new LauncherTest.FakeIr());
        // Adds office, then destroys the launcher, so the second open can rely only on what was
        // saved.
        addComputer(openRemoteTab(), "office", "secret");
        main.pause().stop().destroy();
        // Clears the relay's log so the query awaited below must come from the second start.
        relay.received.clear();

        remoteSmartFragment tab = openRemoteTab();
        View status = tab.requireView().findViewById(R.id.iv_status);
        // Status comes over the network, so the status view is polled until it shows the online
        // drawable.
        waitFor(() -> statusRes(status) == R.drawable.remoteonline);
        assertEquals(R.drawable.remoteonline, statusRes(status));
        // The relay receives the name as the MD5 hash that RelayServer.md5 computes.
        assertNotNull(relay.await("query " + RelayServer.md5("office"), 100));
        assertEquals("office", ((TextView) tab.requireView().findViewById(R.id.tv_computer_name)).getText().toString());
        // After a single add, both the list and the selection hold office.
        assertEquals("office", sharedData.getDefault(app).getString("remotelist", ""));
        assertEquals("office", sharedData.getDefault(app).getString("selectremote", ""));
    }

    @Test
    public void unpaidCommandStartsPurchaseFlowAndSendsNothing() throws Exception {
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        // Without the flag, logoff posts fileexplorer to the shared view model, the message the
        // test reads as the start of the purchase flow.
        tab.requireView().findViewById(R.id.ll_logout).performClick();
        idle();

        SharedViewModel vm = new ViewModelProvider(tab.requireActivity()).get(SharedViewModel.class);
        assertEquals("fileexplorer", vm.getMessage().getValue());
        // Waits 300 ms of real time, so any send would have reached the relay before the check
        // that none did.
        Thread.sleep(300);
        assertNull(relay.await("control", 0));
        freePaid fp = new freePaid(app);
        assertFalse(fp.isPaidVersion() || fp.isFileExplorer());
    }

    @Test
    public void paidCommandReachesTheComputer() throws Exception {
        new freePaid(app).setFileExplorer(true);
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        tab.requireView().findViewById(R.id.ll_logout).performClick();

        // The reply is handled on another thread; the success toast appears once the reply is
        // back.
        waitFor(() -> app.getString(R.string.commandsuccess).equals(lastToast()));
        assertEquals(app.getString(R.string.commandsuccess), lastToast());
        // The relay gets the name and the password each as an MD5 hash, followed by the command
        // word.
        assertEquals("control " + RelayServer.md5("office") + " " + RelayServer.md5("secret") + " logoff",
                relay.await("control", 0));
        assertTrue(relay.executed.contains("office logoff"));
    }

    @Test
    public void wrongPasswordIsRefusedByTheRelay() throws Exception {
        new freePaid(app).setFileExplorer(true);
        remoteSmartFragment tab = openRemoteTab();
        // With the wrong password the relay still receives the command, but it executes nothing
        // and the app shows the failure toast.
        addComputer(tab, "office", "wrong");
        tab.requireView().findViewById(R.id.ll_sleep).performClick();

        waitFor(() -> app.getString(R.string.commandfailed).equals(lastToast()));
        assertEquals(app.getString(R.string.commandfailed), lastToast());
        assertNotNull(relay.await("control " + RelayServer.md5("office") + " " + RelayServer.md5("wrong") + " sleep", 0));
        assertTrue(relay.executed.isEmpty());
    }

    @Test
    public void rebootAndShutdownRunOnlyOnLongPress() throws Exception {
        new freePaid(app).setFileExplorer(true);
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        View restart = tab.requireView().findViewById(R.id.ll_restart);
        // A plain click only shows a hint toast and sends nothing.
        restart.performClick();
        idle();
        assertEquals(app.getString(R.string.long_press_to_work), lastToast());
        restart.performLongClick();
        waitFor(() -> relay.executed.contains("office reboot"));
        // Exactly one command ran, which confirms the plain click sent none.
        assertEquals(1, relay.executed.size());
    }

    @Test
    public void clipboardPasteSendsTheTextAndAnEmptyClipboardSaysSo() throws Exception {
        new freePaid(app).setFileExplorer(true);
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no primary clip, paste shows the empty-clipboard toast.
        cm.clearPrimaryClip();
        tab.requireView().findViewById(R.id.ll_paste).performClick();
        idle();
        assertEquals(app.getString(R.string.notextonclipboard), lastToast());

        cm.setPrimaryClip(ClipData.newPlainText("t", "hello world"));
        tab.requireView().findViewById(R.id.ll_paste).performClick();
        // The text reaches the relay URL-encoded: the space in hello world becomes %20.
        waitFor(() -> relay.executed.contains("office utf8text hello%20world"));
        assertTrue(relay.executed.contains("office utf8text hello%20world"));
    }

    @Test
    public void pickedComputerIsKept() throws Exception {
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        addComputer(tab, "home", "pw");
        tab.requireView().findViewById(R.id.iv_switch).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View list = sheet.findViewById(R.id.ll_computer_list);
        ((android.view.ViewGroup) list).getChildAt(1).performClick();
        idle();
        assertEquals("home", ((TextView) tab.requireView().findViewById(R.id.tv_computer_name)).getText().toString());
        assertEquals("home", sharedData.getDefault(app).getString("selectremote", ""));
    }

    @Test
    public void toolbarSwitchStartsAndStopsTheService() throws Exception {
        // Granting the notification permission up front means turning the switch on needs only the
        // confirm dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        // Drains the started-services queue, so the read below sees only what the switch starts.
        while (shadowOf(app).getNextStartedService() != null) { }
        SwitchMaterial sw = tab.requireView().findViewById(R.id.switch_remote_toolbar);
        sw.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts ClipboardService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), started.getComponent().getClassName());

        sw.performClick();
        idle();
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Read back with a default of true, so a missing key would fail this assert.
        assertFalse(sharedData.getDefault(app).getBoolean("switch_remote_toolbar", true));
    }

    @Test
    public void toolbarSwitchAfterTheReasonIsShownAsksForThePermission() throws Exception {
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        // The user denied the notification permission once, so the reason is shown first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        ((SwitchMaterial) tab.requireView().findViewById(R.id.switch_remote_toolbar)).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first positive button confirms the switch; this second one, on the reason dialog,
        // asks for the permission.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The request goes through the activity, so its shadow records the permission asked for.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void commandResultAfterLeavingTheTabCrashesNothing() throws Exception {
        new freePaid(app).setFileExplorer(true);
        remoteSmartFragment tab = openRemoteTab();
        addComputer(tab, "office", "secret");
        // A one-slot array lets the lambda record an uncaught exception from any thread.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the default handler so a crash on a background thread is recorded instead of
        // ending the run; the finally block puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            tab.requireView().findViewById(R.id.ll_logout).performClick();
            // Destroys the launcher while the command is still in flight, so its result arrives
            // with no tab to show it.
            main.pause().stop().destroy();
            // Set to null so tearDown does not destroy the launcher a second time.
            main = null;
            waitFor(() -> relay.executed.contains("office logoff"));
            // Leaves 500 ms for the app to handle the reply after the relay has run the command.
            Thread.sleep(500);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void remoteDesktopHostDeletedByAQuickDoubleTapGoesOnce() throws Exception {
        // Two hosts separated by a semicolon, so removing the first one should leave pc2.
        sharedData.getDefault(app).saveString("rdplist", "pc1;pc2");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        mainFragment home = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof mainFragment) home = (mainFragment) f;
        TabLayout tabs = home.requireView().findViewById(R.id.device_tab);
        // The remote desktop tab is the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        androidx.recyclerview.widget.RecyclerView hosts = null;
        for (Fragment f : home.getChildFragmentManager().getFragments())
            if (f instanceof com.melverix.wifimousefree.fragment.remotedesktopFragment) hosts = f.requireView().findViewById(R.id.cv_list);
        View delete = hosts.getChildAt(0).findViewById(R.id.bt_del);
        // Two clicks with no idle between them; only one delete takes effect, so pc2 must survive.
        delete.performClick();
        delete.performClick();
        idle();
        assertEquals("pc2", sharedData.getDefault(app).getString("rdplist", ""));
    }

    @Test
    public void toolbarNotificationPastesOnThePickedComputer() throws Exception {
        new freePaid(app).setFileExplorer(true);
        // Writes the saved state addComputer would make: the list, the password stored under the
        // computer's name, and the selection.
        sharedData.getDefault(app).saveString("remotelist", "office");
        sharedData.getDefault(app).saveString("office", "secret");
        sharedData.getDefault(app).saveString("selectremote", "office");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "abc"));

        // Starts the service with EXTRA_PROMPT set to 1, the start that pastes the clipboard to
        // the selected computer.
        Intent paste = new Intent(app, ClipboardService.class).putExtra(ClipboardService.EXTRA_PROMPT, 1);
        ClipboardService service = Robolectric.buildService(ClipboardService.class, paste).create().startCommand(0, 1).get();
        // The service runs in the foreground, so a foreground notification must have been posted.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        waitFor(() -> relay.executed.contains("office utf8text abc"));
        assertTrue(relay.executed.contains("office utf8text abc"));
    }

    @Test
    public void toolbarNotificationUnpaidSendsNothing() throws Exception {
        // There is no remotelist and no purchase flag, so the paste is refused with a toast and
        // nothing reaches the relay.
        sharedData.getDefault(app).saveString("office", "secret");
        sharedData.getDefault(app).saveString("selectremote", "office");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "abc"));
        Intent paste = new Intent(app, ClipboardService.class).putExtra(ClipboardService.EXTRA_PROMPT, 1);
        Robolectric.buildService(ClipboardService.class, paste).create().startCommand(0, 1);
        idle();
        assertEquals(app.getString(R.string.remote_need_purchase), lastToast());
        Thread.sleep(300);
        assertNull(relay.await("control", 0));
    }
}
