/*
 * Deletes a file or a whole directory tree, recursing into the children before deleting the entry
 * itself.
 */
package com.cydavio.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 删除文件, 是文件夹时连同其中的内容一起删除
     */
    public static void deleteFoder(File file) {
        // listFiles is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFoder(child);
            }
        }
        file.delete();
    }
}
