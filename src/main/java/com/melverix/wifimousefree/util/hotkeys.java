/*
 * Holds one on-screen key's string value and its bounds in screen coordinates, taken from its
 * View, and tests touch points against those bounds. setPosition caches the bounds, and the first
 * hit test refreshes them from the view.
 */
package com.melverix.wifimousefree.util;

import android.view.View;

public class hotkeys {
    private String value;
    private int posx = 0;
    private int posy = 0;
    private int width;
    private int height;

    public void setView(View view) {
        this.view = view;
    }

    private View view;
    public void refreshPosition()
    {
        int[] location = new int[2];
        // getLocationOnScreen gives screen coordinates, so isThisKey must be given screen
        // coordinates, not view-local ones.
        view.getLocationOnScreen(location);
        setPosition(location[0], location[1], view.getWidth(), view.getHeight());
    }

    public void setPosition(int x, int y, int w, int h)
    {
        posx = x;
        posy = y;
        width = w;
        height = h;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getposx()
    {
        return posx;
    }

    public int getposy()
    {
        return posy;
    }

    public boolean isThisKey(int x, int y) {
        // A posx of 0 means the key has not been measured yet, so the view is read on demand;
        // setView must have been called. A key really placed at screen x 0 is measured again on
        // every call.
        if (posx == 0)
            refreshPosition();

        // The edges count as hits: with posx 100 and width 50, x values 100 through 150 match and
        // 151 does not.
        if (x >= posx && x <= posx + width && y >= posy && y <= posy + height)
            return true;

        return false;
    }
}
