package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import javax.imageio.ImageIO;

/**
 * Stand-in for the desktop server: the program on the computer that the app drives. It speaks the
 * app's wire protocol on TCP (default 1978): greets with "system <os>" (plus "needpassword" when a
 * password is given), checks "verifypassword <md5>", answers "ping", lists apps with real PNG icons
 * (from --apps, a folder of PNG files, or generated), launches them and reports the current one,
 * lists a real folder (--folder) and "opens" its files. It answers discovery (UDP 2007 search,
 * multicast announcements to 224.3.2.1:3111), takes UDP mouse moves on the TCP port number, and
 * prints every line it receives. It moves no real mouse.
 * Usage: java -cp ... standin.DesktopServer [--port N] [--name NAME] [--system windows|mac|linux]
 *        [--password PWD] [--folder DIR] [--apps DIR]
 */
public class DesktopServer {
    public final int port;
    public final String name, system, password;
    public final File folder;
    /** Sends "luminateOK" in the greeting; off unless a test sets it by its own call. */
    public volatile boolean luminate;
    /** Apps: BundleID -> Name, with their PNG icons; launched ones run. */
    public final Map<String, String> apps = new LinkedHashMap<>();
    public final Map<String, byte[]> icons = new LinkedHashMap<>();
    public final Set<String> running = new CopyOnWriteArraySet<>();
    public volatile String currentApp = "";
    /** Every line received, TCP and UDP, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final Set<Client> clients = new CopyOnWriteArraySet<>();
    private final List<AutoCloseable> sockets = new ArrayList<>();
    private volatile boolean stopped;

    public DesktopServer(int port, String name, String system, String password, File folder) {
        this.port = port;
        this.name = name;
        this.system = system;
        this.password = password;
        this.folder = folder;
    }

    /** Apps from a folder of PNG files (BundleID and Name are the file name), else three generated ones. */
    public void loadApps(File dir) throws IOException {
        File[] pngs = dir == null ? null : dir.listFiles((d, n) -> n.endsWith(".png"));
        if (pngs != null && pngs.length > 0) {
            Arrays.sort(pngs);
            for (File f : pngs) {
                String id = f.getName().substring(0, f.getName().length() - 4);
                apps.put(id, id);
                icons.put(id, Files.readAllBytes(f.toPath()));
            }
            return;
        }
        String[][] def = {{"com.example.browser", "Browser"}, {"com.example.player", "Player"}, {"com.example.editor", "Editor"}};
        Color[] colors = {Color.BLUE, Color.RED, Color.GREEN};
        for (int i = 0; i < def.length; i++) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colors[i]);
            g.fillRoundRect(2, 2, 28, 28, 8, 8);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            apps.put(def[i][0], def[i][1]);
            icons.put(def[i][0], out.toByteArray());
        }
    }

    public void start() throws IOException {
        if (apps.isEmpty()) loadApps(null);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        DatagramSocket mouse = new DatagramSocket(port);
        DatagramSocket search = new DatagramSocket(null);
        search.setReuseAddress(true);
        search.bind(new InetSocketAddress(2007));
        // Announces from this machine's loopback address, so the app lists 127.0.0.1 (runs stay on this machine).
        MulticastSocket multi = new MulticastSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        sockets.addAll(List.of(server, mouse, search, multi));
        byte[] reply = discoveryReply();
        loop(() -> {
            Socket s = server.accept();
            Client c = new Client(s);
            clients.add(c);
            new Thread(c::run, "desktop-client").start();
        });
        loop(() -> {
            DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
            mouse.receive(p);
            for (String line : new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n")) log(line);
        });
        loop(() -> {
            DatagramPacket p = new DatagramPacket(new byte[256], 256);
            search.receive(p);
            String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            log("discovery " + msg + " from " + p.getAddress().getHostAddress() + ":" + p.getPort());
            if (msg.startsWith("mouse server search")) search.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
        });
        loop(() -> {
            multi.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("224.3.2.1"), 3111));
            Thread.sleep(1000);
        });
    }

    public void stop() {
        stopped = true;
        for (AutoCloseable s : sockets) {
            try { s.close(); } catch (Exception ignored) { }
        }
        for (Client c : clients) c.close();
    }

    /** The first received line starting with prefix, waiting up to millis; null if none came. */
    public String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            synchronized (received) {
                for (String l : received) if (l.startsWith(prefix)) return l;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** "BC", the name's UTF-8 length in three characters padded with spaces, the name. */
    private byte[] discoveryReply() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] head = ("BC" + String.format("%3d", n.length)).getBytes(StandardCharsets.US_ASCII);
        byte[] r = Arrays.copyOf(head, head.length + n.length);
        System.arraycopy(n, 0, r, head.length, n.length);
        return r;
    }

    private interface Step { void run() throws Exception; }

    private void loop(Step step) {
        Thread t = new Thread(() -> {
            while (!stopped) {
                try { step.run(); } catch (Exception e) { if (!stopped) log("error " + e); }
            }
        }, "desktop-server");
        t.setDaemon(true);
        t.start();
    }

    private void log(String line) {
        received.add(line);
        System.out.println(line);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class Client {
        final Socket s;
        OutputStream out;
        boolean verified = password == null, reporting;

        Client(Socket s) { this.s = s; }

        void close() {
            try { s.close(); } catch (IOException ignored) { }
        }

        synchronized void send(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void run() {
            try {
                s.setTcpNoDelay(true);
                out = s.getOutputStream();
                InputStream in = s.getInputStream();
                // One write, so the app reads the whole greeting at once.
                send("system " + system + "\n" + (password != null ? "needpassword\n" : "") + (luminate ? "luminateOK\n" : ""));
                String cmd;
                while ((cmd = readCommand(in)) != null) {
                    log(cmd);
                    handle(cmd);
                }
            } catch (IOException ignored) {
            } finally {
                clients.remove(this);
                close();
            }
        }

        /** "key NN…" and "mos NN…" carry a two-character length, "utf8text NNNN…" a four-character byte length; the rest end in "\n". */
        String readCommand(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') return b.toString(StandardCharsets.UTF_8);
                b.write(c);
                String head = b.toString(StandardCharsets.ISO_8859_1);
                int lenWidth = head.equals("key ") || head.equals("mos ") ? 2 : head.equals("utf8text ") ? 4 : 0;
                if (lenWidth > 0) {
                    byte[] len = in.readNBytes(lenWidth);
                    byte[] body = in.readNBytes(Integer.parseInt(new String(len, StandardCharsets.US_ASCII).trim()));
                    b.write(len);
                    b.write(body);
                    if (lenWidth == 4) in.read(); // the "\n" after the text
                    return b.toString(StandardCharsets.UTF_8);
                }
            }
            return b.size() > 0 ? b.toString(StandardCharsets.UTF_8) : null;
        }

        void handle(String cmd) throws IOException {
            String arg = cmd.indexOf(' ') < 0 ? "" : cmd.substring(cmd.indexOf(' ') + 1);
            if (cmd.startsWith("verifypassword")) {
                verified = password != null && arg.equals(md5(password));
                send(verified ? "password ok\n" : "password failed\n");
            } else if (cmd.equals("ping")) {
                send("pong\n");
            } else if (!verified) {
                log("refused (no password) " + cmd);
            } else if (cmd.equals("get_dock_info")) {
                StringBuilder j = new StringBuilder("dock_info[");
                for (Map.Entry<String, String> a : apps.entrySet()) {
                    if (j.length() > 10) j.append(',');
                    j.append("{\"BundleID\":\"").append(a.getKey()).append("\",\"Name\":\"").append(a.getValue())
                            .append("\",\"Running\":").append(running.contains(a.getKey())).append('}');
                }
                send(j.append("]\n").toString());
            } else if (cmd.startsWith("get_icon ")) {
                byte[] png = icons.get(arg);
                send("icon " + arg + " png " + (png == null ? "" : Base64.getEncoder().encodeToString(png)) + "\n");
            } else if (cmd.startsWith("launch ")) {
                running.add(arg);
                currentApp = arg;
                for (Client c : clients) if (c.reporting) c.send("app " + arg + "\n");
            } else if (cmd.equals("reportCurrentApp")) {
                reporting = true;
                send("app " + currentApp + "\n");
            } else if (cmd.equals("dontreportCurrentApp")) {
                reporting = false;
            } else if (cmd.startsWith("fileexplorer ")) {
                StringBuilder r = new StringBuilder();
                File[] list = folder == null ? null : new File(folder, arg).listFiles();
                if (list != null) {
                    Arrays.sort(list);
                    for (File f : list) r.append(f.isDirectory() ? 'd' : 'f').append(f.getName()).append('\r');
                }
                send(r.append("\r\n").toString());
            } else if (cmd.startsWith("openfile ")) {
                File f = folder == null ? null : new File(folder, arg);
                log("open " + (f != null && f.isFile() ? f.getPath() + " (" + f.length() + " bytes)" : arg + " (no such file)"));
            }
            // key, mos, utf8, utf8text, browser, player, media, ppt, wppt, window, MUTE, VOLUMEUP,
            // VOLUMEDN, screenCapture, sleep, reboot, logoff, poweroff and the rest: printed only.
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        DesktopServer d = new DesktopServer(Integer.parseInt(o.getOrDefault("--port", "1978")), o.getOrDefault("--name", "Desktop"),
                o.getOrDefault("--system", "windows"), o.get("--password"), o.containsKey("--folder") ? new File(o.get("--folder")) : null);
        d.loadApps(o.containsKey("--apps") ? new File(o.get("--apps")) : null);
        d.start();
        System.out.println("desktop server " + d.name + " (" + d.system + ") on port " + d.port);
        Thread.currentThread().join();
    }
}
