/*
 * Shows a SeekBar standing vertically. The size and measure callbacks swap width and height, and
 * onDraw rotates the canvas so the horizontal bar draws upright. Touches set progress straight
 * from the finger's Y position. An optional Listener gets start, move and stop events, and when
 * one is registered a release resets progress to 50.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class verticalSeekbar extends AppCompatSeekBar {
    public void RegisterSeekListener(Listener listener){
        mListener=listener;
    }
    private Listener mListener=null;
    public verticalSeekbar(Context context) {
        super(context);
    }

    public verticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public verticalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //旋转90度，宽和高调换
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * The parent measures with swapped specs, so its measured width is really the vertical extent;
     * the second step swaps the result back for layout.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这是最关键的一步，swap默认参数
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        //再设置旋转后的宽高
        setMeasuredDimension(getMeasuredHeight(),getMeasuredWidth() );
    }

    /**
     * Rotating by -90 turns the bar upright, and the shift by the view's height moves the rotated
     * drawing back into the visible area.
     */
    protected void onDraw(Canvas c) {
        //首先，逆向旋转90度
        c.rotate(-90);
        //然后重新定位
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    public  interface  Listener{
        public  void startTracking();
        public  void stopTracking();
        public void onTracking();
    }

    public  boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // 根据每次触摸的位置来设置touchposition，这样保证拖动的平滑性
        int progress = getMax() - (int) (getMax() * event.getY() / getHeight());


        this.setProgress(progress);
        // Re-runs the swapped size handling with the current size so the rotated bar is laid out
        // again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(mListener!=null) mListener.startTracking();
                break;
            case MotionEvent.ACTION_UP:
                if(mListener!=null){
                    mListener.stopTracking();
                    // This reset happens only when a listener is registered; without one the bar
                    // stays where it was released.
                    this.setProgress(50);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                if(mListener!=null) mListener.onTracking();
                break;
            }
        }
        // Every event is consumed while the bar is enabled, so it keeps getting the rest of the
        // gesture.
        return true;
    }
}
