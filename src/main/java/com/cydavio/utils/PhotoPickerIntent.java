/*
 * An Intent aimed at PhotoPickerActivity; its setters store the picker's options as extras under
 * the public keys, which the activity reads back in its init.
 */
package com.cydavio.utils;

import android.content.Context;
import android.content.Intent;

import com.cydavio.ui.activity.PhotoPickerActivity;

/**
 * 打开图片选择页; 选中的图片路径以 ArrayList&lt;String&gt; 的 "SELECTED_PHOTOS" 返回
 */
public class PhotoPickerIntent extends Intent {

    /** 最多可选的图片张数, int */
    public static final String EXTRA_PHOTO_COUNT = "PHOTO_COUNT";
    /** 是否显示拍照入口, boolean */
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /**
     * When this is not set, the picker allows nine photos.
     */
    public void setPhotoCount(int photoCount) {
        putExtra(EXTRA_PHOTO_COUNT, photoCount);
    }

    /**
     * When this is not set, the camera cell is hidden.
     */
    public void setShowCamera(boolean showCamera) {
        putExtra(EXTRA_SHOW_CAMERA, showCamera);
    }
}
