package com.melverix.wifimousefree.material;

public class Constants {
    /** The computer's system, as rmapplication keeps it. */
    public static final int SERVER_TYPE_WINDOWS = 0;
    public static final int SERVER_TYPE_MAC = 1;
    public static final int SERVER_TYPE_LINUX = 2;

    /** Kinds of device item in the computers list. */
    public static final int DEVICE_TYPE_COMPUTER = 0;
    public static final int DEVICE_TYPE_DLNA = 1;
    public static final int DEVICE_TYPE_SAMSUNGTV = 2;
    public static final int DEVICE_TYPE_LGTV = 3;
    public static final int DEVICE_TYPE_APPLETV = 4;
    public static final int DEVICE_TYPE_TCLTV = 5;
    public static final int DEVICE_TYPE_NATIVEAD = 6;
}
