package com.melverix.wifimousefree.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

public class ssdp {
    public interface Listener {
        void networkerror();

        void scanOne(String ip, String computerName);
    }

    /**
     * Read by both threads on each reply; clearing it stops callbacks without stopping the
     * threads.
     */
    private Listener mListener;
    private MulticastSocket ssdpMultiSock;
    private InetAddress multiInetAddress;
    private multiThread muthread;
    private scanThread sthread;

    public void start() {
        muthread = new multiThread();
        sthread = new scanThread();
        muthread.start();
        sthread.start();
    }

    /**
     * Skips the multicast listener; only replies to the broadcast search are reported.
     */
    public void startonlyBroadcast() {
        sthread = new scanThread();
        sthread.start();
    }

    /**
     * Does not wait for the threads; they exit after the current receive returns or times out.
     */
    public void stop() {
        if (null != sthread) {
            sthread.setStop();
        }
        if (null != muthread) {
            muthread.setStop();
        }
    }

    public void unRegisterListener(Listener listener) {
        // Ignores its argument and clears whichever listener is registered.
        mListener = null;
    }

    public void registerListener(Listener listener) {
        mListener = listener;
    }

    class multiThread extends Thread {
        private volatile boolean isStop = false;

        multiThread() {

        }
        public void setStop() {
            isStop = true;
        }

        public void run() {
            try {
                ssdpMultiSock = new MulticastSocket(3111);
                ssdpMultiSock.setReuseAddress(true);
                multiInetAddress = InetAddress.getByName("224.3.2.1");
                ssdpMultiSock.setBroadcast(true);
                ssdpMultiSock.joinGroup(multiInetAddress);
                // The timeout makes receive return at least every 3 seconds so the loop can
                // recheck isStop.
                ssdpMultiSock.setSoTimeout(3000);
                ssdpMultiSock.setTimeToLive(5);
            } catch (Exception e) {
                Log.i("exception", "multicast error");
                e.printStackTrace();
                if (ssdpMultiSock != null) {
                    ssdpMultiSock.close();
                }
                // After stop the failure is not reported.
                if (mListener != null && !isStop) {
                    mListener.networkerror();
                }
                return;
            }
            // One 256-byte buffer is reused for every datagram; longer datagrams are truncated to
            // it.
            byte[] indata = new byte[256];
            DatagramPacket inpack = new DatagramPacket(indata, indata.length);
            while (!isStop) {
                Thread.yield();
                try {
                    ssdpMultiSock.receive(inpack);
                } catch (Exception ignored) {
                    continue;
                }
                InetAddress ad = inpack.getAddress();
                if (ad == null) {
                    continue;
                }
                String ip = ad.getHostAddress();
                String computername = parseComputerName(inpack);
                // Replies without a valid name are skipped.
                if (computername != null && ip != null && computername.length() > 0 && mListener != null && !isStop) {
                    mListener.scanOne(ip, computername);
                }
            }
            try {
				// Leaves the group before closing the socket; a failure here still lets close run.
				ssdpMultiSock.leaveGroup(multiInetAddress);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            ssdpMultiSock.close();
        }
    }

    class scanThread extends Thread {
        private volatile boolean isStop = false;

        scanThread() {

        }

        public void setStop() {
            isStop = true;
        }

        public void run() {
            DatagramSocket s = null;
            DatagramPacket inpack;
            try {
                // Created unbound so address reuse can be set before bind takes effect.
                s = new DatagramSocket(null);
                s.setReuseAddress(true);
                s.setBroadcast(true);
                s.bind(new InetSocketAddress(2008));
                byte[] indata = new byte[1024];
                inpack = new DatagramPacket(indata, indata.length);
                s.setSoTimeout(3000);
                // The search is sent once; replies are collected until stop, and no further
                // request is sent.
                sendSearch(s);
            } catch (Exception e) {
                e.printStackTrace();
                if (s != null) {
                    s.close();
                }
                if (mListener != null && !isStop) {
                    mListener.networkerror();
                }
                return;
            }
            while (!isStop) {
                Thread.yield();
                try {
                    s.receive(inpack);
                } catch (Exception ignored) {
                    continue;
                }
                InetAddress ad = inpack.getAddress();
                if (ad != null) {
                    String ip = ad.getHostAddress();
                    String computername = parseComputerName(inpack);
                    if (computername != null && computername.length() > 0 && !isStop && mListener != null) {
                        mListener.scanOne(ip, computername);
                    }
                }
            }
            s.close();
        }
    }

    // Reply layout: "BC", a three-character name length (spaces allowed), then the UTF-8 name
    private String parseComputerName(DatagramPacket p) {
        // Copies the whole buffer, but available below limits parsing to the bytes actually
        // received.
        byte[] data = new byte[p.getData().length];
        System.arraycopy(p.getData(), 0, data, 0, p.getData().length);
        if (data.length >= 5 && data[0] == 66 && data[1] == 67) {
            int namelen = 0;
            if (data[2] != 32) {
                // Masking with 0xcf clears bits 0x30 and turns an ASCII digit into its value; "BC
                // 12" gives 0 + 10 + 2 = 12, and a space (32) counts as 0.
                namelen = (data[2] & 0xcf) * 100;
            }
            if (data[3] != 32) {
                namelen += (data[3] & 0xcf) * 10;
            }
            if (data[4] != 32) {
                namelen += data[4] & 0xcf;
            }
            int available = Math.min(data.length, p.getLength()) - 5;
            // A zero length, or one that runs past the received bytes, yields null.
            if (namelen > 0 && namelen <= available) {
                byte[] name = new byte[namelen];
                System.arraycopy(data, 5, name, 0, namelen);
                try {
                    return new String(name, 0, namelen, StandardCharsets.UTF_8);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private void sendSearch(DatagramSocket s) throws IOException {
        // Sent to the broadcast address on port 2007; replies come back to the bound port 2008.
        byte[] sdata = "mouse server search".getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(sdata, sdata.length, InetAddress.getByName("255.255.255.255"), 2007));
    }
}
