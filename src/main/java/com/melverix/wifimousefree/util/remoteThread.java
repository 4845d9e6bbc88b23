/*
 * A worker thread that sends one text command by UDP to a relay host on port 8002 and reports the
 * result to a listener. Type 0 runs execute and passes 1 for success or 2 for failure to a
 * Listener. Type 1 runs query and passes the reply text, or null, to a queryListener. The listener
 * for that type must be registered before start(). It is called on this thread, not the UI thread.
 */
package com.melverix.wifimousefree.util;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class remoteThread extends Thread {
    private final String sCommand;
    private final int type;

    public interface  Listener {
        void executeResult(int result);
    }
    public interface queryListener {
        void queryResult(String result);
    }

    private  Listener mListener = null;
    private  queryListener qListener = null;

    public remoteThread(String command, int icommand_type) {
        sCommand = command;
        type = icommand_type;
    }

    public remoteThread(String command) {
        sCommand = command;
        type = 0;
    }

    @Override
    public void run() {
        if (type == 0) {
            // With no listener registered the command is never sent.
            if (mListener == null)
                return;

            int result = execute(sCommand);
            mListener.executeResult(result);
        }
        else if (type == 1) {
            if (qListener == null)
                return;

            String result = query(sCommand);
            qListener.queryResult(result);
        }
    }

    /**
     * Reads the second reply. Text starting with "excuteok" gives 1; anything else, including a
     * timeout or an empty reply, gives 2.
     */
    private int queryExecuteResult(DatagramSocket socket) {
        String str_recv;
        byte[] respond_ok = new byte[128];
        DatagramPacket dpReceive_ok = new DatagramPacket(respond_ok, 128);
        try {
            socket.receive(dpReceive_ok);
            str_recv = new String(dpReceive_ok.getData(), dpReceive_ok.getOffset(),dpReceive_ok.getLength());
            if (!str_recv.isEmpty()) {
                if (str_recv.startsWith("excuteok")) {
                    return 1;
                }
                else if (str_recv.startsWith("excutefailed")) {
                    return 2;
                }
            }
        } catch (Exception ignored) {
        }

        return 2;
    }

    private String query(String sCommand) {
        DatagramSocket socket = null;
        String str_recv;
        try {
            socket = new DatagramSocket();
            byte[] command_packet = sCommand.getBytes();
            InetAddress relay = InetAddress.getByName("relay.example");

            // Waits up to 6 seconds for the reply before giving up with null.
            socket.setSoTimeout(6000);
            DatagramPacket dpSend = new DatagramPacket(command_packet, command_packet.length, relay, 8002);
            socket.send(dpSend);
        } catch (Exception e) {
            if (socket != null)
                socket.close();
            return null;
        }

        try {
            // Replies longer than 512 bytes are cut to 512. The text is decoded with the platform
            // default charset.
            byte[] queryResult = new byte[512];
            DatagramPacket dpReceive = new DatagramPacket(queryResult, 512);
            socket.receive(dpReceive);
            str_recv = new String(dpReceive.getData(), dpReceive.getOffset(),dpReceive.getLength());
            socket.close();
            Log.i("query result", str_recv);

            return str_recv;
        } catch (Exception e) {
            socket.close();
            return null;
        }
    }

    /**
     * A two-step exchange. A first reply starting with "failed" ends with 2; any other first reply
     * is followed by a second one read by queryExecuteResult. The 4-second timeout applies to each
     * receive, and each path closes the socket.
     */
    private int execute(String sCommand) {
        DatagramSocket socket = null;
        String str_recv;
        try {
            socket = new DatagramSocket();
            socket.setReuseAddress(true);
            byte[] command_packet = sCommand.getBytes();
            InetAddress relay = InetAddress.getByName("relay.example");

            socket.setSoTimeout(4000);
            DatagramPacket dpSend = new DatagramPacket(command_packet, command_packet.length, relay, 8002);
            socket.send(dpSend);
        } catch (Exception e) {
            if (socket != null)
                socket.close();
            return 2;
        }

        try {
            byte[] respond = new byte[256];
            DatagramPacket dpReceive = new DatagramPacket(respond, 256);
            socket.receive(dpReceive);
            str_recv = new String(dpReceive.getData(), dpReceive.getOffset(),dpReceive.getLength());
            if (str_recv.startsWith("failed")) {
                socket.close();
                return 2;
            }

            int ret = queryExecuteResult(socket);
            socket.close();
            return ret;
        } catch (Exception e) {
            socket.close();
            return 2;
        }
    }

    /**
     * Must be called before start(), because run checks the listener once at the beginning.
     */
    public void registerQueryListener(final queryListener listener)
    {
        qListener = listener;
    }

    public void registerListener(final Listener listener)
    {
        mListener = listener;
    }
}
