/*
 * Runs a background thread that writes the first bytes of a string to an output stream each time
 * it is woken. sendData stores the stream, text and byte count under a private lock and notifies,
 * and run writes them while holding that lock, then waits for the next call. getDefault lazily
 * creates and starts one shared instance. setStop only sets a flag that run checks after a wait
 * returns, so a stopped thread still waits for one more notify before it exits.
 */
package com.melverix.wifimousefree.util;

import java.io.OutputStream;

public class sendThreadWithOutPut extends Thread {
    private int length = 0;

    private String scontent;
    private OutputStream ops;

    private boolean stop = false;

    /**
     * Created and started by getDefault; instances made with the constructors are not started by
     * this class.
     */
    static volatile sendThreadWithOutPut defaultInstance;
    private final Object lock = new Object();

    public sendThreadWithOutPut(){}
    public sendThreadWithOutPut(OutputStream ops, String content, int len) {
        scontent = content;
        this.ops = ops;
        length = len;
    }

    public void setStop() {
        stop = true;
    }

    public void sendData(OutputStream ops, String content, int len) {
        synchronized (lock)  {
            scontent = content;
            this.ops = ops;
            length = len;
            // Wakes run from lock.wait(); the lock is held here, so fields cannot change while run
            // is writing.
            lock.notify();
        }
    }

    public static sendThreadWithOutPut getDefault(){
        if (null == defaultInstance) {
            // Locks on sharedData.class, the same monitor sharedData.getDefault uses, so the two
            // lazy creations serialize against each other.
            synchronized (sharedData.class) {
                if (null == defaultInstance) {
                    defaultInstance = new sendThreadWithOutPut();
                    defaultInstance.start();
                }
            }
        }
        return defaultInstance;
    }

    @Override
    public void run() {
        while (!stop) {
            synchronized (lock) {
                try {
                    // length must not exceed the byte count of scontent; any exception, a failed
                    // write included, ends the thread for good. The no-argument instance has
                    // nothing to write until the first sendData.
                    if (ops != null) {
                        ops.write(scontent.getBytes(), 0, length);
                        ops.flush();
                    }
                    lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
