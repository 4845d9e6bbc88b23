package com.melverix.wifimousefree.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round direction pad: a ring cut into equal segments, one per menu added, with an optional
 * round button in its centre. Menu i is centred at 90 + i * (360 / count) degrees, so four menus
 * added in the order down, left, up, right sit where their names say. A menu draws its icon from
 * slot i of its icon array. A tap that starts and ends on the same segment calls its listener.
 */
public class RoundMenuView extends View {

    public static class RoundMenu {
        public int solidColor = Color.TRANSPARENT;
        public int selectSolidColor = Color.GRAY;
        public int strokeColor = Color.GRAY;
        public int strokeSize = 1;
        public Bitmap[] icon = new Bitmap[4];
        public View.OnClickListener onClickListener;
    }

    private final List<RoundMenu> roundMenus = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private boolean hasCore;
    private int coreMenuColor, coreMenuSelectColor, coreMenuStrokeColor, coreMenuStrokeSize;
    private double coreWidthRate;
    private Bitmap coreBitmap;
    private View.OnClickListener coreListener;

    // -2: nothing pressed, -1: the centre, 0..n-1: a segment
    private int pressed = -2;

    public RoundMenuView(Context context) {
        super(context);
    }

    public RoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRoundMenu(RoundMenu menu) {
        roundMenus.add(menu);
        invalidate();
    }

    /**
     * The centre button: its colours, stroke width, its diameter as a share of the pad's width,
     * its icon and its listener.
     */
    public void setCoreMenu(int color, int selectColor, int strokeColor, int strokeSize, double widthRate,
                            Bitmap bitmap, View.OnClickListener listener) {
        hasCore = true;
        coreMenuColor = color;
        coreMenuSelectColor = selectColor;
        coreMenuStrokeColor = strokeColor;
        coreMenuStrokeSize = strokeSize;
        coreWidthRate = widthRate;
        coreBitmap = bitmap;
        coreListener = listener;
        invalidate();
    }

    private float sweep() {
        return 360f / roundMenus.size();
    }

    private float coreRadius() {
        return hasCore ? (float) (Math.min(getWidth(), getHeight()) * coreWidthRate / 2) : 0;
    }

    /** Which part lies under x, y: -1 the centre, a segment index, or -2 outside the pad. */
    private int hit(float x, float y) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        double dist = Math.hypot(x - cx, y - cy);
        if (dist > Math.min(cx, cy)) return -2;
        if (dist <= coreRadius()) return hasCore ? -1 : -2;
        if (roundMenus.isEmpty()) return -2;
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        // segment 0 starts half a sweep before 90 degrees
        double from = angle - (90 - sweep() / 2);
        from = ((from % 360) + 360) % 360;
        return (int) (from / sweep());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        if (!roundMenus.isEmpty()) {
            oval.set(cx - r, cy - r, cx + r, cy + r);
            float ringMid = (r + coreRadius()) / 2;
            for (int i = 0; i < roundMenus.size(); i++) {
                RoundMenu menu = roundMenus.get(i);
                float start = 90 - sweep() / 2 + i * sweep();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pressed == i ? menu.selectSolidColor : menu.solidColor);
                canvas.drawArc(oval, start, sweep(), true, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(menu.strokeSize);
                paint.setColor(menu.strokeColor);
                canvas.drawArc(oval, start, sweep(), true, paint);
                Bitmap icon = i < menu.icon.length ? menu.icon[i] : null;
                if (icon != null) {
                    double mid = Math.toRadians(start + sweep() / 2);
                    float ix = cx + (float) (ringMid * Math.cos(mid)), iy = cy + (float) (ringMid * Math.sin(mid));
                    canvas.drawBitmap(icon, ix - icon.getWidth() / 2f, iy - icon.getHeight() / 2f, null);
                }
            }
        }
        if (hasCore) {
            float cr = coreRadius();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pressed == -1 ? coreMenuSelectColor : coreMenuColor);
            canvas.drawCircle(cx, cy, cr, paint);
            if (coreMenuStrokeSize > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(coreMenuStrokeSize);
                paint.setColor(coreMenuStrokeColor);
                canvas.drawCircle(cx, cy, cr, paint);
            }
            if (coreBitmap != null) {
                canvas.drawBitmap(coreBitmap, cx - coreBitmap.getWidth() / 2f, cy - coreBitmap.getHeight() / 2f, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = hit(event.getX(), event.getY());
                invalidate();
                return pressed != -2;
            case MotionEvent.ACTION_UP:
                int up = hit(event.getX(), event.getY());
                if (up == pressed && up != -2) {
                    View.OnClickListener listener = up == -1 ? coreListener : roundMenus.get(up).onClickListener;
                    if (listener != null) listener.onClick(this);
                    performClick();
                }
                pressed = -2;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = -2;
                invalidate();
                return true;
        }
        return true;
    }
}
