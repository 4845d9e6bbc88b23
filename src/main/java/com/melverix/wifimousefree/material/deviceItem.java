package com.melverix.wifimousefree.material;

/**
 * A device in the computers list: its name, IP, kind (Constants.DEVICE_TYPE_*) and, for DLNA, its
 * icon URL.
 */
public class deviceItem {
    private final String name;
    private String ip;
    private int type;
    private String iconurl;

    public deviceItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }
}
