/*
 * Converts between dp, sp and pixel units using the display metrics of the given context, and
 * reads the default display's size in pixels.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtil {
    // 根据手机的分辨率将dp的单位转换为px(像素)
    public static int getDP(Context context, int size) {//将dp转化为px
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // The int cast truncates: 10 dp at density 2.625 gives 26.25, which is returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, dm);
    }
    // 根据手机的分辨率将sp的单位转换为px(像素)
    public static int getSP(Context context, int size) {//将sp转化为px
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, dm);
    }

    /**
     * 根據手机的分辨率從 dp 的單位 轉成為 px
     */
    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            // A null context yields -1 instead of a conversion.
            return -1;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    /**
     * 根據手机的分辨率從 px(像素) 的 單位 轉成為 dp
     */
    public static float pxToDp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density, the inverse of dpToPx: 100 px at density 2.0 gives 50 dp.
        return px / scale;
    }


    /**
     * 獲取螢幕寬(px)
     */
        public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // Uses the default display from the context's window manager; the int size is returned
        // widened to float.
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    /**
     * 獲取螢幕高(px)
     */
    public static float getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }
}
