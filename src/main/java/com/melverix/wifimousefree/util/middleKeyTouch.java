/*
 * Touch listener for a middle-button area. A short, still tap sends a middle click, and dragging
 * sends horizontal and vertical scroll steps through the sender. DOWN records the start point and
 * time. MOVE measures against a reference point that it moves forward, and UP decides whether the
 * press was a tap. setSender must be called before any touch, because each branch that sends uses
 * senderImp.
 */
package com.melverix.wifimousefree.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class middleKeyTouch implements View.OnTouchListener
{
    private sender senderImp;
    public float last_posx = 0;
    public float last_posy = 0;
    public float left_downx = 0;
    public float left_downy = 0;
    private long last_downtime;
    /**
     * When this is 1, every scroll step count is multiplied by 4.
     */
    private final int isystem;

    public middleKeyTouch(int system)
    {
        isystem = system;
    }

    public void setSender(sender sImp)
    {
        senderImp = sImp;
        refreshConfig();
    }

    private void refreshConfig()
    {
        senderImp.refreshConfig();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.7f);
                left_downx = ev.getX();
                left_downy = ev.getY();
                last_posx = left_downx;
                last_posy = left_downy;
                last_downtime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_UP:
                view.setAlpha(1.0f);

                long currenttime = System.currentTimeMillis();
                float lastx = ev.getX();
                float lasty = ev.getY();

                float moved = Math.abs(lastx - left_downx) + Math.abs(lasty - left_downy);
                // It counts as a tap if released less than 150 ms after the down and moved less
                // than 2 px in total (|dx| + |dy|); for example, 1 px right and 0.5 px down still
                // counts.
                if (currenttime - last_downtime < 150 && moved < 2.0)
                    senderImp.send_middle_button_click();
                view.performClick();

                break;
            case MotionEvent.ACTION_MOVE: // a pointer was moved
                int numSteps = 1;

                // The two axes are handled separately, so a diagonal drag sends both kinds of
                // scroll. A move of exactly 3 px on an axis sends nothing for that axis but still
                // resets that axis's reference below.
                float dx = ev.getX() - last_posx;
                float dy = ev.getY() - last_posy;
                if (dx < -3.f) {
                    // The cast happens before the division: dx of -10.4 gives 10 / 3 = 3 steps, or
                    // 12 when isystem is 1.
                    numSteps = (int)Math.abs(dx) / 3;
                    if (isystem == 1)
                        numSteps *= 4;

                    senderImp.send_mouse_hscroll(false, numSteps);
                }
                else if (dx > 3.f) {
                    numSteps = (int)Math.abs(dx) / 3;
                    if (isystem == 1)
                        numSteps *= 4;

                    senderImp.send_mouse_hscroll(true, numSteps);
                }

                if ( dy < -3.f ) {
                    numSteps = (int)Math.abs(dy) / 3;
                    if (isystem == 1)
                        numSteps *= 4;

                    senderImp.send_mouse_middlescroll(false, numSteps);
                }
                else if ( dy > 3.f ) {
                    numSteps = (int)Math.abs(dy) / 3;
                    if (isystem == 1)
                        numSteps *= 4;

                    senderImp.send_mouse_middlescroll(true, numSteps);
                }

                // keep the reference point until the finger has moved enough
                if (Math.abs(dx) >= 3.f)
                    last_posx = ev.getX();

                if (Math.abs(dy) >= 3.f)
                    last_posy = ev.getY();

                break;
            default:
                break;
        }
        // Returning false lets the view's own touch handling run too; the rest of the gesture
        // reaches this listener only if the view takes the down event.
        return false;
    }
}
