package com.melverix.wifimousefree.globalapplication;

import android.app.Application;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: keeps the connection to the computer (its TCP socket, IP and system) and
 * writes to it off the UI thread.
 */
public class rmapplication extends Application {
    /** The computer's UDP port for mouse moves: the tree names none, so the TCP one. */
    private static final int UDP_PORT = 1978;

    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private Socket socket;
    private String computerIP;
    private int computerSystem;
    private DatagramSocket udpSocket;

    public synchronized Socket getSocket() {
        return socket;
    }

    public synchronized void setSocket(Socket socket) {
        this.socket = socket;
    }

    public String getComputerIP() {
        return computerIP;
    }

    public void setComputerIP(String ip) {
        computerIP = ip;
    }

    /** 0 Windows, 1 Mac, 2 Linux (Constants.SERVER_TYPE_*). */
    public int getComputerSystem() {
        return computerSystem;
    }

    public void setComputerSystem(int system) {
        computerSystem = system;
    }

    public void sendTcpAsync(String data) {
        sendTcpAsync(data.getBytes(StandardCharsets.UTF_8));
    }

    public void sendTcpAsync(byte[] data) {
        sendExecutor.execute(() -> {
            try {
                Socket s = getSocket();
                if (s == null) return;
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException ignored) {
            }
        });
    }

    public void sendUdpAsync(byte[] data) {
        sendExecutor.execute(() -> {
            try {
                if (computerIP == null) return;
                if (udpSocket == null) udpSocket = new DatagramSocket();
                udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(computerIP), UDP_PORT));
            } catch (IOException ignored) {
            }
        });
    }
}
