/*
 * Writes one string to a stream and flushes it on a separate thread, using the platform default
 * charset; errors are printed, not passed back.
 */
package com.melverix.wifimousefree.util;

import java.io.OutputStream;

public class sendThread extends Thread {
    private final String scontent;
    private final OutputStream outputStream;

    public sendThread(OutputStream out, String content) {
        scontent = content;
        outputStream = out;
    }

    @Override
    public void run() {
        try {
            outputStream.write(scontent.getBytes());
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
