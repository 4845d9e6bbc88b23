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

    /** Media players: 0-8 are the player numbers that "player <action> <n>" sends to a Mac. */
    public static final int MEDIA_TYPE_QUICKTIME = 0;
    public static final int MEDIA_TYPE_VLC = 1;
    public static final int MEDIA_TYPE_SPOTIFY = 2;
    public static final int MEDIA_TYPE_MPLAYERX = 3;
    public static final int MEDIA_TYPE_WINDOWSMEDIAPLAYER = 4;
    public static final int MEDIA_TYPE_ITUNES = 5;
    public static final int MEDIA_TYPE_YOUTUBE_WEB = 6;
    public static final int MEDIA_TYPE_POTPLAYER = 7;
    public static final int MEDIA_TYPE_NETFLIX_WEB = 8;
    public static final int MEDIA_TYPE_KLITE = 9;
    public static final int MEDIA_TYPE_KEYNOTE = 10;
    public static final int MEDIA_TYPE_POWERPOINT = 11;
    public static final int MEDIA_TYPE_AQIYI = 12;
    public static final int MEDIA_TYPE_QQVIDEO = 13;
}
