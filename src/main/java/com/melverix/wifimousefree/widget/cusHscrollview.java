/*
 * Turns raw horizontal scroll positions into edge events for one listener, reporting both arriving
 * at an edge and leaving it.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells its listener when it reaches or leaves either end.
 */
public class cusHscrollview extends HorizontalScrollView {

    public interface IScrollStateListener {
        void onScrollMostLeft();

        void onScrollFromMostLeft();

        void onScrollMostRight();

        void onScrollFromMostRight();
    }

    private IScrollStateListener mListener;

    public cusHscrollview(Context context) {
        super(context);
    }

    public cusHscrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public cusHscrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null) return;
        View child = getChildAt(0);
        // The furthest scroll is the child's width minus the view's width, never below 0. For
        // example, a 1500 px child in a 1000 px view gives 500. With no child, or with content
        // that fits, it is 0, so every change reports both ends.
        int maxScroll = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
        // The "most" callbacks fire on every change that ends at an edge. The "from" callbacks
        // fire only on the one step that leaves an edge.
        if (l <= 0) {
            mListener.onScrollMostLeft();
        } else if (oldl <= 0) {
            mListener.onScrollFromMostLeft();
        }
        if (l >= maxScroll) {
            mListener.onScrollMostRight();
        } else if (oldl >= maxScroll) {
            mListener.onScrollFromMostRight();
        }
    }
}
