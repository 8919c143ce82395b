/*
 * Detects the soft keyboard by comparing the window's visible frame with the decor view height on
 * every global layout pass, and reports height changes to a listener.
 */
package com.cydavio.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        /**
         * @param softKeybardHeight 软键盘高度(像素)
         * @param visible           软键盘是否显示
         */
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    /**
     * 窗口可见区域的底部比窗口高度少出四分之一以上时认为软键盘弹出; 高度变化时才回调
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout pass always reports.
            private int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getHeight();
                // This is the height hidden below the visible frame: a decor height of 1920 and a
                // visible bottom of 1100 give 820, which is above 480, so visible is true.
                int keyboardHeight = height - rect.bottom;
                if (keyboardHeight != previousKeyboardHeight) {
                    previousKeyboardHeight = keyboardHeight;
                    listener.onSoftKeyBoardChange(keyboardHeight, keyboardHeight > height / 4);
                }
            }
        });
    }
}
