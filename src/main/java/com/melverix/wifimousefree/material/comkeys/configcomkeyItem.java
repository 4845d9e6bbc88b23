/*
 * A selectable key tile holding its display label, the key string reported when it is chosen (null
 * if the one-argument constructor is used and setKeys is never called), and a checked flag that
 * drives its tick mark.
 */
package com.melverix.wifimousefree.material.comkeys;

public class configcomkeyItem {
    String name;
    String keys;
    boolean isChecked=false;

    public configcomkeyItem(String name, String keys) {
        this.name = name;
        this.keys=keys;
    }

    public configcomkeyItem(String name) {
        this.name = name;
    }

    public String getKeys() {
        return keys;
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
