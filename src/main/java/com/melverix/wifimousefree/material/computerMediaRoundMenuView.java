/*
 * Draws and handles a circular control split into equal pie sectors, one for each RoundMenu added,
 * around a central core disc. onDraw and hit share one geometry: the radius is half the view's
 * smaller side, the core's radius is coreRatio of that, and sectors run clockwise from startAngle.
 * A press is resolved with hit on ACTION_DOWN and again on ACTION_UP. The sector's or the core's
 * listener runs only when both land on the same place. In between, touched decides which region is
 * drawn in its select colour.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round control: equal sectors around a round core button. Sectors are added clockwise from the
 * bottom (with four: bottom, left, top, right), and menu n draws its icon[n].
 */
public class computerMediaRoundMenuView extends View {

    /**
     * Colours, stroke width, icons and listener for one sector. A sector draws only the icon at
     * its own index, so a fifth or later sector shows no icon unless this array is made longer.
     */
    public static class RoundMenu {
        public int solidColor = Color.WHITE;
        public int selectSolidColor = Color.LTGRAY;
        public int strokeColor = Color.GRAY;
        public int strokeSize = 1;
        public Bitmap[] icon = new Bitmap[4];
        public OnClickListener onClickListener;
    }

    private final List<RoundMenu> mMenus = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int coreColor = Color.WHITE;
    private int coreSelectColor = Color.LTGRAY;
    private int coreStrokeColor = Color.GRAY;
    private int coreStrokeSize = 1;
    /** The core's radius as a part of the whole radius. */
    private double coreRatio = 0.5;
    private Bitmap coreBitmap;
    private OnClickListener coreListener;

    /** -2 none, -1 the core, else the touched menu. */
    private int touched = -2;

    public computerMediaRoundMenuView(Context context) {
        super(context);
    }

    public void addRoundMenu(RoundMenu menu) {
        mMenus.add(menu);
        invalidate();
    }

    public void setCoreMenu(int color, int selectColor, int strokeColor, int strokeSize, double widthRatio,
                            Bitmap bitmap, OnClickListener listener) {
        coreColor = color;
        coreSelectColor = selectColor;
        coreStrokeColor = strokeColor;
        coreStrokeSize = strokeSize;
        coreRatio = widthRatio;
        coreBitmap = bitmap;
        coreListener = listener;
        invalidate();
    }

    /**
     * Half the smaller side keeps the disc inside the view; for example, a 300 by 200 view gives a
     * radius of 100.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** The angle of sector 0's start: sector 0 is centred straight down. */
    private float startAngle() {
        return 90f - 180f / mMenus.size();
    }

    /**
     * Returns -2 outside the disc and -1 on the core, and otherwise the sector index. With no
     * menus the whole disc counts as the core, so the sector maths below only runs with at least
     * one menu. With four menus, startAngle is 45: a point straight above the centre gives atan2
     * -90, minus 45 is -135, normalised to 225, and 225 / 90 gives sector 2, the top one.
     */
    private int hit(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        double d = Math.sqrt(dx * dx + dy * dy);
        float r = radius();
        if (d > r) return -2;
        if (d <= r * coreRatio || mMenus.isEmpty()) return -1;
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - startAngle();
        // Java's % keeps the sign of its left side, so adding 360 and taking % again brings every
        // angle into 0 to 360 before it is divided into sectors.
        angle = (angle % 360 + 360) % 360;
        return (int) (angle / (360.0 / mMenus.size()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        int n = mMenus.size();
        for (int i = 0; i < n; i++) {
            RoundMenu m = mMenus.get(i);
            // Canvas arc angles grow clockwise from the 3 o'clock direction, as atan2 does with y
            // pointing down. Drawing and hit therefore place sector i at the same angles.
            float sweep = 360f / n, start = startAngle() + i * sweep;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(touched == i ? m.selectSolidColor : m.solidColor);
            canvas.drawArc(oval, start, sweep, true, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(m.strokeSize);
            mPaint.setColor(m.strokeColor);
            canvas.drawArc(oval, start, sweep, true, mPaint);
            Bitmap icon = i < m.icon.length ? m.icon[i] : null;
            if (icon != null) {
                double mid = Math.toRadians(start + sweep / 2);
                // The icon is centred midway between the core's edge and the outer edge; with r =
                // 100 and coreRatio 0.5 that is 75 from the centre.
                float ir = r * (1 + (float) coreRatio) / 2;
                canvas.drawBitmap(icon, cx + (float) Math.cos(mid) * ir - icon.getWidth() / 2f,
                        cy + (float) Math.sin(mid) * ir - icon.getHeight() / 2f, null);
            }
        }
        // The core is drawn after the sectors, so it covers their inner wedges. Only the ring
        // outside it shows sector colours.
        float cr = r * (float) coreRatio;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(touched == -1 ? coreSelectColor : coreColor);
        canvas.drawCircle(cx, cy, cr, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(coreStrokeSize);
        mPaint.setColor(coreStrokeColor);
        canvas.drawCircle(cx, cy, cr, mPaint);
        if (coreBitmap != null) {
            canvas.drawBitmap(coreBitmap, cx - coreBitmap.getWidth() / 2f, cy - coreBitmap.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = hit(event.getX(), event.getY());
                invalidate();
                // Returning false for a press outside the disc declines the gesture, so this view
                // gets no further events for it.
                return touched != -2;
            case MotionEvent.ACTION_UP:
                int up = hit(event.getX(), event.getY());
                // A click needs the finger lifted on the same region it went down on; sliding to
                // another sector or off the disc only clears the highlight.
                if (up == touched) {
                    OnClickListener l = up == -1 ? coreListener : up >= 0 ? mMenus.get(up).onClickListener : null;
                    if (l != null) l.onClick(this);
                }
                touched = -2;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touched = -2;
                invalidate();
                return true;
        }
        return true;
    }
}
