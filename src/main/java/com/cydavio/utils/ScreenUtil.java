/*
 * Returns the display size in pixels as a two-element array, width first.
 */
package com.cydavio.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具类
 */
public class ScreenUtil {

    /**
     * 屏幕宽高(像素): [0] 宽, [1] 高
     */
    public static int[] getScreenPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
