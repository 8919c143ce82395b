/*
 * Holds a file response as two string lists, file URLs and thumbnails. Nothing here ties their
 * lengths or order together, so code that indexes both must check each list's size.
 */
package com.cydavio.bean;

import java.util.List;

public class IMFileInfo extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<String> fileurl;
        private List<String> thumbnail;

        public List<String> getFileurl() {
            return fileurl;
        }

        public List<String> getThumbnail() {
            return thumbnail;
        }
    }
}
