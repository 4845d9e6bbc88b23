package com.melverix.wifimousefree.material.account;

/**
 * One row of the account tab: a name and an icon resource.
 */
public class accountItem {
    private String name;
    private int iconID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }
}
