/*
 * Turns touches on the keyboard image into key presses for the sender, with at most two keys held
 * at once. screenParams must run before the first touch, because onTouch and showSelect use the
 * hotkeysLayout it builds. setSender and setSelect must also be called before a paid key is
 * touched. Until setPaid, a touch on a key sends nothing and shows no highlight; the listener's
 * isNotPaid is called instead. The second finger only counts while the first still holds a key,
 * and ACTION_UP or ACTION_CANCEL releases whatever is still held.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverix.wifimousefree.R;

/**
 * The full QWERTY keyboard image of FullMouseActivity: maps touches to keys through hotkeysLayout
 * and sends them down and up, two fingers at most. It belongs to the "fullkeyboard" purchase:
 * until setPaid is called a touched key sends nothing and the listener is asked to sell it.
 */
public class QWERTY_keyboard implements View.OnTouchListener {
    /**
     * Called on each touch that lands on a key while isPaid is false.
     */
    public interface Listener {
        void isNotPaid();
    }

    private ImageView iv_select1;
    private ImageView iv_select2;
    private hotkeysLayout hklayout;
    private sender senderImp;
    private Listener mListener;
    private final Context mContext;
    /**
     * Only setPaid changes this, and nothing here sets it back to false.
     */
    private boolean isPaid = false;
    //hotkey1存放按键引索号，-1表示无效，hotkey2为第二个触点的按键引索号
    private int hotkey1 = -1;
    private int hotkey2 = -1;

    public QWERTY_keyboard(Context context, int system) {
        mContext = context;
    }

    //定义屏幕尺寸
    public void screenParams(int w, int h) {
        hklayout = new hotkeysLayout(mContext, w, h, mContext.getResources().getDisplayMetrics().densityDpi);
    }

    public void setSender(sender send) {
        senderImp = send;
    }

    public void setSelect(ImageView select1, ImageView select2) {
        iv_select1 = select1;
        iv_select2 = select2;
    }

    public void registerListener(Listener listener) {
        mListener = listener;
    }

    public void setPaid() {
        isPaid = true;
    }

    /**
     * Sizes and places the highlight over the key's rectangle, one pixel taller and one pixel to
     * the right. When the "vibrate" preference is on (it defaults to true), it also gives a 20 ms
     * pulse at amplitude 100.
     */
    private void showSelect(ImageView select, int key) {
        select.setBackgroundResource(R.drawable.ic_rectangle_key);
        select.setLayoutParams(new FrameLayout.LayoutParams(hklayout.getKeyWidth(key), hklayout.getKeyHeight(key) + 1));
        select.setX(hklayout.getKeyPosX(key) + 1);
        select.setY(hklayout.getKeyPosY(key));
        select.setVisibility(View.VISIBLE);
        if (sharedData.getDefault(mContext).getBoolean("vibrate", true)) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Events with three or more pointers are consumed and ignored, so neither key changes
        // state.
        if (event.getPointerCount() > 2) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hotkey1 = hklayout.whichKey((int) event.getX(), (int) event.getY());
                if (hotkey1 < 0) break;
                if (!isPaid) {
                    // Clearing hotkey1 makes the later pointer and up events ignore this gesture.
                    hotkey1 = -1;
                    if (mListener != null) mListener.isNotPaid();
                    break;
                }
                showSelect(iv_select1, hotkey1);
                senderImp.send_key_down(hklayout.getKeyValue(hotkey1));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Index 1 has to be the new pointer. A third finger is already filtered out, and a
                // touch that started on no key never adds a second key.
                if (hotkey1 < 0 || event.getActionIndex() != 1) break;
                hotkey2 = hklayout.whichKey((int) event.getX(1), (int) event.getY(1));
                if (hotkey2 < 0) break;
                showSelect(iv_select2, hotkey2);
                senderImp.send_key_down(hklayout.getKeyValue(hotkey2));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only lifting pointer index 1 releases the second key. If the first finger lifts
                // first, both keys stay down until ACTION_UP.
                if (hotkey2 < 0 || event.getActionIndex() != 1) break;
                iv_select2.setVisibility(View.GONE);
                senderImp.send_key_up(hklayout.getKeyValue(hotkey2));
                hotkey2 = -1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Keys are released in reverse order of pressing, and each index is reset so the
                // next gesture starts clean.
                if (hotkey2 >= 0) {
                    iv_select2.setVisibility(View.GONE);
                    senderImp.send_key_up(hklayout.getKeyValue(hotkey2));
                }
                if (hotkey1 >= 0) {
                    iv_select1.setVisibility(View.GONE);
                    senderImp.send_key_up(hklayout.getKeyValue(hotkey1));
                }
                hotkey1 = -1;
                hotkey2 = -1;
                break;
        }
        return true;
    }
}
