/*
 * Checks whether external storage is mounted, and reports its root path and its free space in
 * whole megabytes.
 */
package com.cydavio.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD卡工具类
 * 
 */
public class SDCardUtils {

	// 定义MB的计算常量
	private static final int MB = 1024 * 1024;
    /**
     * 获取sd卡路径
     * 
     * @return
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = isSdCardExist();// 判断sd卡是否存在
        if(sdCardExist){
            // 获取根目录
            sdDir = Environment.getExternalStorageDirectory();
        }
        // Null when external storage is not mounted.
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * 判断sd卡是否存在
     * 
     * @return
     */
    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
	
	public static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Block count times block size is computed in double so the int values cannot overflow,
		// then the result is truncated to whole MB. For example, 1000 blocks of 4096 bytes is
		// 4,096,000 bytes, about 3.9 MB, so 3 is returned.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

}
