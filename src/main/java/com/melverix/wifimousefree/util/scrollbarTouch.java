/*
 * Touch listener for a vertical scroll strip. Every move event sends a middle-scroll step count
 * based on the vertical distance since the previous event, and the listener consumes every event.
 */
package com.melverix.wifimousefree.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class scrollbarTouch implements View.OnTouchListener
{
    private float last_posy = 0;
    private sender senderImp;

    private final int isystem;
    public scrollbarTouch(int system)
    {
        isystem = system;
    }

    public void setSender(sender sImp)
    {
        senderImp = sImp;
        refreshConfig();
    }

    public void refreshConfig()
    {
        senderImp.refreshConfig();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        boolean down = true;
        float dy;
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                last_posy = ev.getY();
                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_MOVE: // a pointer was moved

                dy = ev.getY() - last_posy;
                // The cast happens before the division: dy of -7.5 gives 7 / 3 = 2 steps upward,
                // or 8 when isystem is 1.
                int numSteps = (int)Math.abs(dy) / 3;

                if (isystem == 1)
                    numSteps *= 4;

                // Only a move of more than 3 px upward is sent as up. Any other move, including
                // small ones that give 0 steps, is sent as down.
                if (dy < -3.f)
                    down = false;

                senderImp.send_mouse_middlescroll(down, numSteps);
                // The reference resets on every move, so small movements never add up across
                // events.
                last_posy = ev.getY();
                break;
            default:
                break;
        }
        // Returning true consumes the whole gesture, so this listener gets every move.
        return true;
    }
}
