/*
 * Turns touchpad, keyboard and presentation actions into text commands and hands each one to the
 * application's sendTcpAsync, or to sendUdpAsync for Windows pointer moves. Pointer speed, scroll
 * speed, scroll direction and vibration are read from sharedData by refreshConfig, which the
 * constructor calls, so call it again after settings change. Key, scroll and non-Windows move
 * commands are framed as "key" or "mos", a two-character length field and then the payload;
 * commands too long for that field are dropped. The other commands are plain words ending in a
 * newline.
 */
package com.melverix.wifimousefree.util;

import android.app.Activity;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.material.Constants;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class sender {
    private final Activity mContext;
    private final int isystem;
    /**
     * Speed settings scale as (value + 50) / 100, so the default 60 multiplies by 1.1.
     */
    private int cur_progress = 60;
    private int cur_scroll = 60;
    private boolean bScrollDirection, bVibrate;
    private Vibrator vibrator;

    public sender(Activity context, int currsystem){
        mContext = context;
        isystem = currsystem;
        // Runs before the vibrator is fetched, so the flags are already set when the first command
        // is sent.
        refreshConfig();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Old screens hand over the computer's stream here. It is the stream of the socket the
     * application keeps, which every command already goes through, so nothing more is kept.
     */
    public void setSocket(OutputStream out){
    }

    public Context getContext(){
        return mContext;
    }

    public int getSystem(){
        return isystem;
    }

    public void refreshConfig(){
        cur_progress = sharedData.getDefault(mContext).getInt("progress", 60);
        cur_scroll = sharedData.getDefault(mContext).getInt("scroll", 60);
        bScrollDirection = sharedData.getDefault(mContext).getBoolean("scrolldirection", false);
        bVibrate = sharedData.getDefault(mContext).getBoolean("vibrate", true);
    }

    /**
     * For system 1 the ALT and WIN names are swapped. Framing: "[R] A d" is 7 characters, giving
     * "key  7[R] A d"; "[R] ENTER d" is 11, giving "key 11[R] ENTER d". A payload of 100 or more
     * characters would need three digits, so it is not sent.
     */
    public void send_key_down(String k){
        if (k.equals("ALT") && isystem == 1) k = "WIN";
        else if (k.equals("WIN") && isystem == 1) k = "ALT";
        k = "[R] " + k + " d";
        String ds = k;
        // Any exception from the send is swallowed here; send_key_up has no such catch.
        try {
            if (ds.length() < 10) ds = "key " + " " + ds.length();
            else {
                if (ds.length() >= 100) return;
                ds = "key " + ds.length();
            }
            ds += k;
            ((rmapplication) mContext.getApplication()).sendTcpAsync(ds);
        } catch (Exception ignore) {}
    }

    /**
     * Same framing as send_key_down, with " u" marking the release.
     */
    public void send_key_up(String k) {
        if (k.equals("ALT") && isystem == 1) k = "WIN";
        else if (k.equals("WIN") && isystem == 1) k = "ALT";
        k = "[R] " + k + " u";
        String ds = k;
        if (ds.length() < 10) ds = "key " + " " + ds.length();
        else {
            if (ds.length() >= 100) return;
            ds = "key " + ds.length();
        }
        ds += k;
        ((rmapplication) mContext.getApplication()).sendTcpAsync(ds);
    }

    /**
     * Sends k exactly as given, with no "[R]" prefix and no ALT/WIN swap.
     */
    public void send_key(String k) {
        String ds = k;
        if (ds.length() < 10) ds = "key " + " " + ds.length();
        else {
            if (ds.length() >= 100) return;
            ds = "key " + ds.length();
        }
        ds += k;
        ((rmapplication) mContext.getApplication()).sendTcpAsync(ds);
    }

    /**
     * With swap set, the right button is clicked instead; the result is true on both paths.
     */
    public boolean send_mouse_leftclick(Boolean swap) {
        if (swap) {
            ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r d") ;
            ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r u");
            return true;
        }
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R l d") ;
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R l u");
        return true;
    }

    /**
     * steps is not used; each call moves one fixed step. With scroll 60, step = 110 / 100 = 1,
     * sent as "mos  3h 1"; settings below 50 give a step of 0.
     */
    public void send_mouse_hscroll(boolean up, int steps) {
        if (bScrollDirection) up = !up;
        int step = (cur_scroll + 50) / 100;
        String ds = up ? ("h " + step) : "h " + (-step);
        int len = ds.length();
        // The length field holds one digit after a space, so payloads over 9 characters are
        // dropped.
        if (len > 9) return;
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " " + len + ds);
    }

    public void send_mouse_middlescroll(boolean up, int steps) {
        if (bScrollDirection) up = !up;
        // Larger gestures scroll more than proportionally. The pieces agree at 8, 12 and 16 (12,
        // 28 and 52), so the speed-up rises without jumps.
        if (steps > 4) {
            if (steps <= 8) steps = 2 * steps - 4;
            else if (steps <= 12) steps = 4 * steps - 20;
            else if (steps <= 16) steps = 6 * steps - 44;
            else steps = 8 * steps - 76;
        }
        // With scroll 60, steps = 10 becomes 4*10-20 = 20, then 110*20/100 = 22, sent as
        // "mos  4w 22".
        steps = (cur_scroll + 50) * steps / 100;
        String ds = up ? ("w " + steps) : "w " + (-steps);
        int len = ds.length();
        // Same one-digit length limit as the horizontal scroll; fast scrolls at high speed
        // settings can exceed it and are dropped.
        if (len > 9) return;
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " " + len + ds);
    }

    public void send_mouse_right_down() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r d");
        // A 20 ms pulse at amplitude 100, only when vibration is enabled.
        if (bVibrate) vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
    }

    public void send_mouse_right_up() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r u");
    }

    public void send_mouse_realrightclick() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r d");
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r u");
        if (bVibrate) vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
    }

    /**
     * Mirror of send_mouse_leftclick: with swap set, the left button is clicked.
     */
    public boolean send_mouse_rightclick(Boolean swap) {
        if (swap) {
            ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R l d");
            ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R l u");
            return true;
        }
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r d");
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R r u");
        return true;
    }
    public void send_middle_button_click() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R m d");
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R m u");
    }
    public void send_mouse_click() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 1c");
        if (bVibrate) vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
    }

    /**
     * Sends the slide command times times; zero or a negative count sends nothing.
     */
    public void send_slider(boolean right, int times) {
        for(int i = 0; i < times; i++){
            ((rmapplication) mContext.getApplication()).sendTcpAsync(right ? "slideright\n" : "slideleft\n");
        }
    }

    public void send_sliderup(boolean up) {
        ((rmapplication) mContext.getApplication()).sendTcpAsync(up ? "slideup\n" : "slidedown\n");
    }

    public void send_mouse_leftdown() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R l d");
        if (bVibrate) vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
    }

    public void send_mouse_leftup() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("mos " + " 5R l u");
    }

    public void send_string_keys(String s) {
        // No length field here, so the newline ends the command.
        s = "utf8 " + s + "\n";
        ((rmapplication) mContext.getApplication()).sendTcpAsync(s.getBytes(StandardCharsets.UTF_8));
    }

    // Byte length of the UTF-8 text, padded to four characters
    String withLength(String str){
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        int len = bytes.length;
        // Example: "héllo" is 6 UTF-8 bytes, giving "   6". Texts of 10000 bytes or more are
        // labelled "9999", but the full text is still sent.
        if (len < 10) return "   " + len;
        if (len < 100) return "  " + len;
        if (len < 1000) return " " + len;
        if (len < 10000) return "" + len;
        return "9999";
    }

    public void send_string_text(String s) {
        // The length counts the bytes of s only, not the trailing newline.
        s = "utf8text " + withLength(s) + s + "\n";
        ((rmapplication) mContext.getApplication()).sendTcpAsync(s.getBytes(StandardCharsets.UTF_8));
    }

    public void send_string_message(String s) {
        s += "\n";
        ((rmapplication) mContext.getApplication()).sendTcpAsync(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Example with speed 60: x = 10 becomes 110 * 10 / 100 = 11. Integer division truncates toward
     * zero, so with speed 0 a 1-pixel move becomes 0.
     */
    public void send_mouse(int x, int y) {
        if (x == 0 && y == 0) return;
        x = (cur_progress + 50) * x / 100;
        y = (cur_progress + 50) * y / 100;
        if (isystem == Constants.SERVER_TYPE_WINDOWS) {
            // Windows servers get the move over UDP, ending in a newline and without a length
            // field.
            String s = "mos m " + x + " " + y + "\n";
            ((rmapplication) mContext.getApplication()).sendUdpAsync(s.getBytes());
        } else {
            String s = "m " + x + " " + y;
            int len = s.length();
            // Example: "m 11 -3" is 7 characters, giving "mos  7m 11 -3"; lengths of 10 or more
            // fill both characters of the field.
            if (len >= 10) {
                s = "mos " + len + s;
            } else {
                s = "mos " + " " + len + s;
            }
            ((rmapplication) mContext.getApplication()).sendTcpAsync(s);
        }
    }

    public void send_zoomout(){
        ((rmapplication) mContext.getApplication()).sendTcpAsync("zoomout\n");
    }

    public void send_zoomin(){
        ((rmapplication) mContext.getApplication()).sendTcpAsync("zoomin\n");
    }

    public void send_drag_move(int dx, int dy) {
        // Equal magnitudes take the else branches, so dy is the divisor there; it is nonzero
        // because the larger magnitude is above 5.
        if (dx == 0 && dy == 0) return;
        int xx = Math.abs(dx), yy = Math.abs(dy);
        int biggest = Math.max(xx, yy);
        // Speeds up drags by the larger axis while keeping the dy/dx ratio. Up to 5 doubles; 6–10
        // maps the larger axis's size to 3d-5; above 10 to 4d-15, its sign kept. Example: dx = 8,
        // dy = 4 gives nx = 19 and dy = 4*19/8 = 9; dx = -8 gives nx = -19.
        if (biggest <= 5) {
            dx = dx * 2;
            dy = dy * 2;
        } else if (biggest <= 10) {
            if (xx > yy) {
                int nx = 3*dx-5*Integer.signum(dx);
                dy = dy * nx / dx;
                dx = nx;
            } else {
                int ny = 3*dy-5*Integer.signum(dy);
                dx = dx * ny / dy;
                dy = ny;
            }
        } else {
            if (xx > yy) {
                int nx = 4*dx-15*Integer.signum(dx);
                dy = dy * nx / dx;
                dx = nx;
            } else {
                int ny = 4*dy-15*Integer.signum(dy);
                dx = dx * ny / dy;
                dy = ny;
            }
        }
        // Drag moves are newline-terminated, not length-framed.
        String s = "drag " + dx + " " + dy + "\n";
        ((rmapplication) mContext.getApplication()).sendTcpAsync(s);
    }

    public void send_drag_start(){
        ((rmapplication) mContext.getApplication()).sendTcpAsync("drag start\n");
    }

    public void send_drag_end(){
        ((rmapplication) mContext.getApplication()).sendTcpAsync("drag end\n");
    }

    public void send_sliderbegin(boolean bBegin) {
        ((rmapplication) mContext.getApplication()).sendTcpAsync(bBegin ? "slide begin\n" : "slide end\n");
    }

    /**
     * Sends the run or exit command and returns true either way.
     */
    public boolean send_ppt_start(boolean full) {
        ((rmapplication) mContext.getApplication()).sendTcpAsync(full ? "ppt run\n" : "ppt exit\n");
        return true;
    }

    public void send_ppt_page(boolean pageup) {
        ((rmapplication) mContext.getApplication()).sendTcpAsync(pageup ? "ppt pgup\n" : "ppt pgdn\n");
    }

    public void send_ppt_play(boolean play) {
        ((rmapplication) mContext.getApplication()).sendTcpAsync(play ? "ppt play\n" :  "ppt stop\n");
    }

    public boolean send_ppt_output() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("ppt switch\n");
        return true;
    }

    public void send_window_close() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("window close\n");
    }

    public boolean send_window_max() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("window maximize\n");
        return true;
    }

    public boolean send_window_min() {
        ((rmapplication) mContext.getApplication()).sendTcpAsync("window minimize\n");
        return true;
    }
}
