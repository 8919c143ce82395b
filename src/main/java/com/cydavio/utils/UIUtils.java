/*
 * Static helpers tied to the application context from BaseApplication: resources, package info, dp
 * conversion, main-thread dispatch, toasts, focus, phone-number masking, avatar URIs with
 * defaults, and saving to the gallery.
 */
package com.cydavio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cydavio.R;
import com.cydavio.base.BaseApplication;

/**
 * 和UI相关的工具类
 */
public class UIUtils {

    public static Context getContext() {
        return BaseApplication.getApplication();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * 当前应用的版本名, 取不到时为空串
     */
    public static String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields an empty string instead of an exception.
            return "";
        }
    }

    public static int dip2px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 5
        // px.
        return (int) (dip * density + 0.5f);
    }

    /**
     * 在主线程执行: 已在主线程时直接执行, 否则交给主线程的Handler
     */
    public static void runOnUiThread(Runnable runnable) {
        // Compares this thread's ID with the one BaseApplication recorded; from any other thread
        // the runnable is queued on the main handler and runs later.
        if (Thread.currentThread().getId() == BaseApplication.getMainThreadId()) {
            runnable.run();
        } else {
            BaseApplication.getHandler().post(runnable);
        }
    }

    /**
     * 可在任意线程调用
     */
    public static void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 让输入框获得焦点
     */
    public static void findFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * 隐藏手机号中间四位, 如 13812345678 显示为 138****5678
     */
    public static String getDefaultPhoneNum(String phoneNum) {
        // Null, empty or shorter than 11 characters is returned unchanged; longer input keeps
        // everything from index 7 onward.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
            return phoneNum;
        }
        return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
    }

    /**
     * 患者头像, 没有时用默认头像
     */
    public static Uri getPhotoUri(String url) {
        return getUri(url, R.drawable.default_icon);
    }

    /**
     * 医生头像, 没有时用默认头像
     */
    public static Uri getDocPhotoUri(String url) {
        return getUri(url, R.drawable.default_img_ios);
    }

    private static Uri getUri(String url, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            return Uri.parse("res://" + getPackageName() + "/" + defaultResId);
        }
        return Uri.parse(url);
    }

    /**
     * 把图片存入系统相册
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // The current time in milliseconds serves as the title, and no description is given.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp,
                String.valueOf(System.currentTimeMillis()), null);
    }
}
