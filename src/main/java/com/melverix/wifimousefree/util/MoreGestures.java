package com.melverix.wifimousefree.util;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureStroke;
import android.graphics.RectF;
import android.os.Vibrator;

import java.util.ArrayList;

/**
 * Turns a gesture drawn on a screen's gesture overlay into commands: a stroke left, right, up or
 * down (from where it starts to where it ends), or a closed shape that ends near its start.
 * Touchpad screens send arrow keys and a click, the media screen player keys and volume, the
 * presentation screen slide keys. A Mac server (sender system 1) gets the "player"/"wppt" text
 * commands, as the screens' own buttons send.
 */
public class MoreGestures {
    public static final int NONE = 0, LEFT = 1, RIGHT = 2, UP = 3, DOWN = 4, CIRCLE = 5;
    static volatile MoreGestures defaultInstance;
    private Context mContext;

    public static MoreGestures instance(Activity activity) {
        if (defaultInstance == null) {
            synchronized (MoreGestures.class) {
                if (defaultInstance == null) defaultInstance = new MoreGestures();
            }
        }
        defaultInstance.mContext = activity;
        return defaultInstance;
    }

    /**
     * A shape whose ends are closer than a third of its larger side is closed (CIRCLE); otherwise
     * the larger of the end-to-end moves gives the direction.
     */
    public int recognize(Gesture gesture) {
        ArrayList<GestureStroke> strokes = gesture.getStrokes();
        if (strokes.isEmpty()) return NONE;
        float[] first = strokes.get(0).points;
        float[] last = strokes.get(strokes.size() - 1).points;
        if (first.length < 2 || last.length < 2) return NONE;
        float dx = last[last.length - 2] - first[0];
        float dy = last[last.length - 1] - first[1];
        RectF box = gesture.getBoundingBox();
        float size = Math.max(box.width(), box.height());
        if (size == 0) return NONE;
        if (Math.hypot(dx, dy) < size / 3) return CIRCLE;
        if (Math.abs(dx) >= Math.abs(dy)) return dx > 0 ? RIGHT : LEFT;
        return dy > 0 ? DOWN : UP;
    }

    private int recognized(Gesture gesture) {
        int g = recognize(gesture);
        if (g != NONE && sharedData.getDefault(mContext).getBoolean("vibrate", true)) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(30);
        }
        return g;
    }

    /** Arrow keys for the strokes, a left click for a closed shape. */
    public void recognizeTouchpad(Gesture gesture, sender senderImp) {
        switch (recognized(gesture)) {
            case LEFT: senderImp.send_key("LF"); break;
            case RIGHT: senderImp.send_key("RT"); break;
            case UP: senderImp.send_key("UP"); break;
            case DOWN: senderImp.send_key("DW"); break;
            case CIRCLE: senderImp.send_mouse_leftclick(false); break;
        }
    }

    /** Previous/next track for left/right, volume for up/down, play or pause for a closed shape. */
    public void recognizeMedia(Gesture gesture, sender senderImp, int player) {
        String action;
        switch (recognized(gesture)) {
            case LEFT: action = "prev"; break;
            case RIGHT: action = "next"; break;
            case CIRCLE: action = "play"; break;
            case UP: senderImp.send_string_message("VOLUMEUP"); return;
            case DOWN: senderImp.send_string_message("VOLUMEDN"); return;
            default: return;
        }
        if (senderImp.getSystem() == 1) senderImp.send_string_message("player " + action + " " + player);
        else senderImp.send_string_message("media " + action);
    }

    /** Next slide for a stroke to the left, previous to the right, play up, stop down. */
    public void recognizePresentation(Gesture gesture, sender senderImp, int which) {
        boolean mac = senderImp.getSystem() == 1;
        switch (recognized(gesture)) {
            case LEFT:
                if (mac) senderImp.send_string_message("wppt next " + which);
                else senderImp.send_ppt_page(false);
                break;
            case RIGHT:
                if (mac) senderImp.send_string_message("wppt prev " + which);
                else senderImp.send_ppt_page(true);
                break;
            case UP:
                if (mac) senderImp.send_string_message("wppt play " + which);
                else senderImp.send_ppt_play(true);
                break;
            case DOWN:
                if (mac) senderImp.send_string_message("wppt stop " + which);
                else senderImp.send_ppt_play(false);
                break;
        }
    }
}
