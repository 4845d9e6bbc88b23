/*
 * Builds a four-column grid of buttons and shows it as an overlay window in the bottom-right
 * corner, 240 dp wide. getDefault keeps one shared instance built on the application context. show
 * and hide add and remove that window only when its state changes. Each button sends its key code,
 * not its label, to the listener.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;

import com.melverix.wifimousefree.util.ScreenUtil;

/**
 * A floating number pad shown over other windows. Each key hands its text to the OK listener: the
 * digits, "." and the arithmetic signs, "BAS" (shown as Del) and "RTN" (shown as Enter).
 */
public class numpad extends GridLayout {
    public interface OkClickListener {
        void onClick(String keyText);
    }

    /**
     * Volatile so that the double-checked locking in getDefault never sees a half-built pad.
     */
    static volatile numpad defaultInstance;
    private static final String[] KEYS = {"7", "8", "9", "/", "4", "5", "6", "*", "1", "2", "3", "-",
            "0", ".", "=", "+", "BAS", "RTN"};
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private OkClickListener mListener;
    private boolean isShow = false;

    public static numpad getDefault(Context context) {
        if (defaultInstance == null) {
            synchronized (numpad.class) {
                if (defaultInstance == null) {
                    defaultInstance = new numpad(context.getApplicationContext());
                }
            }
        }
        return defaultInstance;
    }

    public numpad(Context context) {
        super(context);
        // The 18 keys fill four rows of four and leave BAS and RTN alone in the fifth.
        setColumnCount(4);
        setBackgroundColor(Color.DKGRAY);
        for (String key : KEYS) {
            Button bt = new Button(context);
            bt.setText(key.equals("BAS") ? "Del" : key.equals("RTN") ? "Enter" : key);
            // The tag keeps the code, so the listener receives "BAS" and "RTN" rather than the
            // labels "Del" and "Enter".
            bt.setTag(key);
            bt.setPadding(0, 0, 0, 0); // "Enter" stays whole in a quarter of the pad
            bt.setOnClickListener(v -> {
                if (mListener != null) mListener.onClick((String) v.getTag());
            });
            // A weight of 1 on both specs spreads the rows and columns evenly.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0; // the four columns share the pad's width
            addView(bt, lp);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From Android O onward, the application overlay type is the one allowed for windows drawn
        // over other apps. Older versions use the system alert type.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // The pad never takes focus, and touches outside it pass through to the windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.width = (int) ScreenUtil.dpToPx(context, 240);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setOkClickListener(OkClickListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return isShow;
    }

    /**
     * The isShow guard matters because WindowManager refuses to add a view twice or remove one
     * that is not attached.
     */
    public void show() {
        if (!isShow) {
            windowManager.addView(this, params);
            isShow = true;
        }
    }

    public void hide() {
        if (isShow) {
            windowManager.removeView(this);
            isShow = false;
        }
    }
}
