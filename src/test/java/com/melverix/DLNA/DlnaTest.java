/*
 * Sets up a private network once per class, with a media server and a renderer running as child
 * processes. Each test drives the app's activities under Robolectric against them. network must
 * run first, and tearDownHosts kills both processes and deletes the namespace and temp folder.
 * markLog records how long the renderer log is before each test, so rendererSaid returns only what
 * the renderer logged during that test. Test order is not fixed, so each test that needs the
 * servers calls startHosts. The test that stops the media server starts it again before it ends.
 */
package com.melverix.DLNA;

import com.melverix.wifimousefree.testing.FreshApp;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverix.DLNA.activity.LocalRenderActivity;
import com.melverix.DLNA.activity.MediaRenderActivity;
import com.melverix.DLNA.activity.MediaServerActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.material.DLNABrowserActivity;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Browsing a media server (Debian's minidlna) and playing on a renderer (gmediarender). Both run
 * in a network namespace of their own, linked to the test's (run through bin/in-netns) by veth.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * The process id makes the namespace name different for each run, so concurrent runs do not
     * clash.
     */
    private static final String HOSTS = "dlnahosts" + ProcessHandle.current().pid();
    private static File dir;
    private static Process minidlna, renderer;
    private static File rendererLog;
    private long logMark;

    @BeforeClass
    public static void network() throws Exception {
        // The check passes only when every interface is loopback or starts with "dlna", meaning
        // the process already runs inside the namespace that bin/in-netns set up.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            assertTrue("run through bin/in-netns", nif.isLoopback() || nif.getName().startsWith("dlna"));
        // $0 is the interface and $1 its address. Disabling IPv6 may fail, and its errors are
        // discarded. The /24 puts both ends on one subnet, and the extra route sends traffic for
        // that multicast group out through the veth.
        String link = "{ echo 1 > /proc/sys/net/ipv6/conf/$0/disable_ipv6; } 2>/dev/null; ip addr add $1/24 dev $0"
                + " && ip link set $0 up && ip route add 239.255.255.250/32 dev $0";
        sh("ip netns add " + HOSTS + " && ip link add dlna0 type veth peer name dlna1 netns " + HOSTS
                + " && sh -c '" + link + "' dlna0 10.77.0.1 && ip netns exec " + HOSTS
                + " sh -c 'ip link set lo up && " + link + "' dlna1 10.77.0.2");
        dir = Files.createTempDirectory("dlna").toFile();
        new File(dir, "media/Music").mkdirs();
        new File(dir, "local").mkdirs();
        // Three tones at different pitches, so each file is a distinct track.
        wav(new File(dir, "media/Music/beep.wav"), 880);
        wav(new File(dir, "media/Music/tone.wav"), 440);
        wav(new File(dir, "local/local song.wav"), 660);
        // The server is bound to dlna1 on port 8200 and shares only the media folder. Its database
        // and logs go in the temp folder, which tearDownHosts deletes.
        Files.writeString(new File(dir, "minidlna.conf").toPath(), "network_interface=dlna1"
                + "\nport=8200\nmedia_dir=A," + dir + "/media\ndb_dir=" + dir + "/db\nlog_dir=" + dir
                + "\nfriendly_name=Test Media\ninotify=no\n");
        rendererLog = new File(dir, "renderer.log");
        // The audio pipe is a fakesink with sync=true, so playback advances in real time without
        // producing sound. That is what lets the position readings in the tests grow.
        renderer = new ProcessBuilder("ip", "netns", "exec", HOSTS, "gmediarender", "-I", "dlna1", "-f", "Test Renderer",
                "--logfile=" + rendererLog, "--gstout-audiopipe=fakesink sync=true")
                .redirectErrorStream(true).redirectOutput(new File(dir, "renderer.out")).start();
        startMediaServer();
    }

    @AfterClass
    public static void tearDownHosts() throws Exception {
        stopMediaServer();
        if (renderer != null) {
            renderer.destroy();
            renderer.waitFor();
        }
        // The ";" makes the temp folder get removed even when deleting the namespace fails.
        new ProcessBuilder("sh", "-c", "ip netns del " + HOSTS + "; rm -rf " + dir).inheritIO().start().waitFor();
    }

    @Before
    public void markLog() {
        logMark = rendererLog.length();
        // the system creates the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.melverix.wifimousefree.com.squareup.picasso");
    }

    private static void sh(String command) throws Exception {
        // The command text becomes the failure message, and any exit status other than 0 fails the
        // test.
        assertEquals(command, 0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }

    /** 20 s of a sine tone, 8 kHz mono 16 bit. */
    private static void wav(File file, int hz) throws IOException {
        // Writes a little-endian WAV file by hand: DataOutputStream writes big-endian, so each
        // field is reversed. There are 160000 samples at 2 bytes, giving a data size of 320000 and
        // a RIFF size of 320036. The byte rate is 8000 × 2 = 16000, and the block align is 2.
        int samples = 8000 * 20;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++)
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000))));
        }
    }

    private static void startMediaServer() throws Exception {
        // Keeps an already running server, so startHosts can be called from every test.
        if (minidlna != null && minidlna.isAlive())
            return;
        File log = new File(dir, "minidlna.out");
        minidlna = new ProcessBuilder("ip", "netns", "exec", HOSTS, "minidlnad", "-d", "-R",
                "-f", dir + "/minidlna.conf", "-P", dir + "/minidlna.pid").redirectErrorStream(true).redirectOutput(log).start();
        // Polls for up to 100 × 100 ms, i.e. 10 s, for the scan to finish. If the line never
        // appears, it returns anyway, and the next wait decides the outcome.
        for (int i = 0; i < 100 && !read(log).contains("Finished parsing playlists"); i++)
            Thread.sleep(100);
    }

    private static void stopMediaServer() throws Exception {
        if (minidlna != null) {
            minidlna.destroy();
            minidlna.waitFor();
        }
    }

    private static String read(File file) {
        try {
            // A missing or unreadable log reads as empty, so callers that poll keep polling
            // instead of throwing.
            return file.exists() ? Files.readString(file.toPath()) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private String rendererSaid() {
        String log = read(rendererLog);
        // Math.min keeps substring in range if the log is shorter than the mark.
        return log.substring((int) Math.min(logMark, log.length()));
    }

    /** Runs the main looper until the condition holds, for at most ms. */
    private static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static rmapplication app() {
        return (rmapplication) RuntimeEnvironment.getApplication();
    }

    /** The hosts running and found by the app's control point. */
    private static void startHosts() throws Exception {
        startMediaServer();
        // Waits up to 10 s for the app's control point to have both a media server and at least
        // one renderer.
        waitFor(() -> app().getMediaServer() != null && app().getmController().getRendererDeviceList().size() > 0, 10000);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /** Opens the server screen and browses Browse Folders, then Music, to its two tracks. */
    private static ActivityController<MediaServerActivity> openMusic() throws InterruptedException {
        ActivityController<MediaServerActivity> server = Robolectric.buildActivity(MediaServerActivity.class).setup();
        ListView list = server.get().findViewById(R.id.lv_files);
        waitFor(() -> titles(list).contains("Browse Folders"), 5000);
        list.performItemClick(null, titles(list).indexOf("Browse Folders"), 0);
        waitFor(() -> titles(list).equals(List.of("Music")), 5000);
        list.performItemClick(null, 0, 0);
        waitFor(() -> titles(list).equals(List.of("beep", "tone")), 5000);
        return server;
    }

    private static List<String> titles(RecyclerView grid) {
        // Measuring and laying out in a 1000 × 2000 box creates the view holders. Without that,
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private static void click(RecyclerView grid, String title) {
        int i = titles(grid).indexOf(title);
        assertTrue(title + " listed", i >= 0);
        grid.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /**
     * Robolectric does not turn touches into seek-bar drags, so the listener is driven directly.
     * fromUser is true, as it would be for a real drag.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    private static int seconds(TextView time) {
        String[] hms = time.getText().toString().split(":");
        // Only "h:m:s" text is parsed; anything else gives -1. For example, "0:01:05" gives 65.
        return hms.length == 3 ? Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]) : -1;
    }

    @Test
    public void browserListsServerFoldersOpensOnePlaysAnItemOnARendererAndGoesBack() throws Exception {
        startHosts();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DLNABrowserActivity.class).putExtra("mediaserver", "Test Media");
        ActivityController<DLNABrowserActivity> controller = Robolectric.buildActivity(DLNABrowserActivity.class, intent).setup().visible();
        DLNABrowserActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.rv_files);
        TextView path = activity.findViewById(R.id.tv_path);
        assertEquals("Test Media", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        waitFor(() -> titles(grid).contains("Browse Folders"), 5000);
        click(grid, "Browse Folders");
        waitFor(() -> titles(grid).equals(List.of("Music")), 5000);
        click(grid, "Music");
        waitFor(() -> titles(grid).equals(List.of("beep", "tone")), 5000);
        assertEquals("Path: Browse Folders/Music", path.getText().toString());
        click(grid, "beep");
        // Tapping a track in the browser opens the renderer chooser without a local-play row, so
        // row 0 is the first renderer.
        ListView renderers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_renderers);
        assertEquals(List.of("Test Renderer"), titlesOf(renderers));
        renderers.performItemClick(null, 0, 0);
        assertEquals(MediaRenderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back goes up one folder: the grid shows Music again and the path shortens.
        activity.onBackPressed();
        waitFor(() -> titles(grid).equals(List.of("Music")), 5000);
        assertEquals("Path: Browse Folders", path.getText().toString());
        controller.destroy();
    }

    @Test
    public void folderTappedAgainBeforeTheGridIsRedrawnOpensThatFolder() throws Exception {
        startHosts();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DLNABrowserActivity.class).putExtra("mediaserver", "Test Media");
        ActivityController<DLNABrowserActivity> controller = Robolectric.buildActivity(DLNABrowserActivity.class, intent).setup().visible();
        RecyclerView grid = controller.get().findViewById(R.id.rv_files);
        waitFor(() -> titles(grid).contains("Browse Folders"), 5000);
        click(grid, "Browse Folders");
        waitFor(() -> titles(grid).equals(List.of("Music")), 5000);
        click(grid, "Music");
        // the browse ends while the grid still shows "Music", and the user taps it again
        for (int i = 0; i < 250 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DLNABrowserActivity.shareDataThread); i++)
            Thread.sleep(20);
        click(grid, "Music");
        waitFor(() -> titles(grid).equals(List.of("beep", "tone")), 5000);
        // No chooser has been opened, so the second tap was handled as opening the folder and not
        // as playing an item.
        assertEquals(null, ShadowDialog.getLatestDialog());
        controller.destroy();
    }

    @Test
    public void itemPlaysOnRendererAndIsControlled() throws Exception {
        startHosts();
        ActivityController<MediaServerActivity> server = openMusic();
        ListView list = server.get().findViewById(R.id.lv_files);
        list.performItemClick(null, 0, 0);

        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView renderers = chooser.findViewById(R.id.lv_renderers);
        // The server screen does show the local-play row, so renderer 0 is at position 1.
        assertEquals(List.of("Local play", "Test Renderer"), titlesOf(renderers));
        renderers.performItemClick(null, 1, 1);
        Intent intent = shadowOf(server.get()).getNextStartedActivity();
        assertEquals(MediaRenderActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MediaRenderActivity> controller = Robolectric.buildActivity(MediaRenderActivity.class, intent).setup();
        Activity render = controller.get();
        TextView time = render.findViewById(R.id.tv_curtime);
        assertEquals("beep", ((TextView) render.findViewById(R.id.tv_path)).getText().toString());
        waitFor(() -> rendererSaid().contains("TransportState: PLAYING") && seconds(time) >= 1, 8000);
        // The renderer was handed a URI on the media server's own address and port.
        assertTrue(rendererSaid().contains("AVTransportURI: http://10.77.0.2:8200/MediaItems/"));

        // Half of the 20 s track; the position read back passes 10 s, which playing alone does not reach.
        assertTrue(seconds(time) <= 4);
        drag(render.findViewById(R.id.sb_play), 50);
        waitFor(() -> seconds(time) >= 11, 4000);

        render.findViewById(R.id.iv_play).performClick();
        waitFor(() -> rendererSaid().contains("TransportState: PAUSED_PLAYBACK"), 5000);
        // Once paused, the play button shows the play icon.
        waitFor(() -> shadowOf(((ImageView) render.findViewById(R.id.iv_play)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_play_arrow_black_24px, 5000);
        render.findViewById(R.id.iv_play).performClick();
        // Resuming logs PLAYING again after the PAUSED_PLAYBACK entry.
        waitFor(() -> rendererSaid().lastIndexOf("TransportState: PLAYING") > rendererSaid().indexOf("PAUSED_PLAYBACK"), 5000);

        SeekBar volume = render.findViewById(R.id.sb_volume);
        drag(volume, 40);
        waitFor(() -> rendererSaid().contains("Volume: 40"), 5000);
        // After the bar is forced to 0, the screen puts it back to 40, which shows the bar follows
        // the volume on the renderer.
        volume.setProgress(0);
        waitFor(() -> volume.getProgress() == 40, 5000);

        // Marks the log length so the next track's STOPPED and PLAYING entries are searched for
        // only after it.
        int mark = rendererSaid().length();
        render.findViewById(R.id.iv_next).performClick();
        waitFor(() -> rendererSaid().indexOf("TransportState: STOPPED", mark) > 0
                && rendererSaid().indexOf("TransportState: PLAYING", mark) > 0, 5000);
        assertEquals("tone", ((TextView) render.findViewById(R.id.tv_path)).getText().toString());
        controller.destroy();
        server.destroy();
    }

    private static List<String> titlesOf(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(list.getAdapter().getItem(i).toString());
        return titles;
    }

    @Test
    public void localFilePlaysOnRendererThroughAppFileServer() throws Exception {
        startHosts();
        rmapplication app = app();
        DeviceList renderers = app.getmController().getRendererDeviceList();
        Device device = renderers.getDevice(0);
        // As LocalServerFragment hands a tapped file on with a renderer chosen.
        app.setDevice(device);
        app.setPlayFiles(List.of(new File(dir, "local/local song.wav")));
        app.setPlayPosition(0);
        ActivityController<LocalRenderActivity> controller = Robolectric.buildActivity(LocalRenderActivity.class).setup();
        TextView time = controller.get().findViewById(R.id.tv_curtime);
        waitFor(() -> rendererSaid().contains("TransportState: PLAYING") && seconds(time) >= 1, 8000);
        // The local file is served by the app itself on the test side's address, with its path
        // URL-encoded.
        String url = "http://10.77.0.1:38520/filename=" + URLEncoder.encode(new File(dir, "local/local song.wav").getPath());
        assertTrue(rendererSaid().contains("AVTransportURI: " + url));
        controller.destroy();
    }

    @Test
    public void noMediaServerShowsSoAndBackCloses() throws Exception {
        stopMediaServer();
        waitFor(() -> app().getMediaServer() == null, 10000);
        ActivityController<MediaServerActivity> controller = Robolectric.buildActivity(MediaServerActivity.class).setup();
        MediaServerActivity activity = controller.get();
        assertEquals("No media server found", ((TextView) activity.findViewById(R.id.tv_main_title)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_files)).getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Restarts the server so the tests that run after this one can find it.
        startMediaServer();
    }

    @Test
    public void serverListKeepsItsRowsUntilTheBrowseIsShown() throws Exception {
        startHosts();
        ActivityController<MediaServerActivity> server = openMusic();
        ListView list = server.get().findViewById(R.id.lv_files);
        server.get().onBackPressed();
        // the browse back ends while the list still shows the tracks and is drawn again
        for (int i = 0; i < 250 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof MediaServerActivity.shareDataThread); i++)
            Thread.sleep(20);
        // Right after back, the list still holds the tracks, until the finished browse replaces
        // it.
        assertEquals(List.of("beep", "tone"), titles(list));
        waitFor(() -> titles(list).equals(List.of("Music")), 5000);
        server.destroy();
    }

    @Test
    public void nextPassesOverAFolderInThePlayList() throws Exception {
        startHosts();
        var mc = app().getmController();
        // Browses from the root object "0" down to the Music tracks, using the control point
        // directly.
        var folders = mc.browse(app().getMediaServer(), "0", false).getContentNode(0);
        assertEquals("Browse Folders", folders.getTitle());
        var music = mc.browse(app().getMediaServer(), folders.getID(), false).getContentNode(0);
        var tracks = mc.browse(app().getMediaServer(), music.getID(), false);
        // a listing with a folder between two tracks, handed on as the server screen does
        app().setPlaynode(List.of(tracks.getContentNode(0), music, tracks.getContentNode(1)));
        app().setPlayPosition(0);
        ActivityController<MediaRenderActivity> controller = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        TextView path = controller.get().findViewById(R.id.tv_path);
        assertEquals("beep", path.getText().toString());
        controller.get().findViewById(R.id.iv_next).performClick();
        controller.get().findViewById(R.id.iv_next).performClick();
        // After two presses of next, the title is "tone" and not the folder's "Music".
        assertEquals("tone", path.getText().toString());
        controller.destroy();
    }

    @Test
    public void renderScreensOpenedWithNoPlayListClose() {
        // With no play list at all, both render screens finish as soon as they are set up.
        app().setPlaynode(null);
        app().setPlayFiles(null);
        ActivityController<MediaRenderActivity> media = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        assertTrue(media.get().isFinishing());
        media.destroy();
        ActivityController<LocalRenderActivity> local = Robolectric.buildActivity(LocalRenderActivity.class).setup();
        assertTrue(local.get().isFinishing());
        local.destroy();
    }
}
