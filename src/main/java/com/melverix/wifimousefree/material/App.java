/*
 * Plain holder for one dock entry, filled field by field by its caller. Nothing is checked.
 */
package com.melverix.wifimousefree.material;

import android.graphics.Bitmap;

/**
 * One dock entry of the computer: name, bundle ID, running state and decoded icon.
 */
public class App {
    String appName;
    Bitmap appIcon;
    boolean isrunning;
    String bundleID;

    /**
     * Reports the running flag set through setState.
     */
    public boolean getState() { return isrunning; }

    public void setState(boolean running) { isrunning = running; }

    public String getBundleID() { return bundleID; }

    public void setBundleID(String bundleID) { this.bundleID = bundleID; }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap icon) {
        appIcon = icon;
    }
}
