package com.melverix.wifimousefree.util;

/**
 * One message of startShareModel: its type (e.g. "connect") and two parameters (for "connect",
 * the computer's IP and name).
 */
public class UiMessage {
    public final String type;
    public final String param1;
    public final String param2;

    public UiMessage(String type, String param1, String param2) {
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
    }
}
