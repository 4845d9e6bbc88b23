/*
 * Declares one callback, onVisibleToUser, which takes no arguments.
 */
package com.melverix.wifimousefree.material;

public interface VisibilityListener {
    void onVisibleToUser();
}
