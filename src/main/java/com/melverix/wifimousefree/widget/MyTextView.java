/*
 * Draws one line of text centred in the view, with an underline of the same width beneath it, in
 * colours that can be set separately. onMeasure stores the measured size in mViewWidth and
 * mViewHeight, and onDraw centres against those, so drawing depends on a prior measure pass. Text
 * must be set with setText before the view is first measured, because measuring reads its bounds.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melverix.wifimousefree.util.ScreenUtil;

public class MyTextView extends View {
    private int mViewHeight;
    private int mViewWidth;
    private String mTextContent;
    private int mTextColor;
    private int mUnderLineColor;
    private final Context mContext;
    private Paint.FontMetrics fm;
    private Rect mBound;
    private Paint mPaint;
    private float mTextBaselineY;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void setText(String content) {
        // Leading and trailing spaces are trimmed, so both the measured bounds and the underline
        // cover only the visible text.
        this.mTextContent = content.trim();
        invalidate();
    }

    public void setTextColor(int color) {
        // Takes effect at the next drawText, which copies it to the paint.
        this.mTextColor = color;
    }

    public void setTextUnderLineColor(int color) {
        this.mUnderLineColor = color;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the middle of the text, which is why
        // both drawing steps use half the view width.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
        mTextColor = Color.BLACK;
        mPaint.setTextSize(ScreenUtil.getSP(mContext, 17));

        mBound = new Rect();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Must run before the underline, because it stores the font metrics and baseline that the
        // underline reads.
        drawText(canvas);

        drawTextUnderLine(canvas);
    }

    private void drawText(final Canvas canvas) {
        mPaint.setColor(mTextColor);
        fm = mPaint.getFontMetrics();
        // Centres the ascent-to-descent box vertically: with a height of 100, ascent -40 and
        // descent 10, the baseline is 50 - 10 + 25 = 65, so the glyphs span 25 to 75.
        mTextBaselineY = mViewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
        canvas.drawText(mTextContent, mViewWidth / 2f, mTextBaselineY, mPaint);
    }

    /**
     * 绘制文字下的下划线
     *
     * @param canvas
     */
    private void drawTextUnderLine(final Canvas canvas) {
        // The shared paint is left in the underline colour; drawText resets it at the next draw.
        mPaint.setColor(mUnderLineColor);
        mPaint.setStrokeWidth(ScreenUtil.getDP(mContext, 2));
        float w = mPaint.measureText(mTextContent, 0, mTextContent.length());
        // Half the descent plus 1 dp below the baseline; with the numbers above that is 65 + 5,
        // plus 1 dp.
        float y = mTextBaselineY + fm.descent / 2 + ScreenUtil.getDP(mContext, 1);
        // Spans the measured text width around the same centre x the text uses.
        canvas.drawLine(mViewWidth / 2f - w / 2, y, mViewWidth / 2f + w / 2, y, mPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Get Width
        int measureWidth = 0;
        int measureHeight = 0;
        int width = 0;
        int height = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        mPaint.getTextBounds(mTextContent, 0, mTextContent.length(), mBound);

        // Modes other than AT_MOST and EXACTLY, such as UNSPECIFIED, match neither case and leave
        // the width 0.
        switch (widthMode) {
            //wrap_content
            case MeasureSpec.AT_MOST: {
                width = getPaddingLeft() + getPaddingRight() + mBound.width();
                measureWidth = width;
                break;
            }
            //match_parent or 精确值
            case MeasureSpec.EXACTLY: {
                width = widthSize;
                measureWidth = width;
                break;
            }
        }


        // Get Height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // As with width, an UNSPECIFIED height matches no case and stays 0.
        switch (heightMode) {
            //wrap_content
            case MeasureSpec.AT_MOST: {
                // With wrap_content the view is as tall as the text bounds plus vertical padding.
                height = getPaddingTop() + getPaddingBottom() + mBound.height();
                measureHeight = height;
                break;
            }
            //match_parent or 精确值
            case MeasureSpec.EXACTLY: {
                height = heightSize;
                measureHeight = height;
                break;
            }
        }

        // Stored for onDraw, which centres against these values rather than querying the view
        // size.
        mViewWidth = width;
        mViewHeight = height;
        setMeasuredDimension(measureWidth, measureHeight);
    }
}
