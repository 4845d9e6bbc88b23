package com.melverix.wifimousefree.material.comkeys;

/**
 * One saved key combination on the bar; its keys are stored under its name.
 */
public class comkeyItem {
    private final String name;

    public comkeyItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
