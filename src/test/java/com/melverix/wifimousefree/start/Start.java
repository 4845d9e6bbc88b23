package com.melverix.wifimousefree.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric the way a phone user runs it (see README).
 * Arguments: [component] [key=value ...] [--service] [--broadcast]; steps come from standard input.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\u0001", args));
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure f : result.getFailures()) {
            System.out.println("start failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
