package com.melverix.wifimousefree.util;

import java.io.OutputStream;

public class sendThread extends Thread {
    private final String scontent;
    private final OutputStream data_socket;

    public sendThread(OutputStream socket, String content) {
        scontent = content;
        data_socket = socket;
    }

    @Override
    public void run() {
        try {
            data_socket.write(scontent.getBytes());
            data_socket.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
