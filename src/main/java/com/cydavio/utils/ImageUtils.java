/*
 * Loads a chat image into a SimpleDraweeView and, once the final image is known, resizes the view
 * to one third of the screen width at the image's aspect ratio.
 */
package com.cydavio.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 聊天图片显示
 */
public class ImageUtils {

    /**
     * 加载图片, 加载完成后按图片宽高比把视图设为屏幕宽度的三分之一宽
     */
    public static void displayImage(final SimpleDraweeView view, String url, final int screenWidth) {
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // Skips resizing when the callback carries no image info.
                if (imageInfo == null) {
                    return;
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = screenWidth / 3;
                // Integer math on the loaded size: a screen 1080 wide and an 800×600 image give
                // 360×270.
                lp.height = lp.width * imageInfo.getHeight() / imageInfo.getWidth();
                view.setLayoutParams(lp);
            }
        };
        // Passing the old controller lets Fresco reuse it; auto-rotation turns the picture upright
        // according to its orientation metadata.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setAutoRotateEnabled(true)
                        .build())
                .setOldController(view.getController())
                .setControllerListener(listener)
                .build());
    }
}
