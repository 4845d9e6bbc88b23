/*
 * Touch listener for the right mouse button, the mirror of the left-button listener under the
 * stored "lefthand" preference. For right-handed use, the press sends nothing and the release
 * sends a right click. For left-handed use, press and release send left down and left up, so this
 * button drags. setSender must be called before any touch.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class mouserighttouch implements View.OnTouchListener
{
    private sender senderImp;
    private final Context mContext;
    private long lastdowntime;

    public mouserighttouch(Context ctx, int system)
    {
        mContext = ctx;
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

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastdowntime = System.currentTimeMillis();
                view.setAlpha(0.7f);
                // The preference is read on each event, so a change takes effect straight away.
                if (sharedData.getDefault(mContext).getBoolean("lefthand", false))
                    senderImp.send_mouse_leftdown();
                break;
            case MotionEvent.ACTION_UP:
                view.setAlpha(1.0f);
                boolean leftHand = sharedData.getDefault(mContext).getBoolean("lefthand", false);

                if (leftHand)
                    senderImp.send_mouse_leftup();
                else
                    senderImp.send_mouse_realrightclick();

                view.performClick();
                break;
            default:
                break;
        }

        // Returning false lets the view handle the event too, which it must do for the up event to
        // arrive here.
        return false;
    }
}
