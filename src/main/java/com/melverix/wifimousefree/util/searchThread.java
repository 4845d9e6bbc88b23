/*
 * A discovery loop that broadcasts a fixed search text by UDP to port 2007 on the limited
 * broadcast address about once a second until setStop is called. It only sends; no replies are
 * read here. Each round uses a new socket and closes it at the end.
 */
package com.melverix.wifimousefree.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class searchThread extends Thread
{
    /**
     * volatile, so a setStop from another thread ends the loop at its next check; a sleep already
     * in progress is not cut short.
     */
    private volatile boolean isStop = false;
    public void setStop()
    {
        isStop = true;
    }

    @Override
    public void run()
    {
        byte[] buffer = new byte[128];
        while (!isStop)
        {
            DatagramSocket dSocket = null;
            try
            {
                // send to broadcast address
                dSocket = new DatagramSocket();
                dSocket.setBroadcast(true);

                DatagramPacket dPacket;
                dPacket = new DatagramPacket(buffer, 128, InetAddress.getByName("255.255.255.255"), 2007);
                // setData replaces the 128-byte buffer, so the packet length becomes the length of
                // the message bytes.
                dPacket.setData("mouse server search".getBytes());
                dSocket.send(dPacket);
                try
                {
                    // If creating the socket or sending fails, this sleep is skipped and the next
                    // round starts at once.
                    Thread.sleep(1000L);
                } catch (Exception e)
                {
                }
            }
            catch (Exception e)
            {
            }
            if (dSocket != null)
                dSocket.close();
        }
    }
}
