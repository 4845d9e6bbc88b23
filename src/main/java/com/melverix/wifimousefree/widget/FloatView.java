/*
 * A floating icon drawn over other apps through the window manager and kept as one shared
 * instance. The constructor sets the overlay window parameters and a handler that swaps to the
 * float_icon_non image three seconds after the last touch. Touches drag the window by per-event
 * deltas. A release with little movement counts as a tap: it calls the stored listener and opens
 * MainMaterial. show and hide add and remove the view, and isShow prevents a second add or remove.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.activity.MainMaterial;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sharedData;

public class FloatView extends AppCompatImageView {
    /**
     * Declared volatile so the double-checked lookup in getDefault sees a fully built instance.
     */
    static volatile FloatView defaultInstance;
    private int imgId = R.mipmap.float_icon;
    private int controlledSpace = 20;
    private float x;
    private float y;
    private int startX;
    private int startY;
    private int oldx;
    private int oldy;
    private int screenWidth;
    private int screenHeight;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
    private OnClickListener mClickListener;
    private Context mContext;
    /**
     * Message 1 on this handler switches to the float_icon_non image; touch handling cancels it
     * and schedules it again.
     */
    private Handler handler;
    boolean isShow = false;
    boolean isMove = false;

    public FloatView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
        handleMessage();
        handler.sendEmptyMessageDelayed(1,3000);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void handleMessage(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1){
                    setImg(R.mipmap.float_icon_non);
                }
            }
        };
    }

    /**
     * Only the first call's context builds the view; later calls return the same instance whatever
     * context they pass.
     */
    public static FloatView getDefault(Context context) {
        if (defaultInstance == null) {
            synchronized (FloatView.class) {
                if (defaultInstance == null) {
                    defaultInstance = new FloatView(context);
                }
            }
        }
        return defaultInstance;
    }

    public void initView(Context context) {
        windowManager = (WindowManager) context
                .getApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.setImageResource(imgId);

        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        windowManagerParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app underneath; not touch-modal, so touches
        // outside the icon reach the windows behind it.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner,
        // which updateViewPosition adjusts directly.
        windowManagerParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManagerParams.width = (int) ScreenUtil.dpToPx(context, 50);
        windowManagerParams.height = (int) ScreenUtil.dpToPx(context, 50);
        // The window starts 1dp in from the full screen width and height, at the bottom-right
        // corner.
        windowManagerParams.x = screenWidth - (int) ScreenUtil.dpToPx(context, 1);
        windowManagerParams.y = screenHeight - (int) ScreenUtil.dpToPx(context, 1);
    }

    public void setImg(int resId){
        super.setImageResource(resId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                oldx = startX;
                oldy = startY;
                isMove = false;
                setImg(R.mipmap.float_icon);
                // Cancels the pending image swap so the full icon stays visible while the finger
                // is down.
                handler.removeMessages(1);
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getRawX();
                y = event.getRawY();
                updateViewPosition();

                // The current point becomes the base for the next move, so each update applies
                // only the delta since the previous event.
                startX = (int) x;
                startY = (int) y;
                isMove = true;
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessageDelayed(1,3000);
                x = event.getRawX();
                y = event.getRawY();

                // Distances are measured from the ACTION_DOWN point, not from the last move. Down
                // at (100, 200) and up at (103, 204) gives 3 and 4, so the touch counts as a tap
                // even though moves were reported.
                int distanX = (int)(Math.abs(x - oldx));
                int distanY = (int)(Math.abs(y - oldy));

                // a drag of 5px or more is not treated as a click
                boolean dragged = isMove && (distanX >= 5 || distanY >= 5);

                if (!dragged) {

                    if(mClickListener != null){
                        mClickListener.onClick(this);
                    }

                    sharedData.getDefault(mContext).saveBoolean("autoconnectlast",true);
                    // FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-activity
                    // context.
                    Intent intent = new Intent(mContext, MainMaterial.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    public void hide(){
        Log.i("FloatView","hide");
        if (isShow){
            windowManager.removeView(this);
            isShow = false;
        }
    }

    public void show(){
        Log.i("FloatView","show");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From Android M the overlay permission must be granted; without it, show returns
            // without adding the view.
            if (!Settings.canDrawOverlays(mContext)){
                return;
            }
            if (!isShow){
                windowManager.addView(this, windowManagerParams);

                isShow = true;
            }
        }else{
            if (!isShow){
                windowManager.addView(this, windowManagerParams);

                isShow = true;
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here instead of being passed to the parent, so it fires only from
        // the tap check in onTouchEvent.
        this.mClickListener = l;
    }

    private void updateViewPosition() {
        // For example, with startX at 300 and x at 310, the window moves 10 pixels right.
        windowManagerParams.x += (int) (x - startX);
        windowManagerParams.y += (int) (y - startY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }

}
