/*
 * Turns touches on an on-screen Russian keyboard image into key-down and key-up messages for a
 * remote machine, tracking at most two fingers at once. screenParams builds the RussiakeysLayout
 * that maps a point to a key index and gives each key's value, size and position. That call,
 * setSender and setSelect must all happen before the first touch reaches onTouch. Each press looks
 * up the key, vibrates briefly, moves one of two highlight ImageViews over the key and sends the
 * key value down through the sender, and the matching release sends it up. The hotkey fields carry
 * which keys are held from one touch event to the next.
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

public class Russia_keyboard implements View.OnTouchListener {
    /**
     * Pixel size passed in by screenParams and used to build the key layout.
     */
    public int width = 0;
    public int height = 0;
    private ImageView iv_select1;
    private ImageView iv_select2;
    private RussiakeysLayout hklayout;
    private sender senderImp;
    private final Context mContext;
    private final int isystem;
//hotkey1存放按键引索号，-1表示无效，hotkey2为第二个触点的按键引索号
    private int hotkey1 = -1;
    private int hotkey2 = -1;
    /**
     * Number of fingers in the current gesture: 1 after a first press that hits a key, 2 once a
     * second finger lands, 0 after the last finger lifts. ACTION_UP releases hotkey2 only when
     * this is 2.
     */
    private int hotkeynum = 0;
    /**
     * These record whether each finger's key-down was sent; ACTION_UP hides a highlight only when
     * its flag is set.
     */
    private boolean key1press = false;
    private boolean key2press = false;

    public Russia_keyboard(Context context, int system) {
        this.mContext = context;
        isystem = system;
    }

    //定义屏幕尺寸
    public void screenParams(int w, int h) {
        width = w;
        height = h;
        // A new layout is built on every call, so a new screen size replaces the whole key map;
        // onTouch dereferences it, so this must run first.
        hklayout = new RussiakeysLayout(mContext, width, height, isystem);
    }

    //设置发送端口
    public void setSender(sender send) {
        senderImp = send;
    }

    //设置选择背景图
    public void setSelect(ImageView select1, ImageView select2) {
        iv_select1 = select1;
        iv_select2 = select2;
    }

    /**
     * Every event is consumed by returning true. The switch compares the unmasked action, so the
     * two pointer cases match only when the pointer at index 1 goes down or up; other pointer
     * changes match no case.
     */
    public boolean onTouch(View view, MotionEvent event) {
        int x, y;
        String value;
        // A third finger is ignored entirely, so the two hotkey slots never have to track more
        // keys.
        if(event.getPointerCount()>2) return true;
        Vibrator vibrator;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Raw screen coordinates minus the view's screen origin give the view-local ones
                // whichKey expects: with the view at (0, 300), a touch at raw (120, 450) is tested
                // at (120, 150).
                x = (int) (event.getRawX() - location[0]);
                y = (int) (event.getRawY() - location[1]);
                hotkey1 = hklayout.whichKey(x, y);//键盘引索号
                // A negative index means the touch missed every key: nothing is vibrated,
                // highlighted or sent, and hotkey1 stays negative so ACTION_UP sends no release.
                if (hotkey1 < 0) break;
                // Vibration stays on unless the stored preference turns it off.
                if (sharedData.getDefault(mContext).getBoolean("vibrate", true)) {
                    vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
                    }
                }
                hotkeynum = 1;
                switch (hotkey1)//根据按键不同，调整其背影大小
                {
                    // Only enter gets a different shape; every other index, listed or not, gets
                    // the plain rectangle.
                    default:
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 214:  //caps lock
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 607:  //space
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 609:  //left shift
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 401:  //right shift
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 601:  //left ctrl
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 604:  //left alt
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 501:  //right alt
                        iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 413:  //enter
                        iv_select1.setBackgroundResource(R.drawable.ic_russia_enter);
                        break;
                }
                iv_select1.setVisibility(View.VISIBLE);
                // The highlight takes the key's width and one pixel more than its height, and is
                // placed one pixel right of the key's left edge.
                FrameLayout.LayoutParams layoutParams1= new FrameLayout.LayoutParams(hklayout.getKeyWidth(hotkey1), hklayout.getKeyHeight(hotkey1)+1);
                iv_select1.setLayoutParams(layoutParams1);
                iv_select1.setX(hklayout.getKeyPosX(hotkey1) + 1);
                iv_select1.setY((hklayout.getKeyPosY(hotkey1)));

                value = hklayout.getKeyValue(hotkey1);//获取键盘对应的键值
                key1press = true;
                senderImp.send_key_down(value);//发送对应的键值
                break;
            // The second key is highlighted whenever it is hit, but its key-down is sent only if
            // pointer 0, read in view coordinates, is still on hotkey1. The release in
            // ACTION_POINTER_2_UP depends only on hotkey2 being valid.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // This is set before the key check, so it is 2 even when the second finger misses
                // every key.
                hotkeynum = 2;
                int x1 = (int) event.getX(0);
                int y1 = (int) event.getY(0);
                int x2 = (int) event.getX(1);
                int y2 = (int) event.getY(1);
                int key_index1 = hklayout.whichKey(x1, y1);
                hotkey2 = hklayout.whichKey(x2, y2);
                if (hotkey2 < 0) break;
                vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
                }

                switch (hotkey2)//根据按键不同，调整其背影大小
                {
                    default:
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 214:  //caps lock
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 607:  //space
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 609:  //left shift
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 401:  //right shift
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 601:  //left ctrl
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 604:  //left alt
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 501:  //right alt
                        iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                        break;
                    case 413:  //enter
                        iv_select2.setBackgroundResource(R.drawable.ic_russia_enter);
                        break;
                }
                FrameLayout.LayoutParams layoutParams2= new FrameLayout.LayoutParams(hklayout.getKeyWidth(hotkey2), hklayout.getKeyHeight(hotkey2)+1);
                iv_select2.setLayoutParams(layoutParams2);
                iv_select2.setX(hklayout.getKeyPosX(hotkey2) + 1);
                iv_select2.setY((hklayout.getKeyPosY(hotkey2) + 1));
                iv_select2.setVisibility(View.VISIBLE);

                if (key_index1 == hotkey1) {
                    key2press = true;
                    senderImp.send_key_down(hklayout.getKeyValue(hotkey2));
                }
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                 iv_select2.setVisibility(View.GONE);
                  key2press = false;
                  if (hotkey2 >= 0) {
                      String value2 = hklayout.getKeyValue(hotkey2);
                      senderImp.send_key_up(value2);
                  }
                  // Clearing hotkey2 after its release means the later ACTION_UP sends no second
                  // key-up for this key.
                  hotkey2 = -1;
                 break;
            // When the last finger lifts, the first key is released, then the second if a second
            // finger was counted and not yet released. All tracking is then reset so the next
            // gesture starts clean.
            case MotionEvent.ACTION_UP:
                if (key1press) iv_select1.setVisibility(View.GONE);
                if (key2press) iv_select2.setVisibility(View.GONE);
                if (hotkey1 >= 0) value = hklayout.getKeyValue(hotkey1);
                else value = null;
                if (value!=null)
                    senderImp.send_key_up(value);

                if (hotkeynum == 2) {
                     if (hotkey2 >= 0) {
                         value = hklayout.getKeyValue(hotkey2);
                         senderImp.send_key_up(value);
                     }
                 }
                 hotkeynum = 0;
                 hotkey1 = -1;
                 hotkey2 = -1;
                 break;
         }
        return true;
    }
}
