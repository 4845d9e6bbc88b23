package standin;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the relay (UDP, default port 8002) that carries the remote tab's commands to
 * computers anywhere. It knows the computer accounts given to it (account, password, online or
 * not) and speaks the app's relay protocol:
 *   "query <md5 account> ..."  ->  "<md5> <1|0>,<md5> <1|0>..." (1 online; an unknown account is 0)
 *   "control <md5 account> <md5 password> <cmd>"  ->  "failed ..." for an unknown account or a
 *   wrong password; else "received", then "excuteok" when the computer is online (the command is
 *   kept as run on it) or "excutefailed" when it is offline.
 * It prints every datagram it receives. It forwards nothing to a real computer.
 * Usage: java -cp ... standin.RelayServer [--port N] account:password[:offline] ...
 */
public class RelayServer {
    public final int port;
    /** md5(account) -> account record, in the order given. */
    private final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every datagram received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Commands run on a computer: "<account> <cmd>". */
    public final List<String> executed = Collections.synchronizedList(new ArrayList<>());

    private DatagramSocket socket;
    private volatile boolean stopped;

    private static class Account {
        final String name, passwordHash;
        final boolean online;

        Account(String name, String password, boolean online) {
            this.name = name;
            this.passwordHash = md5(password);
            this.online = online;
        }
    }

    public RelayServer(int port) {
        this.port = port;
    }

    public void addAccount(String account, String password, boolean online) {
        accounts.put(md5(account), new Account(account, password, online));
    }

    public void start() throws Exception {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        Thread t = new Thread(this::serve, "relay");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        stopped = true;
        if (socket != null) socket.close();
    }

    /** Waits up to millis for a received datagram starting with prefix; null if none came. */
    public String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            synchronized (received) {
                for (String s : received) if (s.startsWith(prefix)) return s;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void serve() {
        byte[] buf = new byte[4096];
        while (!stopped) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String line = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).trim();
                System.out.println("relay < " + line);
                received.add(line);
                answer(line, p.getSocketAddress());
            } catch (Exception e) {
                if (!stopped) System.out.println("relay: " + e);
            }
        }
    }

    private void answer(String line, SocketAddress to) throws Exception {
        String[] parts = line.split(" ", 4);
        if (parts[0].equals("query")) {
            StringBuilder sb = new StringBuilder();
            String[] hashes = line.split(" ");
            for (int i = 1; i < hashes.length; i++) {
                String hash = hashes[i];
                Account a = accounts.get(hash);
                if (sb.length() > 0) sb.append(",");
                sb.append(hash).append(" ").append(a != null && a.online ? 1 : 0);
            }
            send(sb.toString(), to);
        } else if (parts[0].equals("control")) {
            Account a = parts.length == 4 ? accounts.get(parts[1]) : null;
            if (parts.length < 4) {
                send("failed bad command", to);
            } else if (a == null) {
                send("failed no such account", to);
            } else if (!a.passwordHash.equals(parts[2])) {
                send("failed wrong password", to);
            } else {
                send("received", to);
                if (a.online) {
                    executed.add(a.name + " " + parts[3]);
                    System.out.println("relay: " + a.name + " runs " + parts[3]);
                    send("excuteok", to);
                } else {
                    send("excutefailed", to);
                }
            }
        } else {
            send("failed unknown request", to);
        }
    }

    private void send(String reply, SocketAddress to) throws Exception {
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(b, b.length, to));
        System.out.println("relay > " + reply);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8002;
        List<String> accs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else accs.add(args[i]);
        }
        RelayServer relay = new RelayServer(port);
        for (String a : accs) {
            String[] f = a.split(":");
            relay.addAccount(f[0], f.length > 1 ? f[1] : "", !(f.length > 2 && f[2].equals("offline")));
        }
        relay.start();
        System.out.println("relay listening on UDP " + port + " with " + accs.size() + " account(s)");
        Thread.currentThread().join();
    }
}
