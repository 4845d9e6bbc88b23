package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Fills the given width and takes its height from the background bitmap's aspect ratio.
 */
public class AutoAdjustHeightImageView extends AppCompatImageView {
    private int imageWidth;
    private int imageHeight;

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getImageSize();
    }

    /**
     * 获取背景图片的大小
     */
    private void getImageSize() {
        // The background is read once, at construction. Without a bitmap one, both sizes stay 0.
        Drawable drawable = this.getBackground();
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        // The background must be a BitmapDrawable for this cast.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a background bitmap there is no aspect ratio: it measures as a plain image view.
        if (imageWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The height spec is ignored. For example, 600 px wide with a 300x150 image gives 600 *
        // 150 / 300 = 300.
        int heightSize = widthSize * imageHeight / imageWidth;

        setMeasuredDimension(widthSize, heightSize);
    }
}
