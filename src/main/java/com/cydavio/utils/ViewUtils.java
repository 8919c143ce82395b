/*
 * Detaches a view from its parent group, and builds thumbnail URLs sized to the screen width.
 */
package com.cydavio.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 *
 * 首先要确定View 的ViewParent 是否存在
 * 
 */
public class ViewUtils {
	
	/**
	 * 如果有父容器,则从父容器中移除自己
	 * 
	 * @param v
	 */
	public static void removeSelfFromParent(View v) {
		if (v != null) {
			ViewParent vp = v.getParent();
			// A view with no parent, or whose parent is not a ViewGroup, is left alone.
			if (vp != null && vp instanceof ViewGroup) {
				ViewGroup p = (ViewGroup) vp;
				p.removeView(v);
			}
		}
	}

	/**
	 * 获得缩略图
	 * 
	 * @param path
	 * @param isGrid
	 *            是否为GridView
	 * @return
	 */
	public static String getImageThumbUrl(Context mContext, String path, boolean isGrid) {
		int thumbWidth = ScreenUtil.getScreenPx(mContext)[0];
		LogUtils.e("原图地址：--------  " + path);
		// The path must end in "_WIDTHxHEIGHT.ext", or parsing throws. Example, with a 1080-pixel
		// screen and dip2px(20) returning 60: "a_800x600.jpg" gives thumbWidth 1020, scale
		// 800/1020 and thumbHeight 765, so the URL is "a_800x600.jpg_1020x765".
		String[] pathParts = path.split("_");
		String width_height = pathParts[pathParts.length - 1].split("\\.")[0];
		int width = Integer.parseInt(width_height.split("x")[0]);
		int height = Integer.parseInt(width_height.split("x")[1]);
		double wScale = 1;
		int thumbHeight = 1;
		if (isGrid) {
			// Grid thumbnails are square, each a third of the screen width left after subtracting
			// 40 dp.
			thumbWidth = (thumbWidth - UIUtils.dip2px(40)) / 3;
			thumbHeight = thumbWidth;
		} else {
			thumbWidth = thumbWidth - UIUtils.dip2px(20);
			wScale = (double) width / thumbWidth;
			thumbHeight = (int) ((double) height / wScale);
			LogUtils.e("widthScale ---  " + wScale);
		}
		String thumUrl = path + "_" + thumbWidth + "x" + thumbHeight;
		LogUtils.e("缩略图地址： ---------  " + thumUrl);
		return thumUrl;
	}
}
