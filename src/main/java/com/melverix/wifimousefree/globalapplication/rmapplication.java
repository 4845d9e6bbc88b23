package com.melverix.wifimousefree.globalapplication;

import android.app.Application;

import com.melverix.DLNA.LocalFileServer;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The application: keeps the connection to the computer (its TCP socket, IP and system) and
 * writes to it off the UI thread.
 */
public class rmapplication extends Application {
    /** The computer's UDP port for mouse moves, the same as its TCP port. */
    private static final int UDP_PORT = 1978;

    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private Socket socket;
    private String computerIP;
    private int computerSystem;
    private DatagramSocket udpSocket;

    // DLNA: the control point that finds media servers and renderers, the server of the local
    // files handed to a renderer, and what the DLNA screens hand on to each other.
    private final ExecutorService dlnaExecutor = Executors.newSingleThreadExecutor();
    private final LocalFileServer fileServer = new LocalFileServer();
    private MediaController mController;
    private Device device;
    private List<ContentNode> playnode;
    private List<File> playFiles;
    private int playPosition;
    private boolean browseTop;

    @Override
    public void onCreate() {
        super.onCreate();
        mController = new MediaController();
        // Both use the network, which the main thread may not.
        dlnaExecutor.execute(() -> {
            mController.start();
            fileServer.start();
        });
    }

    @Override
    public void onTerminate() {
        dlnaExecutor.execute(() -> {
            mController.stop();
            fileServer.stop();
        });
        dlnaExecutor.shutdown();
        try {
            dlnaExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        super.onTerminate();
    }

    public MediaController getmController() {
        return mController;
    }

    /** The first media server the control point found, or null. */
    public Device getMediaServer() {
        DeviceList servers = mController.getServerDeviceList();
        return servers.size() > 0 ? servers.getDevice(0) : null;
    }

    /** The renderer the DLNA screens play on. */
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /** The media server's list the renderer screen plays from, at playPosition. */
    public List<ContentNode> getPlaynode() {
        return playnode;
    }

    public void setPlaynode(List<ContentNode> playnode) {
        this.playnode = playnode;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /** The local files the local renderer screen plays from, at playPosition. */
    public List<File> getPlayFiles() {
        return playFiles;
    }

    public void setPlayFiles(List<File> playFiles) {
        this.playFiles = playFiles;
    }

    /** Whether a DLNA browse screen shows its top folder. */
    public void setBrowseTop(boolean browseTop) {
        this.browseTop = browseTop;
    }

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
